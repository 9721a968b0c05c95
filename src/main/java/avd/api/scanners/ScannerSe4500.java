/*
 * Models one scanner model on top of BaseScanner. It holds one handler object for each supported
 * barcode symbology, fourteen in all, nine one-dimensional and five two-dimensional, and each is
 * built on the shared api adapter and returned by a getter. Two scanner-wide byte parameters,
 * bidirectional redundancy and pick-list mode, are read and written straight through that adapter.
 * Any ApiConfigurationException from those calls is rethrown as ApiScannerException with the same
 * error code. loadBaseSettings and loadSettings instead describe a list of one-byte device
 * parameters and ask the adapter to load the whole list in one call. The first covers only
 * scanner-level settings, and the second adds the settings of every symbology, including the
 * two-dimensional ones that ScannerSe955 lacks.
 */
package avd.api.scanners;

import avd.api.barcodes.onedimensional.Codabar;
import avd.api.barcodes.onedimensional.Code128;
import avd.api.barcodes.onedimensional.Code39;
import avd.api.barcodes.onedimensional.Code93;
import avd.api.barcodes.onedimensional.D2of5;
import avd.api.barcodes.onedimensional.Gs1;
import avd.api.barcodes.onedimensional.I2of5;
import avd.api.barcodes.onedimensional.Msi;
import avd.api.barcodes.onedimensional.Upc;
import avd.api.barcodes.twodimensional.DataMatrix;
import avd.api.barcodes.twodimensional.Gs1Ext2D;
import avd.api.barcodes.twodimensional.MaxiCode;
import avd.api.barcodes.twodimensional.Pdf417;
import avd.api.barcodes.twodimensional.QrCode;
import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.baseimplementation.BaseScanner;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiScannerException;
import avd.api.core.imports.CommandCategory;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.OffsetSizeKeeper;
import avd.sdk.CompanionAPIConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannerSe4500 extends BaseScanner {
    /**
     * The logger is looked up by a fixed name rather than by class, so log configuration has to
     * refer to that name to change this class's output.
     */
    private static Logger logger = LoggerFactory.getLogger("ApiLogScannerSe4500");
    /**
     * Symbology handlers. Each is created once in a constructor and returned unchanged by its
     * getter. They are protected, so a subclass can reach or replace them.
     */
    protected Codabar codabar;
    protected Code128 code128;
    protected Code39 code39;
    protected Code93 code93;
    protected D2of5 d2of5;
    protected I2of5 i2of5;
    protected Msi msi;
    protected Gs1 gs1;
    protected Upc upc;
    protected DataMatrix dataMatrix;
    protected MaxiCode maxiCode;
    protected Pdf417 pdf417;
    protected QrCode qrCode;
    protected Gs1Ext2D gs1Ext2D;

    /**
     * super(device) runs before any line below, so every handler is built on whatever adapter the
     * base constructor left in this.api.
     */
    public ScannerSe4500(BaseDevice device) {
        super(device);
        // This model version string differs from the one ScannerSe955 sets.
        this.modelVersion = "SC01";
        // All fourteen handlers receive the same this.api, so a setting written through one
        // handler and read through another goes over the same adapter.
        this.codabar = new Codabar(this.api);
        this.code128 = new Code128(this.api);
        this.code39 = new Code39(this.api);
        this.code93 = new Code93(this.api);
        this.d2of5 = new D2of5(this.api);
        this.i2of5 = new I2of5(this.api);
        this.msi = new Msi(this.api);
        this.gs1 = new Gs1(this.api);
        this.upc = new Upc(this.api);
        this.dataMatrix = new DataMatrix(this.api);
        this.maxiCode = new MaxiCode(this.api);
        this.pdf417 = new Pdf417(this.api);
        this.qrCode = new QrCode(this.api);
        this.gs1Ext2D = new Gs1Ext2D(this.api);
        logger.info("Initializing the instance of scanner se 4500 entity with provided device.");
    }

    /**
     * Takes an adapter directly instead of a device. It builds the same fourteen handlers, and
     * differs from the device constructor only in the super call and the log message.
     */
    @Deprecated
    public ScannerSe4500(IApiAdapter api) {
        super(api);
        this.modelVersion = "SC01";
        this.codabar = new Codabar(this.api);
        this.code128 = new Code128(this.api);
        this.code39 = new Code39(this.api);
        this.code93 = new Code93(this.api);
        this.d2of5 = new D2of5(this.api);
        this.i2of5 = new I2of5(this.api);
        this.msi = new Msi(this.api);
        this.gs1 = new Gs1(this.api);
        this.upc = new Upc(this.api);
        this.dataMatrix = new DataMatrix(this.api);
        this.maxiCode = new MaxiCode(this.api);
        this.pdf417 = new Pdf417(this.api);
        this.qrCode = new QrCode(this.api);
        this.gs1Ext2D = new Gs1Ext2D(this.api);
        logger.info("Initializing the instance of scanner se 4500 entity with provided adapter.");
    }

    /**
     * The getters do no device traffic. They return the stored field, which is the same object on
     * every call unless a subclass reassigns it.
     */
    public Codabar getCodabar() {
        return this.codabar;
    }

    public Code128 getCode128() {
        return this.code128;
    }

    public Code39 getCode39() {
        return this.code39;
    }

    public Code93 getCode93() {
        return this.code93;
    }

    public D2of5 getD2of5() {
        return this.d2of5;
    }

    public I2of5 getI2of5() {
        return this.i2of5;
    }

    public Msi getMsi() {
        return this.msi;
    }

    public Gs1 getGs1() {
        return this.gs1;
    }

    public Upc getUpc() {
        return this.upc;
    }

    public DataMatrix getDataMatrix() {
        return this.dataMatrix;
    }

    public MaxiCode getMaxiCode() {
        return this.maxiCode;
    }

    public Pdf417 getPdf417() {
        return this.pdf417;
    }

    public QrCode getQrCode() {
        return this.qrCode;
    }

    public Gs1Ext2D getGs1Ext2D() {
        return this.gs1Ext2D;
    }

    /**
     * Reads the value from the device through the adapter on every call, and nothing is cached on
     * this object.
     */
    public int getBidirRedundancy() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property biDirRedundancy");
            // Reads one byte as an int. The same parameter is used by setBidirRedundancy and by
            // both load lists.
            int biDirRedundancy = this.api.getByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY);
            logger.debug("Retrieved biDirRedundancy value {}", biDirRedundancy);
            return biDirRedundancy;
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    /**
     * No range check is done before sending, so the caller is responsible for passing a value the
     * device accepts.
     */
    public void setBidirRedundancy(int biDirRedundancy) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property biDirRedundancy");
            // The byte cast keeps only the low eight bits. For example, 3 is sent as 3, 300 is
            // sent as 44 (300 - 256), and 255 becomes the byte -1.
            this.api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY, (byte)biDirRedundancy);
            logger.debug("Sent request to set biDirRedundancy to value {}", biDirRedundancy);
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    public boolean isPickListModeEnabled() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property pickListModeEnabled");
            // Only a stored byte of exactly 1 reads as enabled. A 0, a 2 or any other value reads
            // as disabled.
            boolean isPickListModeEnabled = this.api.getByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_PICKLISTMODE) == 1;
            logger.debug("Retrieved pickListModeEnabled value {}", isPickListModeEnabled);
            return isPickListModeEnabled;
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    /**
     * Writes to the device immediately. A failure surfaces as ApiScannerException, the same as in
     * the getter.
     */
    public void setIsPickListModeEnabled(boolean isPickListModeEnabled) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property pickListModeEnabled");
            // Writes 1 or 0, the two values that isPickListModeEnabled tells apart. This parameter
            // is specific to this model, and ScannerSe955 has no accessor for it.
            this.api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_PICKLISTMODE, (byte)(isPickListModeEnabled ? 1 : 0));
            logger.debug("Sent request to set pickListModeEnabled to value {}", isPickListModeEnabled);
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    /**
     * Loads only scanner-level parameters and no symbology parameters. The list is the Se955 base
     * list plus SCN_SET_PICKLISTMODE.
     */
    @Override
    public void loadBaseSettings() throws ApiConfigurationException {
        // Unlike the accessors above, both load methods let ApiConfigurationException propagate
        // without wrapping it.
        logger.info("Retrieving values of all basic storeable properties of scanner Se 4500 entity");
        // Six entries, each pairing a parameter constant with a size of 1. No symbology setting is
        // listed here, so those are loaded only by loadSettings.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SCANMODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TIMEOUT, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_AIMDURATION, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LINEARSECURITY, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_PICKLISTMODE, 1)};
        // The whole array goes to the adapter in a single call under the Scanner category.
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }

    /**
     * Loads the complete parameter set, 77 entries in total. The first 62 are ScannerSe955's 61
     * entries in the same order, with pick-list mode added after bidirectional redundancy. The
     * remaining 15 cover DataMatrix, MaxiCode, PDF417, QR and the RSS composite, expanded and
     * limited settings. A new scanner or symbology setting is loaded here only if it is added to
     * this array.
     */
    @Override
    public void loadSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all storeable properties, include barcodes, of scanner Se 4500 entity");
        // SCN_SET_ENABLE_RSS14 appears twice in this list, once among the shared entries and again
        // near the end. Each entry is one byte.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SCANMODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TIMEOUT, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_AIMDURATION, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LINEARSECURITY, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_PICKLISTMODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CODABAR, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_CODABAR, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_CODABAR, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_CLSIEDIT_CODABAR, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_NOTISEDIT_CODABAR, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CODE128, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_CODE128, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_CODE128, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_ISBT, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_UCCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CODE39, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_CODE39, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_CODE39, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_CODE32PREFIX_CODE39, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_FULLASCII_CODE39, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CODE39TRIOPTIC, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_VERIFYCD_CODE39, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CODE93, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_CODE93, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_CODE93, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_D2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_D2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_D2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_I2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_I2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_I2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_VERIFYCD_I2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSLATETOEAN13_I2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITCD_I2OF5, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_MSI, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH1_MSI, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LENGTH2_MSI, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_USE2CDS_MSI, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_USEMOD10MOD11CDALG_MSI, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITCD_MSI, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_RSS14, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_CONVERTTOUPCEAN_RSS, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_UPCA, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_UPCE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_UPCE1, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_EAN8, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_EAN13, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_BOOKLANDEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SUPPLEMENT_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SUPPLEMENTREDUNDANCY_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITCD_UPCA, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITCD_UPCE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITCD_UPCE1, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITUPCAPREAMBLE_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITUPCEPREAMBLE_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSMITUPCE1PREAMBLE_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_COUPONCODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSLATEETOA_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSLATEE1TOA_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_EANZEROEXTEND_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSLATE8TO13_UPCEAN, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_DATAMATRIX, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_INVERSE_DATAMATRIX, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_MIRROR_DATAMATRIX, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_MAXICODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_PDF417, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_MICROPDF417, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TO128EMULATION_PDF417, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_QRCODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_MICROQRCODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_INVERSE_QRCODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_RSS14, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CCABCOMPOSITES, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_CCCCOMPOSITE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_RSSEXPANDED, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_ENABLE_RSSLIMITED, 1)};
        // As in loadBaseSettings, the full list is handed to the adapter in one call, and any
        // configuration failure propagates unwrapped.
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }
}
