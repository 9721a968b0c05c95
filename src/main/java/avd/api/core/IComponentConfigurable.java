package avd.api.core;

import avd.api.core.exceptions.ApiConfigurationException;

/**
 * A part of a device whose settings are read from the device into a cache and written in set
 * sessions.
 */
public interface IComponentConfigurable
{
    /**
     * Reads the values of all storable settings from the device into the cache.
     *
     * @throws ApiConfigurationException if device API returned an error.
     */
    void loadSettings() throws ApiConfigurationException;

    /**
     * Drops the cached settings values, so the next reads ask the device.
     */
    void unloadSettings();

    /**
     * Starts buffering setting writes until {@link #endSetSession()}.
     */
    void beginSetSession();

    /**
     * Sends the writes buffered since {@link #beginSetSession()}.
     *
     * @throws ApiConfigurationException if device API returned an error.
     */
    void endSetSession() throws ApiConfigurationException;
}
