/*
 * Exposes the 6140 printer's settings as typed getters and setters. Each one reads or writes one
 * parameter through the inherited api adapter under CommandCategory.Printer. A getter and its
 * setter share one numeric parameter identifier, and loadSettings lists those same identifiers to
 * fetch all storable parameters from the device in one call. Every accessor turns an
 * ApiConfigurationException into an ApiPrinterException with the same error code, while
 * loadSettings lets that exception propagate unchanged.
 */
package avd.api.printers;

import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.baseimplementation.BasePrinter;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiPrinterException;
import avd.api.core.imports.CommandCategory;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.OffsetSizeKeeper;
import avd.sdk.CompanionAPIConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides method to get specific features of printer 6140.
 */
public class Printer6140 extends BasePrinter {
	/**
	 * Shared by all instances; each accessor logs at info before its request and at debug only
	 * after the request returns.
	 */
	private static Logger logger = LoggerFactory.getLogger("ApiLogPrinter6140");
	
	/**
	 * Initialize new instance of {@link Printer6140} entity and bind it to provided device.
	 * @param device parent device that has this printer
	 */
	public Printer6140(final BaseDevice device) {
		super(device);
		// This uses the same PR-plus-digits form that DeviceManager extracts from the component
		// string to pick the printer class.
		modelVersion = "PR01";
		logger.info("Initializing the instance of printer6140 entity with provided parent device.");
	}
	
	/**
	 * Initialize new instance of {@link Printer6140} entity with provided API adapter.
	 * @param apiAdapter adapter to API library
	 */
	@Deprecated
	public Printer6140(IApiAdapter apiAdapter) {
		super(apiAdapter);
		// This path binds an adapter with no parent device and sets the same model version as the
		// device constructor.
		modelVersion = "PR01";
		logger.info("Initializing the instance of printer6140 entity with provided adapter.");
	}
	
