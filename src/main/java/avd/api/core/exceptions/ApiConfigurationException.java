package avd.api.core.exceptions;

/**
 * Thrown by the API adapter when the device API returns a nonzero error code.
 */
public class ApiConfigurationException extends ApiException
{
    public ApiConfigurationException(int errorCode)
    {
        super(null, errorCode);
    }
}
