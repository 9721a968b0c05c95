/*
 * Creates device objects and caches them by address. createDevice opens a Connection and reads a
 * component string from the device. From the model tokens in that string it picks the device,
 * printer and scanner classes, then builds the device reflectively. Two HashMaps keyed by address
 * hold the shared state: one caches component strings, the other holds created devices so they can
 * be reused and reconnected. removeDevice disconnects a device and drops it from the second map.
 */
package avd.api.devices.management;

import android.util.Log;

import avd.api.core.Connection;
import avd.api.core.ConnectionState;
import avd.api.core.ConnectionType;
import avd.api.core.IConnection;
import avd.api.core.IDevice;
import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.exceptions.ApiCommunicationException;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.exceptions.ApiDeviceManagerException;
import avd.api.core.imports.CommandCategory;
import avd.sdk.CompanionAPIConstants;
import avd.sdk.CompanionAPIErrors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides method for creating device of supported model.
 * To get specific features, please cast device returned for the creation to specific type of supported device.
 */
public class DeviceManager implements IDeviceManager {
	private static Logger logger = LoggerFactory.getLogger("ApiLogDeviceManager");
	private final static String LOG_TAG = DeviceManager.class.getSimpleName();
	
	
	/**
	 * The parameter read runs only once per address; entries are never removed here, so a cached
	 * string outlives removeDevice.
	 */
	private Map<String, String> addressToComponents = new HashMap<>();
	
	private Map<String, IDevice> connectedDevices = new HashMap<>();
	
	/**
	 * Constructs device entity.
	 * If device is already created and its connection is closed, reconnects and returns the created instance.
	 * @param connectionInfo connection info for the device creation
	 * @return device entity of the specific type (should be cast to type of specific device) 
	 * @throws ApiDeviceManagerException if by some reason couldn't create device after connecting (can't retrieve component string or incorrect class type)
	 */
	@Override
	public IDevice createDevice(DeviceConnectionInfo connectionInfo) throws ApiDeviceManagerException {
		
		logger.info("Creating device for connectionType {} and address {} with serial {}", connectionInfo.getType(), connectionInfo.getAddress(), connectionInfo.getSerial());
		
		BaseDevice result = null;
		
		if(connectedDevices.containsKey(connectionInfo.getAddress())) {
			logger.info("Device already exists");
			result = (BaseDevice)connectedDevices.get(connectionInfo.getAddress());
			logger.debug("Device connection state is {}", result.getConnection().getState());
			// A Closed connection is reconnected; an Open one is returned as it is.
			if(result.getConnection().getState() == ConnectionState.Closed) {
				logger.info("Reconnecting to the existing device");
				try {
					result.getConnection().connect();
					return result;
				} catch (ApiCommunicationException e) {
					throw new ApiDeviceManagerException(e, e.getErrorCode());
				}
			}
			return result;
		}
		
		
		logger.info("Retrieving component string for the device entity to be created");
		
		// The connection is opened before the cache lookup, because an uncached component string
		// is read through this connection's API, and the new device is bound to it.
		IConnection connection = new Connection(connectionInfo.getAddress(), connectionInfo.getType(), connectionInfo.getApi());
		try {
			connection.connect();
		} catch (ApiCommunicationException e1) {
			throw new ApiDeviceManagerException(e1, e1.getErrorCode());
		}
		
		String componentCapabilities = addressToComponents.get(connectionInfo.getAddress());
		
		try {
			if(componentCapabilities == null) {
				componentCapabilities = connection.getApi().getStringParameter(CommandCategory.Device, CompanionAPIConstants.SYS_SET_DEVICECOMPONENTS);
				// The string is cached before the device is built, so it stays cached even if
				// instantiation below fails.
				addressToComponents.put(connectionInfo.getAddress(), componentCapabilities);
			}
			
			logger.info("Retrieved component string {}", componentCapabilities);

			Class<?> devType = null;
			Class<?> prType = null;
			Class<?> scType = null;
			
			// matches() must fit the whole string, and the greedy leading .* makes the group
			// capture the last M-plus-digits token. For "xM12y" it captures "M12"; with no such
			// token, an empty string goes to the mapping call. The PR and SC patterns work the
			// same way.
			Pattern mRegexp = Pattern.compile(".*(M\\d+).*");
			Matcher matcher = mRegexp.matcher(componentCapabilities);
			String deviceType = (matcher.matches() ? matcher.group(1) : "");
			devType = ModelMappingProvider.GetDeviceTypeFromString(deviceType);
			
			Pattern prRegexp = Pattern.compile(".*(PR\\d+).*");
			matcher = prRegexp.matcher(componentCapabilities);
			String printerType = (matcher.matches() ? matcher.group(1) : "");
			prType = ModelMappingProvider.GetPrinterTypeFromString(printerType);
			
			Pattern scRegexp = Pattern.compile(".*(SC\\d+).*");
			matcher = scRegexp.matcher(componentCapabilities);
			String scannerType = (matcher.matches() ? matcher.group(1) : "");
			scType = ModelMappingProvider.GetScannerTypeFromString(scannerType);
			
			// getClass() on any Class object yields Class.class, so this looks up (IConnection,
			// Class, Class, String), the shape CompanionDevice6140 declares. Reflection failures
			// go to the generic catch below.
			result = (BaseDevice)devType.getDeclaredConstructor(IConnection.class, prType.getClass(), scType.getClass(), String.class).newInstance(connection, prType, scType, connectionInfo.getSerial());

		
			connectedDevices.put(connectionInfo.getAddress(), result);
			
			
		} catch (ApiConfigurationException e) {
			// Keeps the adapter's error code. The connection opened above is closed before
			// rethrowing, and a failure while closing it is ignored.
			Log.e(LOG_TAG, String.format("Can't obtain component string from device %s. Error code is %d", connectionInfo.getAddress(), e.getErrorCode()), e);
			try {
				connection.disconnect();
			} catch (ApiCommunicationException e1) {
				// we don't care that we closed the connection
			}
			throw new ApiDeviceManagerException(e, e.getErrorCode());
		} catch (Exception e) {
			// Any other failure, such as a missing constructor or an exception thrown inside it,
			// is reported with CD_ERROR_INVALID_PARAMETER after the same cleanup.
			Log.e(LOG_TAG, String.format("Can't instantiate device with component string %s", componentCapabilities), e);
			try {
				connection.disconnect();
			} catch (ApiCommunicationException e1) {
				// we don't care that we closed the connection
			}
			throw new ApiDeviceManagerException(e, CompanionAPIErrors.CD_ERROR_INVALID_PARAMETER);
		} 
		
		return result;
		
	}
	
	/**
	 * Not implemented, always returns null.
	 * @param connectionType type of connection.
	 * @param timeoutInMilliseconds timeout for scanning.
	 * @return null
	 */
	@Override
	public List<DeviceConnectionInfo> getAvailableDevices(ConnectionType connectionType, int timeoutInMilliseconds) {
		return null;
	}


	/**
	 * Removes the device entity with provided address if it exists.
	 * Also closes the opened connection
	 * @param address address of device to be removed from manager
	 */
	@Override
	public void removeDevice(String address) {
		// Unknown addresses are ignored. Disconnect is attempted only on an Open connection, and
		// the entry is removed even if disconnecting throws.
		IDevice device = connectedDevices.get(address);
		if (device == null)
			return;
		
		if (device.getConnection().getState() == ConnectionState.Open) {
			try {
				device.getConnection().disconnect();
			} catch (ApiCommunicationException e) {
				// we don't care that we closed the connection
			}
		}
			
		connectedDevices.remove(address);
	}

}
