/*
 * Models a scanner model that has only one-dimensional symbology handlers. Nine handler objects,
 * all built on the shared adapter, are created in either constructor and returned by getters.
 * Bidirectional redundancy is the only scanner parameter it reads and writes directly, and it
 * rethrows ApiConfigurationException as ApiScannerException with the same error code. The two load
 * methods build lists of one-byte parameters and hand each list to the adapter in one call.
 * loadBaseSettings covers five scanner-level settings, and loadSettings adds 56 symbology settings
 * after them. Compared with ScannerSe4500, it has no pick-list accessor and no two-dimensional
 * handlers or entries.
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

public class ScannerSe955 extends BaseScanner {
    /**
     * The logger is looked up by a fixed name rather than by class, so log configuration has to
     * use that name to change this class's output.
     */
    private static Logger logger = LoggerFactory.getLogger("ApiLogScannerSe955");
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

    /**
     * super(device) runs before any line below, so the handlers are built on whatever adapter the
     * base constructor left in this.api.
     */
    public ScannerSe955(BaseDevice device) {
        super(device);
        // This model version string differs from the one ScannerSe4500 sets.
        this.modelVersion = "SC02";
        // All nine handlers share this.api, so their reads and writes go through the same adapter
        // as the scanner's own accessors.
        this.codabar = new Codabar(this.api);
        this.code128 = new Code128(this.api);
        this.code39 = new Code39(this.api);
        this.code93 = new Code93(this.api);
        this.d2of5 = new D2of5(this.api);
        this.i2of5 = new I2of5(this.api);
        this.msi = new Msi(this.api);
        this.gs1 = new Gs1(this.api);
        this.upc = new Upc(this.api);
        logger.info("Initializing the instance of scanner se 955 entity with provided device.");
    }

    /**
     * Takes an adapter directly instead of a device. It builds the same nine handlers, and differs
     * from the device constructor only in the super call and the log message.
     */
    @Deprecated
    public ScannerSe955(IApiAdapter api) {
        super(api);
        this.modelVersion = "SC02";
        this.codabar = new Codabar(this.api);
        this.code128 = new Code128(this.api);
        this.code39 = new Code39(this.api);
        this.code93 = new Code93(this.api);
        this.d2of5 = new D2of5(this.api);
        this.i2of5 = new I2of5(this.api);
        this.msi = new Msi(this.api);
        this.gs1 = new Gs1(this.api);
        this.upc = new Upc(this.api);
        logger.info("Initializing the instance of scanner se 955 entity with provided adapter.");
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

    /**
     * Returns the Gs1 handler. Code that works with both models reaches it as getGs1 on
     * ScannerSe4500 and by this name here.
     */
    public Gs1 getgsGs1() {
        return this.gs1;
    }

    public Upc getUpc() {
        return this.upc;
    }

    /**
     * Reads the value from the device through the adapter on every call, and nothing is cached on
     * this object.
     */
    public int getBidirRedundancy() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property biDirRedundancy");
            // Same parameter as ScannerSe4500. The raw byte is returned as an int.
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
            // The byte cast keeps only the low eight bits. For example, 2 is sent as 2, 258 is
            // sent as 2 as well, and 255 becomes the byte -1.
            this.api.setByteParameter(CommandCategory.Scanner, CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY, (byte)biDirRedundancy);
            logger.debug("Sent request to set biDirRedundancy to value {}", biDirRedundancy);
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    /**
     * Loads the five scanner-level settings, which are ScannerSe4500's base list without pick-list
     * mode. ApiConfigurationException propagates without wrapping.
     */
    @Override
    public void loadBaseSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all basic storeable properties of scanner Se 955 entity");
        // Each entry pairs a parameter constant with a size of 1. Symbology settings are left out
        // here and are loaded only by loadSettings.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SCANMODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TIMEOUT, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_AIMDURATION, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LINEARSECURITY, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY, 1)};
        // The whole array goes to the adapter in a single call under the Scanner category.
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }

    /**
     * Loads 61 entries: the five base entries followed by 56 one-dimensional symbology settings,
     * with no two-dimensional ones. A new setting is loaded here only if it is added to this
     * array.
     */
    @Override
    public void loadSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all storeable properties, include barcodes, of scanner Se 955 entity");
        // Entries are grouped by symbology in the same order as the first part of ScannerSe4500's
        // list. Keeping that order makes the two lists easy to compare when either one changes.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_SCANMODE, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TIMEOUT, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_AIMDURATION, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_LINEARSECURITY, 1),
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_BIDIRREDUNDANCY, 1),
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
                new OffsetSizeKeeper(CompanionAPIConstants.SCN_SET_TRANSLATE8TO13_UPCEAN, 1)};
        // Like loadBaseSettings, this makes one adapter call with the whole list and lets any
        // configuration failure propagate unwrapped.
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }
}
