package avd.api.core;

/**
 * An interface describing objects with caught errors.
 *
 * @deprecated see IListenerError
 */
@Deprecated
public interface IErrorListener
{
    /**
     * The method that callback host class should implement, if wants to be notified for error. If the class not implements
     * this method, but tries to call any CDIL commands, that can lead to device error, no notification will be raised and no exception will be thrown!
     *
     * @param text      an error in text form.
     * @param errorCode an error code as an integer.
     */
    void onErrorReceived(String text, int errorCode);
}
