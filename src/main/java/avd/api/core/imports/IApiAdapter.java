/*
 * Defines the operations a device adapter offers to the rest of the API: opening and closing a
 * connection, raw and simple commands, printing and sounds, resource storage by media type and
 * alias, event callbacks, and typed parameter reads and writes addressed by category and offset.
 * Failures are reported as ApiConfigurationException.
 */
package avd.api.core.imports;

import avd.api.core.ConnectionType;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.sdk.CompanionAPI.CDCallback;

public interface IApiAdapter {
	void connectToDevice(int type, String address) throws ApiConfigurationException;
	void disconnectFromDevice() throws ApiConfigurationException;
	void sendSimpleCommand(CommandCategory commandCategory, int command, byte value) throws ApiConfigurationException;
	void initializeResourcePath(String resourcePath) throws ApiConfigurationException;
	void saveResourceInApi(ResourceMediaType type, String alias, String path) throws ApiConfigurationException;
	void checkResourceInApi(ResourceMediaType type, String alias) throws ApiConfigurationException;
	void removeResourceFromApi(ResourceMediaType type, String alias) throws ApiConfigurationException;
	String[] getResourceList(ResourceMediaType type) throws ApiConfigurationException;
	/**
	 * Values are identified by category and offset. Each setter fixes the width of the value it
	 * writes.
	 */
	void setByteParameter(CommandCategory parameterCategory, int parameterOffset, byte value) throws ApiConfigurationException;
	void setShortParameter(CommandCategory parameterCategory, int parameterOffset, short value) throws ApiConfigurationException;
	void setIntParameter(CommandCategory parameterCategory, int parameterOffset, int value) throws ApiConfigurationException;
	int getByteParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException;
	int getUnsignedByteParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException;
	int getUnsignedShortParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException;
	String getStringParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException;
	void registerCallback(CDCallback callback, int nEvent) throws ApiConfigurationException;
	void deregisterCallback(CDCallback callback) throws ApiConfigurationException;
	
	/**
	 * Reads the listed offsets, each with its declared byte size, so later parameter getters can
	 * answer from a cache.
	 */
	void loadParametersFromDevice(CommandCategory commandType, OffsetSizeKeeper[] parameters) throws ApiConfigurationException;
	void eraseDeviceParameters(CommandCategory category);
	void eraseDeviceParameters();
	/**
	 * Closes the session opened by beginSetSession for the same category and sends the writes
	 * buffered since then.
	 */
	void endSetSession(CommandCategory commandType) throws ApiConfigurationException;
	void beginSetSession(CommandCategory commandType);

	DeviceEntry[] discoverDevices(ConnectionType typeOfConnection, int elementCount, int timeout);
	String getCdilVersion();
	void sendRawData(byte[] data) throws ApiConfigurationException;
	void print(String alias, int quantity, byte[][] args) throws ApiConfigurationException;
	String getErrorText(int errorCode) throws ApiConfigurationException;
	void playSound(String soundAlias, int playCount) throws ApiConfigurationException;
}
