package avd.api.core.exceptions;

/**
 * Thrown when a request to a connection fails; keeps the cause and its error code.
 */
public class ApiCommunicationException extends ApiException
{
    public ApiCommunicationException(Exception cause, int errorCode)
    {
        super(cause, errorCode);
    }
}
