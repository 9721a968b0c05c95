/*
 * Adapts the device SDK's CompanionAPI calls to IApiAdapter by turning each nonzero SDK error
 * code, or the numeric message of a CompanionAPIException, into an ApiConfigurationException.
 * Parameter reads and writes go through two per-instance maps keyed by category and offset: a
 * cache of values last read or written, and a buffer of writes held while a set session is open
 * for that category. Reads check the buffer first, then the cache, and only then query the device.
 * Writes outside a session go to the device at once, while endSetSession sends the buffered writes
 * for one category in a single call.
 */
package avd.api.core.imports;

import avd.api.core.ConnectionType;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.sdk.CompanionAPI;
import avd.sdk.CompanionAPIConstants;
import avd.sdk.CompanionAPI.CDCallback;
import avd.sdk.CompanionAPI.CDParameter;
import avd.sdk.CompanionAPI.CDResourceEntry;
import avd.sdk.CompanionAPIException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Api6140Imports implements IApiAdapter {
	/**
	 * Holds the handle returned by CompanionAPI.Connect and passed to every device call; it stays
	 * -1 until a connection succeeds.
	 */
	int deviceId = -1;
	/**
	 * Largest number of parameters requested in one GetParameter call by loadParametersFromDevice.
	 */
	private static final int GlobalLoadFactor = 30;

	/**
	 * Map key with value equality on category and offset, so a new instance built for a lookup
	 * finds entries stored under an earlier instance.
	 */
	private static class ParameterKey {
		public final CommandCategory category;
		public final int offset;
		public ParameterKey(CommandCategory category, int offset){
			this.category = category;
			this.offset = offset;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result;
			result = prime * result + category.getValue();
			result = prime * result + offset;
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
			ParameterKey other = (ParameterKey) obj;
			if (category != other.category)
				return false;
			if (offset != other.offset)
				return false;
			return true;
		}
		
	}
	// Parameters that are never cached and are always read from the device
	private static Set<ParameterKey> parametersToGetAlways;
	static{
		parametersToGetAlways = new HashSet<ParameterKey>();
		parametersToGetAlways.add(new ParameterKey(CommandCategory.Device, CompanionAPIConstants.SYS_SET_BATTERYPERCENT));
		parametersToGetAlways.add(new ParameterKey(CommandCategory.Device, CompanionAPIConstants.SYS_SET_BATTERYVOLTAGE));
		parametersToGetAlways.add(new ParameterKey(CommandCategory.Device, CompanionAPIConstants.SYS_SET_STATUS));
		parametersToGetAlways.add(new ParameterKey(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_BLACKMARK));
		parametersToGetAlways.add(new ParameterKey(CommandCategory.Printer, CompanionAPIConstants.PRT_SET_STATUS));
	}
	
	/**
	 * Cache of known device values. Entries are removed only by the erase methods or by a failed
	 * endSetSession.
	 */
	private Map<ParameterKey, byte[]> parametersToGet = new HashMap<ParameterKey, byte[]>();
	/**
	 * Writes buffered while their category's session is open. A later write to the same key
	 * replaces the earlier one.
	 */
	private Map<ParameterKey, byte[]> parametersToSet = new HashMap<ParameterKey, byte[]>();
	/**
	 * Categories whose setters currently buffer into parametersToSet rather than writing to the
	 * device.
	 */
	private Set<CommandCategory> sessionIsOn = new HashSet<CommandCategory>();
	
	
	@Override
	public void connectToDevice(int type, String address) throws ApiConfigurationException {
		try {
			deviceId = CompanionAPI.Connect(type, address);
		}
		catch (CompanionAPIException e) {
			// The SDK reports the error code as the exception message, so it is parsed back into
			// an int.
			throw new ApiConfigurationException(Integer.valueOf(e.getMessage()));
		}
	}

	@Override
	public void disconnectFromDevice() throws ApiConfigurationException {
		// The caches are cleared before Disconnect is called, so they end up empty even when the
		// disconnect fails.
		eraseDeviceParameters();
		int errorCode = CompanionAPI.Disconnect(deviceId);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}
	
	private void setSingleParameter(CommandCategory parameterCategory, int parameterOffset, byte[] bytesValue) throws ApiConfigurationException{
		CDParameter temp = new CDParameter();
		temp.nSetting = parameterOffset;
		// A one-byte value goes in bValue and a longer one in values, matching how endSetSession
		// builds its parameters.
		if(bytesValue.length == 1)
			temp.bValue = bytesValue[0];
		else
			temp.values = bytesValue;
		temp.nReturnLength = 0;
		temp.returnValues = null;
		CDParameter[] tempArray = { temp };
		int errorCode = CompanionAPI.SetParameter(deviceId, 1, parameterCategory.getValue(), tempArray);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
		// Every successful scanner write is followed by SCN_COM_CONFIGCOMPLETE with value 0, the same step
		// endSetSession takes after a batch.
		if(parameterCategory == CommandCategory.Scanner){
			sendSimpleCommand(CommandCategory.Scanner, CompanionAPIConstants.SCN_COM_CONFIGCOMPLETE, (byte)0);
		}
		// The cache is updated only after the device accepted the write, so a failed write leaves
		// the old cached value.
		ParameterKey parameterKey = new ParameterKey(parameterCategory, parameterOffset);
		if(!parametersToGetAlways.contains(parameterKey)){
			parametersToGet.put(parameterKey, bytesValue);
		}
	}
	
	@Override
	public void setByteParameter(CommandCategory parameterCategory, int parameterOffset, byte value) throws ApiConfigurationException {
		byte[] bytesValue = ByteBuffer.allocate(1).put(value).array();
		if(sessionIsOn.contains(parameterCategory)){
			parametersToSet.put(new ParameterKey(parameterCategory, parameterOffset), bytesValue);
		}
		else{
			setSingleParameter(parameterCategory, parameterOffset, bytesValue);
		}
	}
	
	@Override
	public void setShortParameter(CommandCategory parameterCategory, int parameterOffset, short value) throws ApiConfigurationException {
		// Multi-byte values are little-endian; for example, 0x0102 becomes the bytes {0x02, 0x01}.
		byte[] bytesValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
		if(sessionIsOn.contains(parameterCategory)){
			parametersToSet.put(new ParameterKey(parameterCategory, parameterOffset), bytesValue);
		}
		else{
			setSingleParameter(parameterCategory, parameterOffset, bytesValue);
		}
	}
	
	@Override
	public void setIntParameter(CommandCategory parameterCategory, int parameterOffset, int value) throws ApiConfigurationException {
		byte[] bytesValue = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
		if(sessionIsOn.contains(parameterCategory)){
			parametersToSet.put(new ParameterKey(parameterCategory, parameterOffset), bytesValue);
		}
		else{
			setSingleParameter(parameterCategory, parameterOffset, bytesValue);
		}
	}
	
	@Override
	public void beginSetSession(CommandCategory commandType) {
		sessionIsOn.add(commandType);
	}
	
	@Override
	public void endSetSession(CommandCategory commandType) throws ApiConfigurationException{
		// The session is closed first, so the category's setters write directly again even if the
		// flush below throws.
		sessionIsOn.remove(commandType);
		if(parametersToSet.isEmpty())
			return;
		ArrayList<CDParameter> temp = new ArrayList<CDParameter>();
		Set<ParameterKey> parametersToDelete = new HashSet<ParameterKey>();
		// Only keys of the closing category are flushed. Pending writes of other categories stay
		// buffered.
		for(ParameterKey parameterToSet : parametersToSet.keySet()){
			if(parameterToSet.category != commandType)
				continue;
			byte[] newValue = parametersToSet.get(parameterToSet);
			parametersToDelete.add(parameterToSet);
			// A value equal to the cached one is not sent, but it leaves the buffer all the same.
			if(parametersToGet.containsKey(parameterToSet) 
					&& Arrays.equals(parametersToGet.get(parameterToSet), newValue))
				continue;
			
			CDParameter tempParameter = new CDParameter();
			tempParameter.nSetting = parameterToSet.offset;
			if(newValue.length == 1)
				tempParameter.bValue = newValue[0];
			else
				tempParameter.values = newValue;
			tempParameter.nReturnLength = 0;
			tempParameter.returnValues = null;
			temp.add(tempParameter);
			
			if(!parametersToGetAlways.contains(parameterToSet)){
				// The cache is filled before the device call, and the failure branch below undoes
				// these entries.
				parametersToGet.put(parameterToSet, newValue);	
			}
		}
		// Keys are removed after the loop, because removing them while iterating keySet would
		// throw ConcurrentModificationException.
		parametersToSet.keySet().removeAll(parametersToDelete);
		
		if(temp.size() == 0)
			return;
		CDParameter[] tempArray = new CDParameter[temp.size()];
		temp.toArray(tempArray);
		int errorCode = CompanionAPI.SetParameter(deviceId, tempArray.length, commandType.getValue(), tempArray);
		if(errorCode != 0){
			// The flushed keys are dropped from the cache so the next read queries the device.
			// Their buffered copies were already removed above, so they are not retried.
			parametersToGet.keySet().removeAll(parametersToDelete);
			throw new ApiConfigurationException(errorCode);
		}
		if(commandType == CommandCategory.Scanner){
			sendSimpleCommand(CommandCategory.Scanner, CompanionAPIConstants.SCN_COM_CONFIGCOMPLETE, (byte)0);
		}
	}
	
	/**
	 * Returns the input itself when it is no longer than the new length. For example, a 128-byte
	 * buffer with length 5 yields a new array of its first 5 bytes.
	 */
	private byte[] trimByteArray(byte[] inputArray, int arrayNewLength){
		if(inputArray.length <= arrayNewLength)
			return inputArray;
		byte[] result = new byte[arrayNewLength];
		System.arraycopy(inputArray, 0, result, 0, arrayNewLength);
		return result;
	}
	
	@Override
	public void loadParametersFromDevice(CommandCategory commandType, OffsetSizeKeeper[] parameters) throws ApiConfigurationException {
		if(parameters.length == 0)
			return;
		
		int loadFactor = GlobalLoadFactor;
		
		// Reads the parameters in batches. With 65 parameters the batches start at 0, 30 and 60,
		// and at 60 the check below shrinks loadFactor to 65 - 60 = 5.
		for(int batch = 0; batch<parameters.length; batch+=loadFactor){
			if(batch + loadFactor > parameters.length)
				loadFactor = parameters.length - batch;
			CDParameter[] temp = new CDParameter[loadFactor];
			for(int i = 0; i < temp.length; i++){
				temp[i] = new CDParameter();
				temp[i].nSetting = parameters[batch+i].getOffset();
				temp[i].bValue = 0;
				temp[i].values = null;
				// Each buffer is sized from the caller's declared size. The device reports how
				// much it filled in nReturnLength, which the trim below keeps.
				temp[i].returnValues = new byte[parameters[batch+i].getSize()];
			}
			int errorCode = CompanionAPI.GetParameter(deviceId, temp.length, commandType.getValue(), temp);
			if(errorCode != 0)
				throw new ApiConfigurationException(errorCode);
			for(int i = 0; i < temp.length; i++){
				ParameterKey parameterKey = new ParameterKey(commandType, temp[i].nSetting);
				if(!parametersToGetAlways.contains(parameterKey)){
					parametersToGet.put(parameterKey, trimByteArray(temp[i].returnValues, temp[i].nReturnLength));
				}
			}
		}
	}
	
	/**
	 * parameterLength only sizes the read buffer for a device query. A cached or buffered value is
	 * returned at whatever length it was stored.
	 */
	private byte[] getParameterFromMap(ParameterKey parameter, int parameterLength) throws ApiConfigurationException{
		if(!parametersToGetAlways.contains(parameter)){
			// A pending write buffered in a session is returned before the cache, so reads see
			// values not yet sent to the device.
			if(parametersToSet.containsKey(parameter))
				return parametersToSet.get(parameter);
			if(parametersToGet.containsKey(parameter))
				return parametersToGet.get(parameter);
		}
			
		CDParameter temp = new CDParameter();
		temp.nSetting = parameter.offset;
		temp.bValue = 0;
		temp.values = null;
		temp.returnValues = new byte[parameterLength];
		CDParameter[] tempArray = { temp };
		int errorCode = CompanionAPI.GetParameter(deviceId, 1, parameter.category.getValue(), tempArray);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
		
		byte[] trimmedValue = trimByteArray(temp.returnValues, temp.nReturnLength);
		if(!parametersToGetAlways.contains(parameter))
			parametersToGet.put(parameter, trimmedValue);
		return trimmedValue;
	}
	
	@Override
	public int getByteParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException {
		byte[] resultArray = getParameterFromMap(new ParameterKey(parameterCategory, parameterOffset), 1);
		// Sign-extends the byte, so 0xFF is returned as -1.
		return resultArray[0];
	}
	
	@Override
	public int getUnsignedByteParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException {
		byte[] resultArray = getParameterFromMap(new ParameterKey(parameterCategory, parameterOffset), 1);
		// Adds 256 to a negative byte to give the 0..255 range; for example, -1 becomes 255.
		if(resultArray[0] < 0)
			return resultArray[0]+256;
		else
			return resultArray[0];
	}
	@Override
	public int getUnsignedShortParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException {
		byte[] resultArray = getParameterFromMap(new ParameterKey(parameterCategory, parameterOffset), 2);
		// little-endian, both bytes unsigned
		return (resultArray[0] & 0xFF) + ((resultArray[1] & 0xFF) << 8);
	}

	@Override
	public String getStringParameter(CommandCategory parameterCategory, int parameterOffset) throws ApiConfigurationException {
		// Reads into a buffer of up to 128 bytes, which is then trimmed to the returned length.
		// Decoding uses the platform default charset.
		byte[] resultArray = getParameterFromMap(new ParameterKey(parameterCategory, parameterOffset), 128);
		return new String(resultArray);
	}
	
	@Override
	public void sendSimpleCommand(CommandCategory commandCategory, int command, byte value) throws ApiConfigurationException {
		CDParameter temp = new CDParameter();
		temp.nSetting = command;
		temp.bValue = value;
		temp.values = null;
		temp.returnValues = null;
		CDParameter[] tempArray = { temp };
		// Commands are sent straight to the device and never touch the parameter caches.
		int errorCode = CompanionAPI.SendCommand(deviceId, 1, commandCategory.getValue(), tempArray);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}
	
	@Override
	public void initializeResourcePath(String resourcePath) throws ApiConfigurationException {
		int errorCode = CompanionAPI.Initialize(resourcePath);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}

	@Override
	public void saveResourceInApi(ResourceMediaType type, String alias, String path) throws ApiConfigurationException {
		int errorCode = CompanionAPI.SaveResource(type.getValue(), alias, path); 
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}

	@Override
	public void checkResourceInApi(ResourceMediaType type, String alias) throws ApiConfigurationException {
		int errorCode = CompanionAPI.CheckResource(type.getValue(), alias);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}

	@Override
	public void removeResourceFromApi(ResourceMediaType type, String alias) throws ApiConfigurationException {
		int errorCode = CompanionAPI.RemoveResource(type.getValue(), alias);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}

	@Override
	public String[] getResourceList(ResourceMediaType type) throws ApiConfigurationException {
		CDResourceEntry[] resourceEntries;
		try{
			resourceEntries = CompanionAPI.GetResourceList(type.getValue());
		}
		catch(CompanionAPIException e){
			throw new ApiConfigurationException(Integer.valueOf(e.getMessage()));
		}
		String[] resourceList = new String[resourceEntries.length];
		for(int i = 0; i<resourceEntries.length; i++){
			// Each entry's alias is decoded with the platform default charset.
			resourceList[i] = new String(resourceEntries[i].alias);
		}
		return resourceList;
	}
	
	@Override
	public void registerCallback(CDCallback callback, int nEvent) throws ApiConfigurationException {
		// The device handle is passed when registering, so this should be called after
		// connectToDevice.
		int errorCode = callback.RegisterCallback(deviceId, nEvent);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}

	@Override
	public void deregisterCallback(CDCallback callback) throws ApiConfigurationException {
		int errorCode = callback.DeregisterCallback();
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}
	
	@Override
	public void eraseDeviceParameters(CommandCategory category) {
		// Keys are gathered first and removed afterwards, so no entry is removed while its map is
		// being iterated.
		Set<ParameterKey> parametersToDelete = new HashSet<ParameterKey>();
		for(ParameterKey parameter : parametersToGet.keySet())
			if(parameter.category == category)
				parametersToDelete.add(parameter);
		parametersToGet.keySet().removeAll(parametersToDelete);
		
		parametersToDelete = new HashSet<ParameterKey>();
		for(ParameterKey parameter : parametersToSet.keySet())
			if(parameter.category == category)
				parametersToDelete.add(parameter);
		parametersToSet.keySet().removeAll(parametersToDelete);
	}

	@Override
	public void eraseDeviceParameters() {
		parametersToGet.clear();
		parametersToSet.clear();
	}

	@Override
	public void print(String alias, int quantity, byte[][] args) throws ApiConfigurationException{
		int errorCode = CompanionAPI.Print(deviceId, alias, quantity, args);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}

	
	@Override
	public DeviceEntry[] discoverDevices(ConnectionType typeOfConnection, int elementCount, int timeout) {
		return null;
	}
	
	@Override
	public String getCdilVersion() {
		return CompanionAPI.GetComponentVersion(CompanionAPIConstants.CON_CDIL);
	}
	
	@Override
	public String getErrorText(int errorCode) throws ApiConfigurationException{
		try{
			return CompanionAPI.GetErrorText(errorCode);
		}
		catch(CompanionAPIException e){
			throw new ApiConfigurationException(Integer.valueOf(e.getMessage()));
		}
	}

	@Override
	public void sendRawData(byte[] data) throws ApiConfigurationException {
		int errorCode = CompanionAPI.RawSend(deviceId, data.length, data);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}
	
	@Override
	public void playSound(String soundAlias, int playCount) throws ApiConfigurationException {
		int errorCode = CompanionAPI.CDILPlaySound(deviceId, soundAlias, playCount);
		if(errorCode != 0)
			throw new ApiConfigurationException(errorCode);
	}
}
