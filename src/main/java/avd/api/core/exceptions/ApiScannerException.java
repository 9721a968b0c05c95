package avd.api.core.exceptions;

/**
 * Thrown when a request to a scanner fails; keeps the cause and its error code.
 */
public class ApiScannerException extends ApiException
{
    public ApiScannerException(Exception cause, int errorCode)
    {
        super(cause, errorCode);
    }
}
