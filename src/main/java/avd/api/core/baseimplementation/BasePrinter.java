/*
 * Exposes a connected printer through the adapter. Each property getter and setter becomes a
 * byte-parameter read or write in the Printer command category, and each command becomes a simple
 * command. Most methods rethrow adapter failures as ApiPrinterException with the same error code.
 * Printer errors go through one adapter callback, which is registered for CB_PRINT_ERROR when the
 * first listener is added and deregistered when the last is removed. That callback looks up the
 * error text and passes it to every listener in the list. The settings and set-session methods
 * delegate to the adapter for the Printer category.
 */
package avd.api.core.baseimplementation;

import avd.api.core.IDevice;
import avd.api.core.IErrorListener;
import avd.api.core.IListenerError;
import avd.api.core.IPrinter;
import avd.api.core.SupplyType;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiPrinterException;
import avd.api.core.imports.CommandCategory;
import avd.api.core.imports.EnergyType;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.OffsetSizeKeeper;
import avd.sdk.CompanionAPI;
import avd.sdk.CompanionAPIConstants;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasePrinter implements IPrinter
{
	private static Logger logger = LoggerFactory.getLogger("ApiLogBasePrinter");
	
	/**
	 * Assigned only by the BaseDevice constructor, so it stays null when the deprecated adapter
	 * constructor is used; the error callback reads this field at notification time and passes it
	 * to listeners as the source device.
	 */
	protected BaseDevice device;
	protected IApiAdapter api;
	/**
	 * Set to "PRDEFAULT" in the constructor; getModelVersion returns this stored value without
	 * querying the device.
	 */
	protected String modelVersion;
	
	/**
	 * A copy-on-write list lets the error callback iterate while listeners are added or removed
	 * from other threads; whether it is empty or not decides when errorCallback is registered with
	 * the adapter or deregistered.
	 */
	private CopyOnWriteArrayList<IListenerError> errorCallbackList;
    
    /**
     * A single instance is created per printer, so the same reference can be given to both
     * registerCallback and deregisterCallback.
     */
    private CompanionAPI.CDCallback errorCallback;
    
	/**
	 * Adapts an IErrorListener to IListenerError by dropping the device argument; equality by
	 * outer printer plus wrapped callback lets removePrinterErrorListener build a fresh wrapper
	 * that still matches the one added earlier.
	 */
	private class ListenerWrapper implements IListenerError
	{		
		private IErrorListener callback;
		
		public ListenerWrapper(IErrorListener callback) 
		{
			this.callback = callback;
		}
		
		public void onErrorReceived(String errorText, int errorCode, IDevice device)
		{
			callback.onErrorReceived(errorText, errorCode);
		}

		@Override
		public int hashCode() 
		{
			// Consistent with equals: combines the outer printer's hash with the callback's hash,
			// using 0 for a null callback.
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result	+ ((callback == null) ? 0 : callback.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) 
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ListenerWrapper other = (ListenerWrapper) obj;
			// Wrappers of the same IErrorListener on two different printers are never equal, so
			// removing from one printer cannot match an entry belonging to another.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (callback == null) 
			{
				if (other.callback != null)
					return false;
			} else if (!callback.equals(other.callback))
				return false;
			return true;
		}

		private BasePrinter getOuterType() 
		{
			return BasePrinter.this;
		}
	}
	
	/**
	 * This constructor creates an instance bound to the given device, using the
	 * device's IApiAdapter as a link to the communication level and its context.
	 * It encapsulates api instance and initializes all CDCallbacks related to printer.
	 * @param device
	 * @see IApiAdapter
	 */
    public BasePrinter(BaseDevice device)
    {
        // The adapter constructor runs first and builds errorCallback before device is assigned;
        // this still works because the callback reads the device field when it fires, not when it
        // is created.
        this(device.getApi());
        this.device = device;
    }

    @Deprecated
    public BasePrinter(IApiAdapter api)
	{
	    logger.info("Initializing the instance of printer entity with provided adapter.");
		this.api = api;
		modelVersion = "PRDEFAULT";
		
		// Final local copy captured by the anonymous callback, so error text is resolved through
		// the adapter held at construction time.
		final IApiAdapter localApi = this.api;
		logger.debug("Initializing an instance with api {}",this.api);	

		errorCallbackList = new CopyOnWriteArrayList<IListenerError>();

        errorCallback = new CompanionAPI.CDCallback()
        {
            @Override
            public void NotifyCallback(Object returnData)
            {
                logger.info("Printer error callback has been raised and caught by the printer entity");
                // The cast relies on this callback being registered in this class only for
                // CB_PRINT_ERROR, whose payload carries the numeric error in nError.
                CompanionAPI.CDCallbackErrorData errorData = (CompanionAPI.CDCallbackErrorData)returnData;
                logger.debug("Printer error callback informs of error {} for device {}", errorData.nError, device);

                String errorText;
                try
                {
                    errorText = localApi.getErrorText(errorData.nError);
                }
                catch (ApiConfigurationException e)
                {
                    // Substitutes a fixed text so listeners are still notified with the numeric
                    // code when the text lookup fails.
                    errorText = "Failed to retrieve error description.";
                }
                logger.debug("String text for connection error is {}", errorText);

                // Iterates a snapshot of the list, so a listener added while an error is being
                // delivered first hears about the next error.
                for(IListenerError callback : errorCallbackList)
                {
                    callback.onErrorReceived(errorText, errorData.nError, device);
                }
            }
        };

	}	
    
    @Override
    public void onConnectionEstablished() 
	{
    	// Re-registers the adapter callback after a connection only if listeners already exist; a
    	// registration failure here is not passed to the caller, unlike in
    	// addListenerPrinterError.
    	if (!errorCallbackList.isEmpty())
    	{
    	    try
            {
    	        logger.info("Registering instance of printer as a listener to error callbacks");
                api.registerCallback(errorCallback, CompanionAPIConstants.CB_PRINT_ERROR);
            }
    	    catch (ApiConfigurationException e)
            {
            }
    	}
    }

    @Override
	public int getStatus() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property status");
			// Read as an unsigned byte, so the result lies in 0..255; for example raw 0x80 gives
			// 128, not -128.
			int status = api.getUnsignedByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_STATUS);
			logger.debug("Retrieved status value {}", status);	
			return status;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public boolean isOnBlackMark() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property onBlackMark");
			// Only a raw value of exactly 1 counts as true; 0, 2 or any other value yields false.
			boolean isOnBlackMark = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_BLACKMARK) == 1;
			logger.debug("Retrieved onBlackMark value {}", isOnBlackMark);	
			return isOnBlackMark;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public boolean isInErrorState() throws ApiPrinterException
	{
        logger.info("Retrieving the value of printer property inErrorState");
	    // Any nonzero status, for example 4, counts as an error state; a failed read propagates
	    // from getStatus as ApiPrinterException.
	    boolean isInErrorState = getStatus() != 0;
	    logger.debug("Retrieved inErrorState value {}", isInErrorState);	
		return isInErrorState;
	}

    @Override
	public String getModelVersion() throws ApiPrinterException
	{
        logger.info("Retrieving the value of printer property modelVersion");
	    logger.debug("Retrieved modelVersion value {}", modelVersion);	
		return modelVersion;
	}

    @Override
	public int getContrast() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property contrast");
		    // Returns the raw byte parameter widened to int, with no range mapping.
		    int contrast = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_CONTRAST);
            logger.debug("Retrieved contrast value {}", contrast);
            return contrast;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void setContrast(byte contrast) throws ApiPrinterException
	{
		try
		{
	        logger.info("Sending request to set the value of printer property contrast");
			// Writes the byte as given, with no validation of its range.
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_CONTRAST, contrast);
	        logger.debug("Sent request to set contrast to value {}", contrast);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public int getSupplyPosition() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property supplyPosition");
		    int supplyPosition = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_SUPPLYPOSITION);
            logger.debug("Retrieved supplyPosition value {}", supplyPosition);
            return supplyPosition;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void setSupplyPosition(byte supplyPosition) throws ApiPrinterException
	{
		try
		{
	        logger.info("Sending request to set the value of printer property supplyPosition");
			api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_SUPPLYPOSITION, supplyPosition);
	        logger.debug("Sent request to set supplyPosition to value {}", supplyPosition);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public SupplyType getSupplyType() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property supplyType");
		    // The raw byte read from the device is converted to an enum constant by
		    // SupplyType.getSupplyType.
		    SupplyType supplyType = SupplyType.getSupplyType(api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_SUPPLYTYPE));
            logger.debug("Retrieved supplyType value {}", supplyType);
            return supplyType;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void setSupplyType(SupplyType supplyType) throws ApiPrinterException
	{
		try
		{
		    logger.info("Sending request to set the value of printer property supplyType");
            // The narrowing cast keeps only the low 8 bits of getValue(); a value of 300 would be
            // sent as 44.
            api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_SUPPLYTYPE, (byte) supplyType.getValue());
            logger.debug("Sent request to set supplyType to value {}", supplyType);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public EnergyType getEnergyType() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property energyType");
		    // Same conversion pattern as getSupplyType, using EnergyType.getEnergyType for the raw
		    // energy byte.
		    EnergyType energyType = EnergyType.getEnergyType(api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_ENERGY));
            logger.debug("Retrieved energyType value {}", energyType);
            return energyType;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}
    
    @Override
	public void setEnergyType(EnergyType energyType) throws ApiPrinterException
	{
		try
		{
		    logger.info("Sending request to set the value of printer property energyType");
            // The enum value is narrowed to a byte the same way as in setSupplyType.
            api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_ENERGY, (byte) energyType.getValue());
            logger.debug("Sent request to set energyType to value {}", energyType);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public boolean isOnLineMode() throws ApiPrinterException
	{
		try
		{
	        logger.info("Retrieving the value of printer property onLineMode");
		    // Same rule as isOnBlackMark: only exactly 1 means line mode is on.
		    boolean isOnLineMode = api.getByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_NONINDEXLINEMODE) == 1;
            logger.debug("Retrieved onLineMode value {}", isOnLineMode);
            return isOnLineMode;
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void setIsOnLineMode(boolean onLineMode) throws ApiPrinterException
	{
		try
		{
		    logger.info("Sending request to set the value of printer property onLineMode");
            // Encodes the flag as 1 or 0, matching the read side, which treats only 1 as true.
            api.setByteParameter(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_NONINDEXLINEMODE, onLineMode ? (byte)1 : (byte)0);
            logger.debug("Sent request to set onLineMode to value {}", onLineMode);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void abortAllJobs() throws ApiPrinterException
	{
		try
		{
	        logger.info("Sending command abortAllJobs to printer entity");
			// Each command sends a zero byte argument; the commands differ only in the command
			// constant.
			api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_ABORTPRINTJOBS, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void abortError() throws ApiPrinterException
	{
		try
		{
			logger.info("Sending command abortError to printer entity");
			api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_ABORTERROR, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}	
	}

    @Override
	public void clearError() throws ApiPrinterException
	{
		try
		{
			logger.info("Sending command clearError to printer entity");
			api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_CLEARERROR, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void feedLabel() throws ApiPrinterException
	{
		try
		{
			logger.info("Sending command feedLabel to printer entity");
			api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_FEED, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void goToBlack() throws ApiPrinterException
	{
		try
		{
	        logger.info("Sending command goToBlack to printer entity");
		    api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_INDEXTOBLACK, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void resync() throws ApiPrinterException
	{
		try
		{
		    logger.info("Sending command resync to printer entity");
            api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_RESYNC, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void calibrateBlackMark() throws ApiPrinterException
	{
		try
		{
		    logger.info("Sending command calibrateBlackMark to printer entity");
            api.sendSimpleCommand(CommandCategory.Printer, CompanionAPIConstants.PRT_COM_CALIBRATEBLACKMARK, (byte)0);
		}
		catch (ApiConfigurationException e)
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
	}

    @Override
	public void print(String templateName, int copiesCount, byte[][] templateArgs) throws ApiPrinterException
	{
		logger.info("Sending print request with alias {} and quantity {} to the printer", templateName, copiesCount);
		// templateArgs must not be null because its length is read before the adapter is called;
		// every argument is logged at info level.
		for (int i = 0; i < templateArgs.length; i++)
		{
			// The String constructor decodes the bytes with the platform default charset, for log
			// output only; the raw bytes go to the adapter unchanged.
			logger.info("Print parameter number {} is {} represented as String", i, new String(templateArgs[i]));
			logger.info("Print parameter number {} is {} represented as Byte Array", i, Arrays.toString(templateArgs[i]));
		}
		
		try 
		{
			api.print(templateName, copiesCount, templateArgs);
		} 
		catch (ApiConfigurationException e) 
		{
			throw new ApiPrinterException(e, e.getErrorCode());
		}
		
	}

    @Override
	public void addPrinterErrorListener(IErrorListener callback) throws ApiPrinterException
	{
		// A new wrapper is made on every call, so adding the same IErrorListener twice stores two
		// equal entries, and each removal takes out only one of them.
		addListenerPrinterError(new ListenerWrapper(callback));
	}

    @Override
	public void removePrinterErrorListener(IErrorListener callback) throws ApiPrinterException
	{
		removeListenerPrinterError(new ListenerWrapper(callback));
	}

    @Override
    public void addListenerPrinterError(IListenerError callback) throws ApiPrinterException
    {
        logger.debug("addListenerPrinterError method invoked, callback is {} ", callback);
        // A null listener is ignored without error, so it never triggers callback registration.
        if (callback == null)
            return;

        // Registration happens before the listener is stored, so if registerCallback fails the
        // list stays empty and a later add tries to register again.
        if (errorCallbackList.isEmpty())
        {
            try
            {
                logger.info("Registering instance of printer as a listener to error callbacks");
                api.registerCallback(errorCallback, CompanionAPIConstants.CB_PRINT_ERROR);
            }
            catch (ApiConfigurationException e)
            {
                throw new ApiPrinterException(e, e.getErrorCode());
            }
        }

        errorCallbackList.add(callback);
    }

    @Override
    public void removeListenerPrinterError(IListenerError callback) throws ApiPrinterException
    {
        logger.debug("removeListenerPrinterError method invoked, callback is {} ", callback);
        // Returning early on an empty list avoids deregistering a callback that was never
        // registered.
        if (errorCallbackList.isEmpty())
            return;

        logger.info("Removing listener from printer error notifications");
        // Removes the first entry equal to the argument; if none matches and other listeners
        // remain, the callback stays registered.
        errorCallbackList.remove(callback);
        if (errorCallbackList.isEmpty())
        {
            try
            {
                logger.info("Deregistering instance of printer as a listener to error callbacks");
                // Runs only when the last listener has been removed; if deregistration throws, the
                // list is already empty, and the next add registers the callback again.
                api.deregisterCallback(errorCallback);
            }
            catch (ApiConfigurationException e)
            {
                throw new ApiPrinterException(e, e.getErrorCode());
            }
        }
    }

    @Override
    public void loadSettings() throws ApiConfigurationException
    {
        logger.info("Retrieving values of all storeable properties of base printer entity");
    	// Each entry names a settable printer parameter with a size of one byte; status and the
    	// black-mark flag are not part of the stored set.
    	OffsetSizeKeeper[] deviceParameters = new OffsetSizeKeeper[] 
        {
		    new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_SUPPLYTYPE, 1),
		    new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_SUPPLYPOSITION, 1),
		    new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_CONTRAST, 1),
		    new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_ENERGY, 1),
		    new OffsetSizeKeeper(CompanionAPIConstants.PRT_SET_NONINDEXLINEMODE, 1),
    	};    	
    	// Failures are passed on as ApiConfigurationException rather than wrapped as
    	// ApiPrinterException.
    	api.loadParametersFromDevice(CommandCategory.Printer, deviceParameters);
    }

    @Override
    public void unloadSettings() 
    {
        logger.info("Unloading stored parameter values for the instance of printer entity");
        // Erases the adapter's stored parameter values for the Printer category.
        api.eraseDeviceParameters(CommandCategory.Printer);
    }

    @Override
    public void beginSetSession()
    {
        logger.info("Starting set session before sending set parameter request to the printer");
        // Opens the adapter's set session for the Printer category; it pairs with endSetSession,
        // which closes the same category's session.
        api.beginSetSession(CommandCategory.Printer);
    }
    
    @Override
    public void endSetSession() throws ApiConfigurationException
    {
        logger.info("Ending set session and sending set parameter request to the printer");
        // Failures from closing the session are passed on as ApiConfigurationException.
        api.endSetSession(CommandCategory.Printer);
    }

}
