package avd.api.devices.management;

import avd.api.core.ConnectionType;
import avd.api.core.IDevice;
import avd.api.core.exceptions.ApiDeviceManagerException;

import java.util.List;

/**
 * Creates and keeps the devices an application works with.
 */
public interface IDeviceManager {
	/**
	 * Constructs the device for the given connection info, or reconnects and returns the one
	 * already created for its address.
	 */
	IDevice createDevice(DeviceConnectionInfo connectionInfo) throws ApiDeviceManagerException;

	/**
	 * Lists the devices that can be reached over the given connection type.
	 */
	List<DeviceConnectionInfo> getAvailableDevices(ConnectionType connectionType, int timeoutInMilliseconds);

	/**
	 * Closes the connection of the device with the given address and forgets it.
	 */
	void removeDevice(String address);
}
