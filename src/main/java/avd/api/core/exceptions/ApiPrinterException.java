package avd.api.core.exceptions;

/**
 * Thrown when a request to a printer fails; keeps the cause and its error code.
 */
public class ApiPrinterException extends ApiException
{
    public ApiPrinterException(Exception cause, int errorCode)
    {
        super(cause, errorCode);
    }
}
