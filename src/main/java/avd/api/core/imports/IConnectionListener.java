package avd.api.core.imports;

/**
 * Told when a connection to the device has been established.
 */
public interface IConnectionListener {
	void onConnectionEstablished();
}
