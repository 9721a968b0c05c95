package avd.api.core;

/**
 * An interface describing objects with scanned data.
 *
 * @deprecated see IListenerScan
 */
@Deprecated
public interface IScanListener
{
    /**
     * The method that callback host class should implement, if wants to be notified on received data from scan.
     *
     * @param text        A data retrieved from scan as a String.
     * @param barcodeType A symbology of scan as BarcodeType.
     */
    void onScanReceived(String text, BarcodeType barcodeType);
}
