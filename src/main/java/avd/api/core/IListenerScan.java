package avd.api.core;

/**
 * An interface describing objects with scanned data.
 */
public interface IListenerScan
{
    /**
     * The method that callback host class should implement, if wants to be notified on received data from scan.
     *
     * @param text        a data retrieved from scan as a String.
     * @param symbol      a symbology of scan as {@code BarcodeType}.
     * @param source      a device, which used for scanning
     */
    void onScanReceived(String text, BarcodeType symbol, IDevice source);
}
