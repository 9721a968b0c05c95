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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner model limited to 1D symbologies. It has no pick-list mode property, unlike
 * ScannerSe4500.
 */
public class ScannerSe955 extends BaseScanner {
    private static Logger logger = LoggerFactory.getLogger("ApiLogScannerSe955");
    protected Codabar codabar;
    protected Code128 code128;
    protected Code39 code39;
    protected Code93 code93;
    protected D2of5 d2of5;
    protected I2of5 i2of5;
    protected Msi msi;
    protected Gs1 gs1;
    protected Upc upc;

    public ScannerSe955(BaseDevice device) {
        super(device);
        // Model tag for this class. It must differ from ScannerSe4500's "SC01".
        this.modelVersion = "SC02";
        // Symbology objects use this.api, so they must be created after super(...) has assigned
        // it.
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
     * Adapter-based constructor kept for older callers. Its initialisation must stay identical to
     * the BaseDevice constructor.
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
     * The getter name is spelled getgsGs1 here, while ScannerSe4500 names it getGs1. Renaming it
     * would break existing callers.
     */
    public Gs1 getgsGs1() {
        return this.gs1;
    }

    public Upc getUpc() {
        return this.upc;
    }

    public int getBidirRedundancy() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property biDirRedundancy");
            // Same parameter offset 9728 as ScannerSe4500. The raw byte is returned as an int.
            int biDirRedundancy = this.api.getByteParameter(CommandCategory.Scanner, 9728);
            logger.debug("Retrieved biDirRedundancy value {}", biDirRedundancy);
            return biDirRedundancy;
        }
        catch (ApiConfigurationException excp) {
            // Rewraps the configuration error as a scanner error and keeps the same error code.
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    public void setBidirRedundancy(int biDirRedundancy) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property biDirRedundancy");
            // The byte cast truncates to the low 8 bits. For example 256 is sent as 0, and no
            // range check is done.
            this.api.setByteParameter(CommandCategory.Scanner, 9728, (byte)biDirRedundancy);
            logger.debug("Sent request to set biDirRedundancy to value {}", biDirRedundancy);
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    @Override
    public void loadBaseSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all basic storeable properties of scanner Se 955 entity");
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(8448, 1),
                new OffsetSizeKeeper(8704, 1),
                new OffsetSizeKeeper(8960, 1),
                new OffsetSizeKeeper(9216, 1),
                new OffsetSizeKeeper(9728, 1)};
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }

    @Override
    public void loadSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all storeable properties, include barcodes, of scanner Se 955 entity");
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(8448, 1),
                new OffsetSizeKeeper(8704, 1),
                new OffsetSizeKeeper(8960, 1),
                new OffsetSizeKeeper(9216, 1),
                new OffsetSizeKeeper(9728, 1),
                new OffsetSizeKeeper(4368, 1),
                new OffsetSizeKeeper(4880, 1),
                new OffsetSizeKeeper(5136, 1),
                new OffsetSizeKeeper(17152, 1),
                new OffsetSizeKeeper(17408, 1),
                new OffsetSizeKeeper(4360, 1),
                new OffsetSizeKeeper(4872, 1),
                new OffsetSizeKeeper(5128, 1),
                new OffsetSizeKeeper(4362, 1),
                new OffsetSizeKeeper(4361, 1),
                new OffsetSizeKeeper(4363, 1),
                new OffsetSizeKeeper(4875, 1),
                new OffsetSizeKeeper(5131, 1),
                new OffsetSizeKeeper(17664, 1),
                new OffsetSizeKeeper(18176, 1),
                new OffsetSizeKeeper(4364, 1),
                new OffsetSizeKeeper(5387, 1),
                new OffsetSizeKeeper(4365, 1),
                new OffsetSizeKeeper(4877, 1),
                new OffsetSizeKeeper(5133, 1),
                new OffsetSizeKeeper(4367, 1),
                new OffsetSizeKeeper(4879, 1),
                new OffsetSizeKeeper(5135, 1),
                new OffsetSizeKeeper(4366, 1),
                new OffsetSizeKeeper(4878, 1),
                new OffsetSizeKeeper(5134, 1),
                new OffsetSizeKeeper(5390, 1),
                new OffsetSizeKeeper(18432, 1),
                new OffsetSizeKeeper(5646, 1),
                new OffsetSizeKeeper(4369, 1),
                new OffsetSizeKeeper(4881, 1),
                new OffsetSizeKeeper(5137, 1),
                new OffsetSizeKeeper(20992, 1),
                new OffsetSizeKeeper(21248, 1),
                new OffsetSizeKeeper(5649, 1),
                new OffsetSizeKeeper(4370, 1),
                new OffsetSizeKeeper(21504, 1),
                new OffsetSizeKeeper(4353, 1),
                new OffsetSizeKeeper(4354, 1),
                new OffsetSizeKeeper(4355, 1),
                new OffsetSizeKeeper(4356, 1),
                new OffsetSizeKeeper(4357, 1),
                new OffsetSizeKeeper(4358, 1),
                new OffsetSizeKeeper(13568, 1),
                new OffsetSizeKeeper(13824, 1),
                new OffsetSizeKeeper(5633, 1),
                new OffsetSizeKeeper(5634, 1),
                new OffsetSizeKeeper(5635, 1),
                new OffsetSizeKeeper(14080, 1),
                new OffsetSizeKeeper(14336, 1),
                new OffsetSizeKeeper(16640, 1),
                new OffsetSizeKeeper(4359, 1),
                new OffsetSizeKeeper(12544, 1),
                new OffsetSizeKeeper(12800, 1),
                new OffsetSizeKeeper(13056, 1),
                new OffsetSizeKeeper(13312, 1)};
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }
}
