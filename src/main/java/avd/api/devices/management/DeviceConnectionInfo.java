/*
 * Holds the serial, address, connection type and API adapter that describe one device to connect
 * to, as a plain mutable bean. DeviceManager uses the address as its cache key and as the target
 * of the new Connection. It also passes the type to that connection and the serial to the created
 * device as its name.
 */
package avd.api.devices.management;

import avd.api.core.ConnectionType;
import avd.api.core.imports.Api6140Imports;
import avd.api.core.imports.IApiAdapter;

/**
 * Entity containing information needed to connect to a Device. 
 */
public class DeviceConnectionInfo {
	private String serial;
	private String address;
	private ConnectionType type;
	/**
	 * The three-argument constructor fills this with a new Api6140Imports; the four-argument one
	 * stores whatever adapter is passed, including null, without checks.
	 */
	private IApiAdapter api;
	
	
	/**
	 * Initialize new instance of {@link DeviceConnectionInfo} entity with provided connection type and device address.
	 * @param deviceSerial device serial number
	 * @param deviceAddress device address
	 * @param connectionType connection type
	 */
	public DeviceConnectionInfo(String deviceSerial, String deviceAddress, ConnectionType connectionType) {
		serial = deviceSerial;
		address = deviceAddress;
		type = connectionType;
		api = new Api6140Imports();
	}
	
	/**
	 * Initialize new instance of {@link DeviceConnectionInfo} entity with provided connection type, device address
	 * and api adapter.
	 * @param deviceSerial device serial number
	 * @param deviceAddress device address
	 * @param connectionType connection type
	 * @param apiAdapter api adapter
	 */
	public DeviceConnectionInfo(String deviceSerial, String deviceAddress, ConnectionType connectionType, IApiAdapter apiAdapter) {
		this.serial = deviceSerial;
		this.address = deviceAddress;
		this.type = connectionType;
		this.api = apiAdapter;
	}
	
	

	/**
	 * Get address of the device.
	 * @return device address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * Set device address.
	 * @param address address of the device
	 */
	public void setAddress(String address) {
		// DeviceManager keys both of its caches by this value, so changing it on an info object
		// already used makes the next createDevice treat the device as a new one.
		this.address = address;
	}
	/**
	 * Get connection type.
	 * @return connection type
	 */
	public ConnectionType getType() {
		return type;
	}
	/**
	 * Set connection type.
	 * @param type connection type
	 */
	public void setType(ConnectionType type) {
		this.type = type;
	}
	public IApiAdapter getApi() {
		return api;
	}
	public void setApi(IApiAdapter api) {
		this.api = api;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	
	
}
