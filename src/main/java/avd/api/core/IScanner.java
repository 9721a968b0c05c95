package avd.api.core;

import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiScannerException;
import avd.api.core.imports.IConnectionListener;

/**
 * Covers the scanner part of a device. It extends IConnectionListener, so the scanner can react
 * when the connection is established.
 */
public interface IScanner extends IComponentConfigurable, IConnectionListener
{
    /**
     * Gets the model version of the Scanner. CDIL commands DEVICE_SYSDATA_ATTRIBUTE=VERSIONMODEM and DEVICE_SYSTEM_ATTRIBUTE=VERSIONMODEM.
     *
     * @return a Scanner model version as String.
     * @throws ApiScannerException if device API returned an error.
     */
    String getModelVersion() throws ApiScannerException;

    /**
     * Gets the scan operation mode.
     *
     * @return a scan operation mode as {@code ScanMode}.
     * @throws ApiScannerException if device API returned an error.
     */
    ScanMode getMode() throws ApiScannerException;

    /**
     * Sets the scan operation mode. CDIL command SCANNER_CONTROL:SETMODE.
     *
     * @param mode the desired scan operation mode as {@code ScanMode}.
     * @throws ApiScannerException if device API returned an error.
     */
    void setMode(ScanMode mode) throws ApiScannerException;

    /**
     * Gets decode session timeout in milliseconds. 0 for default. CDIL command SCANNER_CONTROL:GETTIMEOUTSETTING.
     *
     * @return A decode session timeout in milliseconds.
     * @throws ApiScannerException if device API returned an error.
     */
    int getDecodeSessionTimeout() throws ApiScannerException;

    /**
     * Sets the amount of time that the scanner will continue scanning in continuous mode, before putting itself to sleep to save power.
     * This setting applies only to continuous mode. Setting this time to 0 sets the decode session timeout to the default of 10 seconds,
     * but it also still allows persistent continuous reading that is only stopped by software. CDIL command SCANNER_CONTROL:SETTIMEOUT.
     *
     * @param milliseconds amount of time, in milliseconds (ranges from 0 to 18,000) that the scanner will continue to scan before
     *                     putting itself to sleep to save power. Setting this to 0 equals the default setting of 10 seconds,
     *                     but it also allows persistent continuous reading that is only stopped by software.
     *                     Setting this property to 0 is a special case and allows for to turn on persistent continuous
     *                     reading mode where the Scan Interface is always active, even after release of trigger.
     * @throws ApiScannerException if device API returned an error.
     */
    void setDecodeSessionTimeout(int milliseconds) throws ApiScannerException;

    /**
     * Gets aims duration in milliseconds. 0 for default value. CDIL command SCANNER_CONTROL:AIMDURATION.
     *
     * @return aims duration in milliseconds.
     * @throws ApiScannerException if device API returned an error.
     */
    int getAimDuration() throws ApiScannerException;

    /**
     * Sets the aimer flicker duration, in milliseconds. 1 for mmimum value and 25,500ms for max. CDIL command SCANNER_CONTROL:SETAIMDURATION.
     *
     * @param milliseconds the desired aimer flicker duration, in milliseconds.
     * @throws ApiScannerException if device API returned an error.
     */
    void setAimDuration(int milliseconds) throws ApiScannerException;

    /**
     * Gets current linear security level. CDIL command SCANNER_CONTROL:GETLINEARSECURITYLEVEL.
     *
     * @return a linear security level.
     * @throws ApiScannerException if device API returned an error.
     */
    int getLinearSecurityLevel() throws ApiScannerException;

    /**
     * Sets scan decoder linear security level. CDIL commands SCANNER_PARAM.
     *
     * @param level the desired linear security level, between 1 and 4.
     * @throws ApiScannerException if device API returned an error.
     */
    void setLinearSecurityLevel(int level) throws ApiScannerException;

    /**
     * Starts the scanner with timeout. CDIL commands SCANNER_CONTROL:START:TIMEOUT:xxx or SCANNER_CONTROL:START.
     *
     * @throws ApiScannerException if device API returned an error.
     */
    void startScan() throws ApiScannerException;

    /**
     * Puts the scanner job to enabled or disabled state. CDIL command SCANNER_CONTROL:ENABLE or SCANNER_CONTROL:DISABLE.
     *
     * @param bEnable true if enables the scanner or disables if false.
     * @throws ApiScannerException if device API returned an error.
     */
    void enableScan(boolean bEnable) throws ApiScannerException;

    /**
     * Stops scanner job. CDIL command SCANNER_DECODE.
     *
     * @throws ApiScannerException if device API returned an error.
     */
    void stopScan() throws ApiScannerException;

    /**
     * Resets device settings to the default state. CDIL command RESETCONFIG.
     *
     * @throws ApiScannerException if device API returned an error.
     */
    void resetConfiguration() throws ApiScannerException;

    /**
     * Disable all barcodes and 2D barcodes excluding the barcode XML Base Settings. CDIL command SCANNER_SYMBOLOGIES:DISABLEALL.
     *
     * @throws ApiScannerException if device API returned an error.
     */
    void disableAllBarcodes() throws ApiScannerException;

    /**
     * This method restores the Scanner to its initial state (Base Settings) and clears any Scanner Settings from the Barcode Reader
     * thereby freeing up available memory.
     *
     * @throws ApiConfigurationException if CDIL returned an error
     */
    void loadBaseSettings() throws ApiConfigurationException;

    /**
     * Adds an implementation of IScanListener to the handling event list.
     *
     * @deprecated Please use addListenerScan instead
     * @see #addListenerScan(IListenerScan)
     *
     * @param callback an implementation instance of the callback class against IScanListener
     * @throws ApiScannerException if device API returned an error.
     */
    @Deprecated
    void addScanListener(IScanListener callback) throws ApiScannerException;

    /**
     * Removes the data listener from the handling event list. For listener to be removed, it must be registered first via
     * {@link #addScanListener(IScanListener)}.
     *
     * @deprecated Please use removeListenerScan instead
     * @see #removeListenerScan(IListenerScan)
     *
     * @param callback an implementation of the callback class against IScanListener
     * @throws ApiScannerException if device API returned an error.
     */
    @Deprecated
    void removeScanListener(IScanListener callback) throws ApiScannerException;

    /**
     * Adds an implementation of IListenerScan to the handling event list.
     *
     * @param callback an implementation instance of the callback class against IListenerScan
     * @throws ApiScannerException if device API returned an error.
     */
    void addListenerScan(IListenerScan callback) throws ApiScannerException;

    /**
     * Removes the data listener from the handling event list. For listener to be removed, it must be registered first via
     * {@link #addListenerScan(IListenerScan)}.
     *
     * @param callback an implementation of the callback class against IListenerScan
     * @throws ApiScannerException if device API returned an error.
     */
    void removeListenerScan(IListenerScan callback) throws ApiScannerException;
}
