package avd.api.core;

import avd.sdk.TransportConnectionType;

/**
 * An enumeration of the transports the API can connect to a device with.
 */
public enum ConnectionType
{
    /**
     * A Bluetooth link, opened through {@code avd.sdk.BluetoothConnector}.
     */
    Bluetooth(TransportConnectionType.BLUETOOTH);

    private int companionApiConstantValue;

    private ConnectionType(int companionApiConstant)
    {
        companionApiConstantValue = companionApiConstant;
    }

    /**
     * Returns the transport code passed to the device API when connecting.
     */
    public int getValue()
    {
        return companionApiConstantValue;
    }
}