	/**
	 * Get maximum label length for the printer model	
	 * @return max label length
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public int getMaxLabelLength() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property maxLabelLength");
			int value = api.getUnsignedByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_MAXLABELLENGTH);
			logger.debug("Retrieved maxLabelLength value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set maximum label length for the printer model.
	 * @param value value to set as max label length	
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setMaxLabelLength(byte value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property maxLabelLength");
			// There is no range check: any Java byte is sent as given, so a length above 127 must
			// be passed cast, e.g. (byte)200 is -56.
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_MAXLABELLENGTH, value);
			logger.debug("Sent request to set maxLabelLength to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	
	/**
	 * Get vertical adjust for the printer.
	 * @return vertical adjust for the printer
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public int getVerticalAdjust() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property verticalAdjust");
			int value = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_VERTICALPRINTADJUST);
			logger.debug("Retrieved verticalAdjust value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set vertical adjust for the printer.
	 * @param value vertical adjust for the printer
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setVerticalAdjust(byte value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property verticalAdjust");
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_VERTICALPRINTADJUST, value);
			logger.debug("Sent request to set verticalAdjust to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Get horizontal adjust for the printer.
	 * @return horizontal adjust for the printer
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public int getHorizontalAdjust() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property horizontalAdjust");
			int value = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_HORIZONTALPRINTADJUST);
			logger.debug("Retrieved horizontalAdjust value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set horizontal adjust for the printer.
	 * @param value horizontal adjust for the printer
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setHorizontalAdjust(byte value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property horizontalAdjust");
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_HORIZONTALPRINTADJUST, value);
			logger.debug("Sent request to set horizontalAdjust to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Get backfeed distance for the printer.
	 * @return backfeed distance
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public int getBackFeedDistance() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property backFeedDistance");
			// Unlike the adjust and speed getters, this reads through getUnsignedByteParameter.
			// setBackFeedDistance still takes a Java byte, so a distance above 127 is passed as
			// its cast, e.g. 200 becomes (byte)200 = -56.
			int value = api.getUnsignedByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_BACKFEEDDISTANCE);
			logger.debug("Retrieved backFeedDistance value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set backfeed distance for the printer.
	 * @param value backfeed distance
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setBackFeedDistance(byte value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property backFeedDistance");
			// This is written with the plain setByteParameter even though its getter uses the
			// unsigned read.
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_BACKFEEDDISTANCE, value);
			logger.debug("Sent request to set backFeedDistance to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Get printing speed for the printer.
	 * @return printing speed
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public int getSpeed() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property speed");
			int value = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_SPEED);
			logger.debug("Retrieved speed value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set printing speed for the printer.
	 * @param value printing speed
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setSpeed(byte value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property speed");
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_SPEED, value);
			logger.debug("Sent request to set speed to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Get overfeed distance for the printer.
	 * @return overfeed distance
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public int getOverFeedDistance() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property overFeedDistance");
			// This uses the same unsigned read as getBackFeedDistance.
			int value = api.getUnsignedByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_OVERFEEDDISTANCE);
			logger.debug("Retrieved overFeedDistance value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set overfeed distance for the printer.
	 * @param value overfeed distance
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setOverFeedDistance(byte value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property overFeedDistance");
			// The overfeed distance is written as a plain byte and read back through the unsigned
			// variant.
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_OVERFEEDDISTANCE, value);
			logger.debug("Sent request to set overFeedDistance to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Get true if the backfeed is enabled. Refer to {@code getBackFeedDistance}
	 * @return true if backfeed is enabled
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public boolean isOnBackFeed() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property onBackFeed");
			// Only a stored value of exactly 1 reads as true; 0, 2 or any other value reads as
			// false. The enable flag is a parameter of its own, apart from the distance.
			boolean value = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_BACKFEED) == 0x01;
			logger.debug("Retrieved onBackFeed value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set backfeed state for the printer.
	 * @param value state (enabled/disabled)
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setIsOnBackFeed(boolean value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property onBackFeed");
			// true is sent as 1 and false as 0, the only two values the getter tells apart.
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_BACKFEED, (byte) (value ? 0x01 : 0x00));
			logger.debug("Sent request to set onBackFeed to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Get true if the overfeed is enabled. Refer to {@code getOverFeedDistance}
	 * @return true if overfeed is enabled
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public boolean isOnOverFeed() throws ApiPrinterException {
		try {
			logger.info("Retrieving the value of printer 6140 property onOverFeed");
			// This uses the same exact-1 test as isOnBackFeed, on a parameter apart from the
			// overfeed distance.
			boolean value = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_OVERFEED) == 0x01;
			logger.debug("Retrieved onOverFeed value {}", value);
			return value;
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Set overfeed state for the printer.
	 * @param value state (enabled/disabled)
	 * @throws ApiPrinterException if the request to the printer fails.
	 */
	public void setIsOnOverFeed(boolean value) throws ApiPrinterException {
		try {
			logger.info("Sending request to set the value of printer 6140 property onOverFeed");
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_OVERFEED, (byte) (value ? 0x01 : 0x00));
			logger.debug("Sent request to set onOverFeed to value {}", value);
		} catch (ApiConfigurationException e) {
            throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
	
	/**
	 * Loads values of all storable properties from the printer.
	 * @throws ApiConfigurationException if the values can't be loaded
	 */
	@Override
	public void loadSettings() throws ApiConfigurationException {
		logger.info("Retrieving values of all storeable properties of printer 6140 entity");
		// The array length must equal the number of filled slots, since an unfilled slot would
		// reach the adapter as null. Adding a property means growing the array and adding its
		// entry.
		OffsetSizeKeeper[] paramsToLoad = new OffsetSizeKeeper[13];
		// Entries 0 to 4 have no accessor in this class; entries 5 to 12 are exactly the
		// parameters the accessors above use, each paired with 1.
		paramsToLoad[0] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_SUPPLYTYPE, 1);
		paramsToLoad[1] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_SUPPLYPOSITION, 1);
		paramsToLoad[2] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_CONTRAST, 1);
		paramsToLoad[3] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_ENERGY, 1);
		paramsToLoad[4] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_NONINDEXLINEMODE, 1);
		paramsToLoad[5] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_BACKFEED, 1);
		paramsToLoad[6] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_BACKFEEDDISTANCE, 1);
		paramsToLoad[7] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_OVERFEED, 1);
		paramsToLoad[8] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_OVERFEEDDISTANCE, 1);
		paramsToLoad[9] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_SPEED, 1);
		paramsToLoad[10] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_HORIZONTALPRINTADJUST, 1);
		paramsToLoad[11] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_VERTICALPRINTADJUST, 1);
		paramsToLoad[12] = new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_MAXLABELLENGTH, 1);
		
		// One bulk request covers all thirteen identifiers. A failure arrives as an unwrapped
		// ApiConfigurationException rather than the ApiPrinterException the single accessors
		// throw.
		api.loadParametersFromDevice(CommandCategory.Printer, paramsToLoad);
	}
	

}
