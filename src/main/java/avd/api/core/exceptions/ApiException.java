package avd.api.core.exceptions;

/**
 * The base of the API's exceptions: each carries the numeric error code reported by the device
 * API (see {@code avd.sdk.CompanionAPIErrors}).
 */
public class ApiException extends Exception
{
    private final int errorCode;

    protected ApiException(Exception cause, int errorCode)
    {
        super("Device API error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /**
     * Gets the error code reported by the device API.
     *
     * @return the error code as an integer.
     */
    public int getErrorCode()
    {
        return errorCode;
    }
}
