package avd.sdk;

/**
 * This class represents the two possible transport connection types the API currently supports
 * connecting and communicating to a device.
 */
public class TransportConnectionType {
    /**
     * A constant representing the Bluetooth connection type.
     */
    public final static int BLUETOOTH = 0x0;
    /**
     * A constant representing the WiFi connection type.
     */
    public final static int WIFI = 0x1;
}
