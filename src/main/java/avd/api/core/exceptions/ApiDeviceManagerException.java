package avd.api.core.exceptions;

/**
 * Thrown when a request to the device manager fails; keeps the cause and its error code.
 */
public class ApiDeviceManagerException extends ApiException
{
    public ApiDeviceManagerException(Exception cause, int errorCode)
    {
        super(cause, errorCode);
    }
}
