/*
 * Represents one companion device reached through the connection's IApiAdapter. The constructor
 * builds the printer and scanner parts and subscribes the device, printer and scanner to the
 * connection. Property reads and writes go to the adapter under CommandCategory.Device, and each
 * ApiConfigurationException is rethrown as ApiDeviceException with the same error code. Two native
 * callbacks fan out error and button events to listener lists. A callback is registered with the
 * adapter when its list goes from empty to non-empty, deregistered when it becomes empty again,
 * and registered again on connection for any list that still has listeners.
 */
package avd.api.core.baseimplementation;

import avd.api.core.Connection;
import avd.api.core.IConnection;
import avd.api.core.IDevice;
import avd.api.core.IErrorListener;
import avd.api.core.IListenerError;
import avd.api.core.IListenerTriggerPress;
import avd.api.core.IPrinter;
import avd.api.core.IScanner;
import avd.api.core.ITriggerPressListener;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiDeviceException;
import avd.api.core.imports.ButtonState;
import avd.api.core.imports.ButtonType;
import avd.api.core.imports.CommandCategory;
import avd.api.core.imports.FeedButtonMode;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.OffsetSizeKeeper;
import avd.api.core.imports.TriggerMode;
import avd.sdk.CompanionAPI;
import avd.sdk.CompanionAPIConstants;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDevice implements IDevice {

	/**
	 * The logger is looked up by a fixed name rather than by this class, so subclasses log under
	 * the same name.
	 */
	private static Logger logger = LoggerFactory.getLogger("ApiLogBaseDevice");

	protected String serial;
	/**
	 * Taken from the connection in the constructor; every property call below goes through it.
	 */
	protected IApiAdapter api;
	/**
	 * Never null after construction, because the constructor falls back to BasePrinter when
	 * reflection fails.
	 */
	protected IPrinter printer;
	protected IScanner scanner;
	protected IConnection connection;

	/**
	 * A copy-on-write list lets the native callback iterate while other threads add or remove
	 * listeners, without a ConcurrentModificationException; each dispatch sees a snapshot.
	 */
	private CopyOnWriteArrayList<IListenerError> errorCallbackList;
	/**
	 * One native callback object serves all error listeners; it is registered with the adapter
	 * only while errorCallbackList is non-empty.
	 */
	private CompanionAPI.CDCallback errorCallback;

	/**
	 * Holds trigger listeners under the same copy-on-write and snapshot rules as
	 * errorCallbackList.
	 */
	private CopyOnWriteArrayList<IListenerTriggerPress> triggerPressCallbackList;
	/**
	 * One native callback object serves all button listeners; it is registered only while
	 * triggerPressCallbackList is non-empty.
	 */
	private CompanionAPI.CDCallback triggerPressCallback;


	/***Internal wrappers for different listener types to account for pointer for initiating device***/

	private class ListenerWrapperError implements IListenerError {

		/**
		 * The plain listener being adapted; the wrapper lets it share errorCallbackList with
		 * device-aware listeners.
		 */
		private IErrorListener callback;

		public ListenerWrapperError(IErrorListener callback) {
			this.callback = callback;
		}

		@Override
		public void onErrorReceived(String errorText, int errorCode, IDevice device) {
			// The device argument is dropped, because a wrapper belongs to exactly one outer
			// device.
			callback.onErrorReceived(errorText, errorCode);
		}

		/**
		 * Equality has to be by value, because removeDeviceErrorListener builds a fresh wrapper
		 * and List.remove finds the stored one through equals. Example: add(l) then remove(l)
		 * matches when both wrappers hold the same device and l equals l.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((callback == null) ? 0 : callback.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ListenerWrapperError other = (ListenerWrapperError) obj;
			// Wrappers around the same listener on two different devices are not equal, so
			// removing from one device leaves the other untouched.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			// A null callback is equal only to another null callback.
			if (callback == null) {
				if (other.callback != null)
					return false;
			} else if (!callback.equals(other.callback))
				return false;
			return true;
		}

		private BaseDevice getOuterType() {
			return BaseDevice.this;
		}

	}

	/**
	 * The trigger counterpart of ListenerWrapperError, with the same value equality so removal by
	 * a fresh wrapper works.
	 */
	private class ListenerWrapperTriggerPress implements IListenerTriggerPress {

		private ITriggerPressListener callback;

		public ListenerWrapperTriggerPress(ITriggerPressListener callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onTriggerPressReceived(ButtonType buttonType, ButtonState buttonState, IDevice deviceIn) {
			// The device argument is dropped here too, since the wrapper belongs to this device.
			callback.onTriggerPressReceived(buttonType, buttonState);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((callback == null) ? 0 : callback.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ListenerWrapperTriggerPress other = (ListenerWrapperTriggerPress) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (callback == null) {
				if (other.callback != null)
					return false;
			} else if (!callback.equals(other.callback))
				return false;
			return true;
		}

		private BaseDevice getOuterType() {
			return BaseDevice.this;
		}

	}

	/*** Ctor and other methods related with connection, initialization and settings management ***/

	public BaseDevice(IConnection connection, Class<?> printerClass, Class<?> scannerClass, String serial) {

		// The adapter is read first, because the printer and scanner constructors receive this
		// half-built device and may reach the adapter through it.
		this.api = connection.getApi();
		this.connection = connection;
		// Only an exact Connection is told its parent; a subclass of Connection fails this class
		// check and is not told.
		if (this.connection.getClass() == Connection.class) {
			((Connection)this.connection).setParentDevice(this);
		}
		this.serial = serial;

		logger.info("Initializing the instance of device entity with provided connection entity, name of printer class and name of scanner class.");

		try {
			// Looks for a constructor taking exactly BaseDevice. Any exception falls back to
			// BasePrinter: a null class, no such constructor, an inaccessible constructor, an
			// exception thrown inside it, or a type that is not an IPrinter.
			this.printer = (IPrinter) printerClass.getDeclaredConstructor(BaseDevice.class).newInstance(this);
		} catch (Exception ex) {
			this.printer = new BasePrinter(this);
		}


		try {
			// Same reflective construction with fallback as for the printer, here yielding
			// BaseScanner.
			this.scanner = (IScanner) scannerClass.getDeclaredConstructor(BaseDevice.class).newInstance(this);
		} catch (Exception ex) {
			this.scanner = new BaseScanner(this);
		}


		// The anonymous callback below reads the adapter through this final local.
		final IApiAdapter localApi = this.api;//used in the callbacks below
		logger.debug("Initializing an instance with api {}, connection {}, printer class {} and scanner class {}",
				api, this.connection, this.printer, this.scanner);

		this.errorCallbackList = new CopyOnWriteArrayList<IListenerError>();

		this.errorCallback = new CompanionAPI.CDCallback() {
			@Override
			public void NotifyCallback(Object returnData) {
				logger.info("Device error callback has been raised and caught by the device entity");

				// The cast relies on errorCallback being registered only under CB_SYSTEM_ERROR, as
				// every registration in this class does.
				CompanionAPI.CDCallbackErrorData errorData = (CompanionAPI.CDCallbackErrorData) returnData;
				logger.debug("Device error callback informs of error {} for device {}", errorData.nError, BaseDevice.this);

				String errorText;

				// If the error text cannot be fetched, a fixed message is used, so listeners are
				// still told the code.
				try {
					errorText = localApi.getErrorText(errorData.nError);
				} catch (ApiConfigurationException e) {
					errorText = "Failed to retrieve error description.";
				}

				logger.debug("String text for connection error is {}", errorText);

				// Iterates a snapshot: a listener added during this dispatch is first notified on
				// the next error.
				for (IListenerError callback : errorCallbackList) {
					callback.onErrorReceived(errorText, errorData.nError, BaseDevice.this);
				}

			}
		};

		this.triggerPressCallbackList = new CopyOnWriteArrayList<IListenerTriggerPress>();

		this.triggerPressCallback = new CompanionAPI.CDCallback() {
			@Override
			public void NotifyCallback(Object returnData) {

				logger.info("Device trigger or button press callback has been raised and caught by the device entity");

				CompanionAPI.CDCallbackButtonData buttonData = (CompanionAPI.CDCallbackButtonData) returnData;
				// Offset 0 means Trigger and any other offset means FeedButton; for example,
				// offset 1 gives FeedButton.
				ButtonType buttonType = buttonData.nButtonOffset == 0 ? ButtonType.Trigger : ButtonType.FeedButton;
				// Only state 1 counts as Pressed; 0 or any other value gives Released.
				ButtonState buttonState = buttonData.bButtonState == 1 ? ButtonState.Pressed: ButtonState.Released;

				logger.debug("Callback reports button state {} for button type {} for device {}", buttonState, buttonType, BaseDevice.this);

				for (IListenerTriggerPress callback : triggerPressCallbackList) {
					callback.onTriggerPressReceived(buttonType, buttonState, BaseDevice.this);
				}

			}
		};

		//event handler subscription
		this.connection.addConnectionListener(this);
		// The printer and scanner are subscribed after the device, each as its own connection
		// listener.
		this.connection.addConnectionListener(this.printer);
		this.connection.addConnectionListener(scanner);

	}

	@Override
	public void onConnectionEstablished() {

		// Lists that still hold listeners get their native callback registered again here.
		if (!this.triggerPressCallbackList.isEmpty()) {
			try {
				logger.info("Registering instance of device as a listener to trigger press callbacks");
				this.api.registerCallback(this.triggerPressCallback, CompanionAPIConstants.CB_BUTTON_DATA);
			} catch (ApiConfigurationException e) {
				//registration failures are ignored here
			}
		}

		// Registration failures are swallowed, so a failure on the button callback does not stop
		// the error callback from registering and does not reach the connection code.
		if (!this.errorCallbackList.isEmpty()) {
			try {
				logger.info("Registering instance of device as a listener to error callbacks");
				this.api.registerCallback(this.errorCallback, CompanionAPIConstants.CB_SYSTEM_ERROR);
			} catch (ApiConfigurationException e) {
				//registration failures are ignored here
			}
		}

	}

	@Override
	public void resetConfiguration() throws ApiDeviceException {

		try {
			logger.info("Sending command resetConfiguration to device entity");
			// After the reset, all cached values are erased and the device values are reloaded, so the
			// caches match the device again.
			this.api.sendSimpleCommand(CommandCategory.Device, CompanionAPIConstants.SYS_COM_DEFAULT, (byte) 0);

			// If the reset command throws, this is skipped and the caches keep their old values.
			this.unloadAllSettings();
			this.loadSettings();

		} catch (ApiConfigurationException e) {
			// The adapter's error code is kept, so callers see the same code through
			// ApiDeviceException.
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public void loadSettings() throws ApiConfigurationException {

		logger.info("Retrieving values of all storeable properties of device entity");

		// Each entry pairs a parameter offset with a byte size: 1 for byte-valued settings and 128
		// for string settings. Status, battery level and battery voltage are not in this preload.
		OffsetSizeKeeper[] deviceParameters =
				{
						new OffsetSizeKeeper(CompanionAPIConstants.SYS_SET_TRIGGERMODE, 1), //TriggerMode
						new OffsetSizeKeeper(CompanionAPIConstants.SYS_SET_FEEDKEYMESSAGES, 1), //FeedButtonMode
						new OffsetSizeKeeper(CompanionAPIConstants.SYS_SET_VOLUME, 1), //SoundVolume
						new OffsetSizeKeeper(CompanionAPIConstants.SYS_SET_DEVICECOMPONENTS, 128), //components
						new OffsetSizeKeeper(CompanionAPIConstants.SYS_SET_DEVICETYPE, 128), //modelName
						new OffsetSizeKeeper(CompanionAPIConstants.SYS_SET_VERSIONSTRING, 128)  //modelVersion
				};
		this.api.loadParametersFromDevice(CommandCategory.Device, deviceParameters);

	}

	@Override
	public void unloadAllSettings() {

		logger.info("Unloading all stored parameter values for the instance of device and its components");
		// Called with no category, whereas unloadSettings passes CommandCategory.Device only;
		// resetConfiguration uses this wider form.
		this.api.eraseDeviceParameters();

	}

	@Override
	public void unloadSettings() {

		logger.info("Unloading stored parameter values for the instance of device entity");
		this.api.eraseDeviceParameters(CommandCategory.Device);

	}

	@Override
	public void beginSetSession() {
		logger.info("Starting set session before sending set parameter request to the device");
		// Device-category set calls made after this are grouped in the adapter until
		// endSetSession.
		this.api.beginSetSession(CommandCategory.Device);
	}

	@Override
	public void endSetSession() throws ApiConfigurationException {
		logger.info("Ending set session and sending set parameter request to the device");
		// Unlike the property setters, this lets ApiConfigurationException through unwrapped.
		this.api.endSetSession(CommandCategory.Device);
	}



	/*** Simple property access and interaction ***/

	@Override
	public FeedButtonMode getFeedButtonMode() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property feedButtonMode");
			// The raw byte is mapped to the enum through FeedButtonMode.getFeedButtonMode.
			final FeedButtonMode feedButtonMode = FeedButtonMode.getFeedButtonMode(this.api.getByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_FEEDKEYMESSAGES));
			logger.debug("Retrieved feedButtonMode value {}", feedButtonMode);
			return feedButtonMode;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public void setFeedButtonMode(FeedButtonMode feedButtonMode) throws ApiDeviceException {

		try {
			logger.info("Sending request to set the value of device property feedButtonMode");
			// The enum's int value is narrowed to a byte, so only its low 8 bits are sent.
			this.api.setByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_FEEDKEYMESSAGES, (byte) feedButtonMode.getValue());
			logger.debug("Sent request to set feedButtonMode to value {}", feedButtonMode);
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public int getStatus() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property status");
			// Read as an unsigned 16-bit value, so the result lies between 0 and 65535.
			final int status = this.api.getUnsignedShortParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_STATUS);
			logger.debug("Retrieved status value {}", status);
			return status;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public int getSoundVolume() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property soundVolume");
			final int soundVolume = this.api.getByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_VOLUME);
			logger.debug("Retrieved soundVolume value {}", soundVolume);
			return soundVolume;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public void setSoundVolume(int soundVolume) throws ApiDeviceException {

		try {
			logger.info("Sending request to set the value of device property soundVolume");
			// The cast keeps only the low 8 bits; for example, 300 is sent as 44 (300 - 256).
			this.api.setByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_VOLUME, (byte) soundVolume);
			logger.debug("Sent request to set soundVolume to value {}", soundVolume);
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public void playSound(String soundAlias, int playCount) throws ApiDeviceException {

		try {
			logger.info("Playing the sound on the device");
			// The alias and count are passed through unchanged; no range check is done here.
			this.api.playSound(soundAlias, playCount);
			logger.debug("Sent the command to play the sound {} {} times", soundAlias, playCount);
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public String getModelName() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property modelName");
			final String modelName = this.api.getStringParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_DEVICETYPE);
			logger.debug("Retrieved modelName value {}", modelName);
			return modelName;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public String getModelVersion() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property modelVersion");
			final String modelVersion = this.api.getStringParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_VERSIONSTRING);
			logger.debug("Retrieved modelVersion value {}", modelVersion);
			return modelVersion;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public String getCdilVersion() {

		logger.info("Retrieving the value of device property cdilVersion");
		// There is no try block because the adapter's getCdilVersion declares no checked
		// exception.
		final String cdilVersion = this.api.getCdilVersion();
		logger.debug("Retrieved cdilVersion value {}", cdilVersion);
		return cdilVersion;

	}

	@Override
	public String getComponents() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property components");
			final String components = this.api.getStringParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_DEVICECOMPONENTS);
			logger.debug("Retrieved components value {}", components);
			return components;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public int getBatteryLevel() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property batteryLevel");
			// Read as a single byte parameter and widened to int.
			final int batteryLevel = this.api.getByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_BATTERYPERCENT);
			logger.debug("Retrieved batteryLevel value {}", batteryLevel);
			return batteryLevel;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public int getBatteryVoltage() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property batteryVoltage");
			// Read as an unsigned 16-bit value, like status.
			final int batteryVoltage = this.api.getUnsignedShortParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_BATTERYVOLTAGE);
			logger.debug("Retrieved batteryVoltage value {}", batteryVoltage);
			return batteryVoltage;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public TriggerMode getTriggerMode() throws ApiDeviceException {

		try {
			logger.info("Retrieving the value of device property triggerMode");
			// The raw byte is mapped through TriggerMode.getTriggerMode.
			final TriggerMode triggerMode = TriggerMode.getTriggerMode(this.api.getByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_TRIGGERMODE));
			logger.debug("Retrieved triggerMode value {}", triggerMode);
			return triggerMode;
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	@Override
	public void setTriggerMode(TriggerMode triggerMode) throws ApiDeviceException {

		try {
			logger.info("Sending request to set the value of device property triggerMode");
			// Narrowed to a byte as in setFeedButtonMode.
			this.api.setByteParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_TRIGGERMODE, (byte) triggerMode.getValue());
			logger.debug("Sent request to set triggerMode to value {}", triggerMode);
		} catch (ApiConfigurationException e) {
			throw new ApiDeviceException(e, e.getErrorCode());
		}

	}

	/** Callback and event management **/

	@Override
	public void addTriggerPressListener(ITriggerPressListener callback) throws ApiDeviceException {

		// Wrapping puts the plain listener in the same list as device-aware ones; it goes through
		// the same null check and registration path.
		addListenerTriggerPress(new ListenerWrapperTriggerPress(callback));

	}

	@Override
	public void removeTriggerPressListener(ITriggerPressListener callback) throws ApiDeviceException {

		// The fresh wrapper equals the stored one when both hold the same listener on this device.
		removeListenerTriggerPress(new ListenerWrapperTriggerPress(callback));

	}

	@Override
	public void addListenerTriggerPress(IListenerTriggerPress callback) throws ApiDeviceException {

		logger.debug("addListenerTriggerPress method invoked, callback is {} ", callback);

		// A null listener is ignored silently, so the list never holds null.
		if (callback == null) {
			return;
		}

		logger.info("Adding listener to device trigger press notifications");

		// Registers the native callback only when the list goes from empty to non-empty. If
		// registration throws, the listener is not added and the list stays empty.
		if (this.triggerPressCallbackList.isEmpty()) {

			try {
				logger.info("Registering instance of device as a listener to trigger press callbacks");
				this.api.registerCallback(this.triggerPressCallback, CompanionAPIConstants.CB_BUTTON_DATA);
			} catch (ApiConfigurationException e) {
				throw new ApiDeviceException(e, e.getErrorCode());
			}

		}

		// Duplicates are allowed: a listener added twice is notified twice, and each removal takes
		// out one occurrence.
		this.triggerPressCallbackList.add(callback);

	}

	@Override
	public void removeListenerTriggerPress(IListenerTriggerPress callback) throws ApiDeviceException {

		logger.debug("removeListenerTriggerPress method invoked, callback is {} ", callback);

		// Returning early on an empty list avoids deregistering a callback that was never
		// registered.
		if (this.triggerPressCallbackList.isEmpty()) {
			return;
		}

		logger.info("Removing listener from device trigger press notifications");

		// Removes the first equal element. An unknown listener leaves the list unchanged, so a
		// non-empty list does not deregister.
		this.triggerPressCallbackList.remove(callback);

		// Deregisters when the last listener leaves. If deregistration throws, the list is already
		// empty and the exception still reaches the caller.
		if (this.triggerPressCallbackList.isEmpty()) {

			try {
				logger.info("Deregistering instance of device as a listener to trigger press callbacks");
				this.api.deregisterCallback(this.triggerPressCallback);
			} catch (ApiConfigurationException e) {
				throw new ApiDeviceException(e, e.getErrorCode());
			}

		}

	}

	@Override
	public void addDeviceErrorListener(IErrorListener callback) throws ApiDeviceException {

		// Goes through the same null check and first-listener registration as device-aware
		// listeners.
		addListenerDeviceError(new ListenerWrapperError(callback));

	}

	@Override
	public void removeDeviceErrorListener(IErrorListener callback) throws ApiDeviceException {

		// Removal works because ListenerWrapperError compares by device and wrapped listener.
		removeListenerDeviceError(new ListenerWrapperError(callback));

	}

	@Override
	public void addListenerDeviceError(IListenerError callback) throws ApiDeviceException {

		logger.debug("addListenerDeviceError method invoked, callback is {} ", callback);

		// A null listener is ignored, as for trigger listeners.
		if (callback == null) {
			return;
		}

		// Registers the native error callback only for the first listener; on failure the listener
		// is not added.
		if (this.errorCallbackList.isEmpty()) {

			try {
				logger.info("Registering instance of device as a listener to error callbacks");
				this.api.registerCallback(this.errorCallback, CompanionAPIConstants.CB_SYSTEM_ERROR);
			} catch (ApiConfigurationException e) {
				throw new ApiDeviceException(e, e.getErrorCode());
			}

		}

		// Duplicates are kept, so the same listener is notified once for each time it was added.
		this.errorCallbackList.add(callback);

	}

	@Override
	public void removeListenerDeviceError(IListenerError callback) throws ApiDeviceException {

		logger.debug("removeListenerDeviceError method invoked, callback is {} ", callback);

		// An empty list means nothing is registered, so there is nothing to deregister.
		if (this.errorCallbackList.isEmpty()) {
			return;
		}

		logger.info("Removing listener from device error notifications");

		this.errorCallbackList.remove(callback);

		// The native error callback is deregistered once the list becomes empty; a failure here
		// propagates with the list already empty.
		if (this.errorCallbackList.isEmpty()) {

			try {
				logger.info("Deregistering instance of device as a listener to error callbacks");
				this.api.deregisterCallback(this.errorCallback);
			} catch (ApiConfigurationException e) {
				throw new ApiDeviceException(e, e.getErrorCode());
			}

		}

	}


	/*** Property getters ***/

	@Override
	public String getSerial() {
		// Returns the serial exactly as given to the constructor.
		return this.serial;
	}

	@Override
	public IApiAdapter getApi() {
		return this.api;
	}

	@Override
	public IPrinter getPrinter() {
		// Either the reflectively built printer or the BasePrinter fallback.
		return this.printer;
	}

	@Override
	public IScanner getScanner()
	{
		// Either the reflectively built scanner or the BaseScanner fallback.
		return this.scanner;
	}

	@Override
	public IConnection getConnection() {
		return this.connection;
	}

}
