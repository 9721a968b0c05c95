/*
 * Exposes a companion device's scanner through IScanner by turning each call into a byte-parameter
 * read or write, or a simple command, on the shared IApiAdapter under the Scanner command
 * category. Adapter configuration errors are rethrown as ApiScannerException with the same error
 * code. Scan notifications arrive through one adapter callback, which decodes the payload into
 * text and a barcode type and hands them to every registered listener. That callback is registered
 * when the first listener is added, registered again on connection if listeners exist, and
 * deregistered when the last listener is removed.
 */
package avd.api.core.baseimplementation;

import avd.api.core.BarcodeType;
import avd.api.core.IDevice;
import avd.api.core.IListenerScan;
import avd.api.core.IScanListener;
import avd.api.core.IScanner;
import avd.api.core.ScanMode;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiScannerException;
import avd.api.core.imports.CommandCategory;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.OffsetSizeKeeper;
import avd.sdk.CompanionAPI;
import avd.sdk.CompanionAPIConstants;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseScanner implements IScanner {
    private static Logger logger = LoggerFactory.getLogger("ApiLogBaseScanner");

    /**
     * Stays null when the deprecated adapter-only constructor is used, so listeners then receive
     * null as their device argument.
     */
    protected BaseDevice device;
    protected IApiAdapter api;
    protected String modelVersion;
    /**
     * Copy-on-write lets the adapter callback iterate a stable snapshot while listeners are added
     * or removed from other threads. An empty list is the signal that the adapter callback need
     * not be registered.
     */
    private CopyOnWriteArrayList<IListenerScan> scanCallbackList;
    /**
     * Created once per instance, so registerCallback and deregisterCallback always refer to the
     * same object.
     */
    private CompanionAPI.CDCallback scanCallback;

    /**
     * Adapts the two-argument IScanListener to IListenerScan by dropping the device. Equality by
     * outer scanner and wrapped callback lets removeScanListener match a stored wrapper with a
     * freshly built one.
     */
    private class ListenerWrapper implements IListenerScan {
        private IScanListener callback;

        public ListenerWrapper(IScanListener callback) {
            this.callback = callback;
        }

        @Override
        public void onScanReceived(String scanData, BarcodeType barcodeType, IDevice device) {
            callback.onScanReceived(scanData, barcodeType);
        }

        @Override
        public int hashCode() {
            // Hashes the same two parts that equals compares, keeping equal wrappers in the same
            // hash bucket; a null callback contributes 0.
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + getOuterType().hashCode();
            result = prime * result
                    + ((callback == null) ? 0 : callback.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ListenerWrapper other = (ListenerWrapper) obj;
            // Wrappers from different scanner instances are never equal, even when they wrap the
            // same listener.
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (callback == null) {
                if (other.callback != null) {
                    return false;
                }
            } else if (!callback.equals(other.callback)) {
                return false;
            }
            return true;
        }

        private BaseScanner getOuterType() {
            return BaseScanner.this;
        }
    }

    public BaseScanner(BaseDevice device) {
        // The delegated constructor sets api, modelVersion, the list and the callback first;
        // device is assigned only afterward.
        this(device.getApi());
        this.device = device;
    }

    /**
     * @deprecated use {@link #BaseScanner(BaseDevice)} instead
     */
    @Deprecated
    public BaseScanner(IApiAdapter api) {
        logger.info("Initializing the instance of scanner entity with provided adapter.");
        this.api = api;
        // getModelVersion returns this protected field unchanged, so subclasses must overwrite it
        // to report anything else.
        this.modelVersion = "SCDEFAULT";
        logger.debug("Initializing an instance with api {}", this.api);
        scanCallbackList = new CopyOnWriteArrayList<IListenerScan>();

        scanCallback = new CompanionAPI.CDCallback() {
            @Override
            public void NotifyCallback(Object returnData) {
                logger.info("Scanner scan data callback has been raised and caught by the scanner entity");
                // The cast assumes the adapter only delivers scan-data payloads on the callback
                // registered for CB_SCAN_DATA; any other payload type would throw ClassCastException here
                // and stop delivery to every listener.
                CompanionAPI.CDCallbackScanData scanDataCallback = (CompanionAPI.CDCallbackScanData) returnData;
                // Stays empty if decoding fails, so listeners still get a non-null string.
                String scanData = "";
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // reached in practice; malformed bytes are replaced rather than rejected.
                    scanData = new String(scanDataCallback.bData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
                // Masking keeps the low eight bits as an unsigned value, so a byte of -127 is
                // looked up as 129 instead of a negative code.
                BarcodeType barcodeType = BarcodeType.getBarcodeType(scanDataCallback.bBarcodeType & 0xFF);
                logger.debug("String text for scanned data is {}, barcode type value is {}, device is {}",
                        scanData, barcodeType, BaseScanner.this.device);

                // Listeners run synchronously on the adapter's callback thread in the order they
                // were added; an exception from one skips the ones after it.
                for (IListenerScan callback : scanCallbackList) {
                    callback.onScanReceived(scanData, barcodeType, BaseScanner.this.device);
                }
            }
        };
    }

    @Override
    public void onConnectionEstablished() {
        // Restores the adapter registration after a reconnect only when someone is listening. A
        // registration failure is swallowed, leaving the listeners in the list without scan
        // delivery.
        if (!scanCallbackList.isEmpty()) {
            try {
                logger.info("Registering instance of scanner as a listener to scan data callbacks");
                api.registerCallback(scanCallback, CompanionAPIConstants.CB_SCAN_DATA);
            } catch (ApiConfigurationException e) {
                // do nothing since there is a listener, but callback could not be registered
            }
        }
    }

    @Override
    public String getModelVersion() throws ApiScannerException {
        logger.info("Retrieving the value of scanner property modelVersion");
        logger.debug("Retrieved modelVersion value {}", this.modelVersion);
        return modelVersion;
    }

    @Override
    public ScanMode getMode() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property scanMode");
            // The raw byte is mapped back to an enum through ScanMode.getScanMode.
            ScanMode scanMode = ScanMode.getScanMode(api.getByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_SCANMODE));
            logger.debug("Retrieved scanMode value {}", scanMode);
            return scanMode;
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void setMode(ScanMode scanMode) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property scanMode");
            // The enum's numeric value is narrowed to one byte before sending.
            api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_SCANMODE, (byte) scanMode.getValue());
            logger.debug("Sent request to set scanMode to value {}", scanMode);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public int getDecodeSessionTimeout() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property decodeSessionTimeout");
            int decodeSessionTimeout = api.getByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_TIMEOUT);
            logger.debug("Retrieved decodeSessionTimeout value {}", decodeSessionTimeout);
            return decodeSessionTimeout;
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void setDecodeSessionTimeout(int decodeSessionTimeout) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property decodeSessionTimeout");
            // The cast keeps only the low eight bits, so 300 would be sent as 44; the same holds
            // for the other integer setters.
            api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_TIMEOUT, (byte) decodeSessionTimeout);
            logger.debug("Sent request to set decodeSessionTimeout to value {}", decodeSessionTimeout);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public int getAimDuration() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property aimDuration");
            int aimDuration = api.getByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_AIMDURATION);
            logger.debug("Retrieved aimDuration value {}", aimDuration);
            return aimDuration;
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void setAimDuration(int aimDuration) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property aimDuration");
            api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_AIMDURATION, (byte) aimDuration);
            logger.debug("Sent request to set aimDuration to value {}", aimDuration);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public int getLinearSecurityLevel() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property linearSecurityLevel");
            int linearSecurityLevel = api.getByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_LINEARSECURITY);
            logger.debug("Retrieved linearSecurityLevel value {}", linearSecurityLevel);
            return linearSecurityLevel;
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void setLinearSecurityLevel(int linearSecurityLevel) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property linearSecurityLevel");
            api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_LINEARSECURITY, (byte) linearSecurityLevel);
            logger.debug("Sent request to set linearSecurityLevel to value {}", linearSecurityLevel);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void startScan() throws ApiScannerException {
        try {
            logger.info("Sending command startScan to scanner entity");
            api.sendSimpleCommand(CommandCategory.Scanner, CompanionAPIConstants.SCN_COM_START, (byte) 0);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void stopScan() throws ApiScannerException {
        try {
            logger.info("Sending command stopScan to scanner entity");
            api.sendSimpleCommand(CommandCategory.Scanner, CompanionAPIConstants.SCN_COM_STOP, (byte) 0);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void resetConfiguration() throws ApiScannerException {
        try {
            logger.info("Sending command resetConfiguration to scanner entity");
            // Once the device has restored its defaults, the cached parameters are erased and then
            // reloaded so later reads see the defaults. Unloading must come before loading, and
            // loadSettings may be overridden to reload more than the base set.
            api.sendSimpleCommand(CommandCategory.Scanner, CompanionAPIConstants.SCN_COM_DEFAULT, (byte) 0);
            unloadSettings();
            loadSettings();
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void disableAllBarcodes() throws ApiScannerException {
        try {
            logger.info("Sending command disableAllBarcodes to scanner entity");
            api.sendSimpleCommand(CommandCategory.Scanner, CompanionAPIConstants.SCN_COM_DISABLEALLBARCODES, (byte) 0);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void enableScan(boolean value) throws ApiScannerException {
        // One method covers both directions by choosing the enable or the disable command code.
        int commandConstant = (value) ? CompanionAPIConstants.SCN_COM_ENABLE : CompanionAPIConstants.SCN_COM_DISABLE;
        logger.info("Sending command enable scan with code {} to scanner entity", commandConstant);
        try {
            api.sendSimpleCommand(CommandCategory.Scanner, commandConstant, (byte) 0);
        } catch (ApiConfigurationException e) {
            throw new ApiScannerException(e, e.getErrorCode());
        }
    }

    @Override
    public void loadBaseSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all basic storeable properties of generic scanner entity");
        // Four one-byte entries use the same constants as the getters and setters, so the loaded
        // cache covers exactly scan mode, timeout, aim duration and linear security level.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[4];
        deviceParameters[0] = new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SCANMODE, 1);
        deviceParameters[1] = new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TIMEOUT, 1);
        deviceParameters[2] = new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_AIMDURATION, 1);
        deviceParameters[3] = new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LINEARSECURITY, 1);

        api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }

    @Override
    public void loadSettings() throws ApiConfigurationException {
        // Subclasses can override this to add their own parameters on top of the base four.
        loadBaseSettings();
    }

    @Override
    public void unloadSettings() {
        logger.info("Unloading stored parameter values for the instance of scanner entity");
        api.eraseDeviceParameters(CommandCategory.Scanner);
    }

    @Override
    public void beginSetSession() {
        logger.info("Starting set session before sending set parameter request to the scanner");
        // Opens a session under the Scanner category that endSetSession closes; per the log
        // wording, the set request is sent at the end.
        api.beginSetSession(CommandCategory.Scanner);
    }

    @Override
    public void endSetSession() throws ApiConfigurationException {
        logger.info("Ending set session and sending set parameter request to the scanner");
        api.endSetSession(CommandCategory.Scanner);
    }

    @Override
    public void addScanListener(IScanListener callback) throws ApiScannerException {
        // Each call builds a new wrapper, so adding the same IScanListener twice stores two equal
        // wrappers and the listener is notified twice per scan.
        addListenerScan(new ListenerWrapper(callback));
    }

    @Override
    public void removeScanListener(IScanListener callback) throws ApiScannerException {
        // The new wrapper equals the stored one by outer scanner and callback, so List.remove
        // drops the first match only; one call removes one occurrence.
        removeListenerScan(new ListenerWrapper(callback));
    }

    @Override
    public void addListenerScan(IListenerScan callback) throws ApiScannerException {
        logger.debug("addListenerScan method invoked, callback is {} ", callback);
        // A null listener is ignored without error and never triggers registration.
        if (callback == null) {
            return;
        }

        // Registration happens before the add, so if it throws, the listener is not stored and the
        // list stays empty for the next attempt.
        if (scanCallbackList.isEmpty()) {
            try {
                logger.info("Registering instance of scanner as a listener to scan data callbacks");
                api.registerCallback(scanCallback, CompanionAPIConstants.CB_SCAN_DATA);
            } catch (ApiConfigurationException e) {
                throw new ApiScannerException(e, e.getErrorCode());
            }
        }

        scanCallbackList.add(callback);
    }

    @Override
    public void removeListenerScan(IListenerScan callback) throws ApiScannerException {
        logger.debug("removeListenerScan method invoked, callback is {} ", callback);
        // Nothing is registered when the list is empty, so returning early avoids a deregister
        // call for a callback that was never registered.
        if (scanCallbackList.isEmpty()) {
            return;
        }

        logger.info("Removing listener from scanner scan data notifications");
        // Removing a listener that is not present leaves the list unchanged, so a non-empty list
        // keeps the adapter registration.
        scanCallbackList.remove(callback);
        // Deregisters only when the last listener leaves. If deregistration throws, the listener
        // has already been removed and the list is empty, so the next add registers again.
        if (scanCallbackList.isEmpty()) {
            try {
                logger.info("Deregistering instance of scanner as a listener to scan data callbacks");
                api.deregisterCallback(scanCallback);
            } catch (ApiConfigurationException e) {
                throw new ApiScannerException(e, e.getErrorCode());
            }
        }
    }
}
