package avd.api.core;

/**
 * An enumeration of the states a connection to a device can be in.
 */
public enum ConnectionState
{
    /**
     * The connection is open and the device can be used.
     */
    Open,

    /**
     * The connection is closed: never opened, disconnected or lost.
     */
    Closed
}
