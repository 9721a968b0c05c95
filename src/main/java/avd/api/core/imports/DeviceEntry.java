package avd.api.core.imports;

/**
 * A device found by discovery. Discovery is not implemented (discoverDevices returns null), so
 * an entry holds nothing yet.
 */
public class DeviceEntry {
}
