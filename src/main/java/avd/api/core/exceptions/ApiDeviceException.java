package avd.api.core.exceptions;

/**
 * Thrown when a request to a device fails; keeps the cause and its error code.
 */
public class ApiDeviceException extends ApiException
{
    public ApiDeviceException(Exception cause, int errorCode)
    {
        super(cause, errorCode);
    }
}
