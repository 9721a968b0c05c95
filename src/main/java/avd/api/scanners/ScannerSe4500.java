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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner model that exposes five 2D symbologies (DataMatrix, MaxiCode, Pdf417, QrCode, Gs1Ext2D)
 * on top of the nine 1D ones that ScannerSe955 also has. All symbology objects share this
 * scanner's adapter.
 */
public class ScannerSe4500 extends BaseScanner {
    private static Logger logger = LoggerFactory.getLogger("ApiLogScannerSe4500");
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

    public ScannerSe4500(BaseDevice device) {
        super(device);
        // Model tag for this class. ScannerSe955 uses "SC02", so the two classes must not share
        // this value.
        this.modelVersion = "SC01";
        // Every symbology object is built from this.api, which the super constructor has already
        // set up. That is why these lines must stay after super(...).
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
     * Kept for callers that still pass an adapter directly. Its body must stay in step with the
     * BaseDevice constructor, so a symbology added to one must be added to the other.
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

    public int getBidirRedundancy() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property biDirRedundancy");
            // Reads one byte at parameter 9728 as an int. The same offset is used by
            // setBidirRedundancy and by both load lists.
            int biDirRedundancy = this.api.getByteParameter(CommandCategory.Scanner, 9728);
            logger.debug("Retrieved biDirRedundancy value {}", biDirRedundancy);
            return biDirRedundancy;
        }
        catch (ApiConfigurationException excp) {
            // The configuration error is rewrapped as a scanner error and keeps the original error
            // code, so callers see a single exception type.
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    public void setBidirRedundancy(int biDirRedundancy) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property biDirRedundancy");
            // Narrowing to byte keeps only the low 8 bits. For example 300 is sent as 44 and 255
            // as -1, and no range check is done here.
            this.api.setByteParameter(CommandCategory.Scanner, 9728, (byte)biDirRedundancy);
            logger.debug("Sent request to set biDirRedundancy to value {}", biDirRedundancy);
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    public boolean isPickListModeEnabled() throws ApiScannerException {
        try {
            logger.info("Retrieving the value of scanner property pickListModeEnabled");
            // Only a stored value of exactly 1 counts as enabled. Any other byte, such as 2, reads
            // as false.
            boolean isPickListModeEnabled = this.api.getByteParameter(CommandCategory.Scanner, 9472) == 1;
            logger.debug("Retrieved pickListModeEnabled value {}", isPickListModeEnabled);
            return isPickListModeEnabled;
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    public void setIsPickListModeEnabled(boolean isPickListModeEnabled) throws ApiScannerException {
        try {
            logger.info("Sending request to set the value of scanner property pickListModeEnabled");
            // Writes 1 or 0, the two values that isPickListModeEnabled tells apart. Parameter 9472
            // is specific to this model, and ScannerSe955 has no accessor for it.
            this.api.setByteParameter(CommandCategory.Scanner, 9472, (byte)(isPickListModeEnabled ? 1 : 0));
            logger.debug("Sent request to set pickListModeEnabled to value {}", isPickListModeEnabled);
        }
        catch (ApiConfigurationException excp) {
            throw new ApiScannerException(excp, excp.getErrorCode());
        }
    }

    /**
     * Loads only scanner-level parameters and no symbology parameters. The list is the Se955 base
     * list plus 9472 for pick-list mode.
     */
    @Override
    public void loadBaseSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all basic storeable properties of scanner Se 4500 entity");
        // Each entry is an offset with a size of 1 byte. A new byte property with an accessor must
        // be added here and in loadSettings, or it will not be loaded.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(8448, 1),
                new OffsetSizeKeeper(8704, 1),
                new OffsetSizeKeeper(8960, 1),
                new OffsetSizeKeeper(9216, 1),
                new OffsetSizeKeeper(9728, 1),
                new OffsetSizeKeeper(9472, 1)};
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }

    @Override
    public void loadSettings() throws ApiConfigurationException {
        logger.info("Retrieving values of all storeable properties, include barcodes, of scanner Se 4500 entity");
        // Offset 4370 appears twice in this list, once among the shared entries and again near the
        // end. Each entry is one byte.
        OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[]{
                new OffsetSizeKeeper(8448, 1),
                new OffsetSizeKeeper(8704, 1),
                new OffsetSizeKeeper(8960, 1),
                new OffsetSizeKeeper(9216, 1),
                new OffsetSizeKeeper(9728, 1),
                new OffsetSizeKeeper(9472, 1),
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
                new OffsetSizeKeeper(13312, 1),
                new OffsetSizeKeeper(4379, 1),
                new OffsetSizeKeeper(22016, 1),
                new OffsetSizeKeeper(22272, 1),
                new OffsetSizeKeeper(4380, 1),
                new OffsetSizeKeeper(4375, 1),
                new OffsetSizeKeeper(4376, 1),
                new OffsetSizeKeeper(21760, 1),
                new OffsetSizeKeeper(4377, 1),
                new OffsetSizeKeeper(4378, 1),
                new OffsetSizeKeeper(22528, 1),
                new OffsetSizeKeeper(4370, 1),
                new OffsetSizeKeeper(4374, 1),
                new OffsetSizeKeeper(4373, 1),
                new OffsetSizeKeeper(4372, 1),
                new OffsetSizeKeeper(4371, 1)};
        this.api.loadParametersFromDevice(CommandCategory.Scanner, deviceParameters);
    }
}
