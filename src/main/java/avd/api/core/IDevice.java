package avd.api.core;

import avd.api.core.exceptions.ApiDeviceException;
import avd.api.core.imports.FeedButtonMode;
import avd.api.core.imports.IApiAdapter;
import avd.api.core.imports.IConnectionListener;
import avd.api.core.imports.TriggerMode;

/**
 * Covers a whole device together with its printer, scanner and connection parts. Because it
 * extends IConnectionListener, a device can react when its connection is established.
 */
public interface IDevice extends IComponentConfigurable, IConnectionListener
{

    /**
     * Resets device settings to the default state. CDIL command RESETCONFIG.
     *
     * @throws ApiDeviceException if device API returned an error.
     */
    void resetConfiguration() throws ApiDeviceException;

    /**
     * Clears all settings currently loaded from Scanner XML Configuration files stored in the HH. Device and all components will be unloaded.
     */
    void unloadAllSettings();

    /**
     * Gets currently used version on CDIL.
     *
     * @return a CDIL version as String.
     */
    String getCdilVersion();

    /**
     * Gets the current mode for the lower feed button.
     *
     * @return a feed button mode as FeedButtonMode
     */
    FeedButtonMode getFeedButtonMode() throws ApiDeviceException;

    /**
     * Sets a type of the feed button action.
     *
     * @param mode a type of the lower button action as FeedButtonMode.
     * @throws ApiDeviceException if device API returned an error.
     */
    void setFeedButtonMode(FeedButtonMode mode) throws ApiDeviceException;

    /**
     * Gets a device status (uptime). CDIL command DEVICE_STATUS:RUNTIME.
     *
     * @return an device status as an integer representing uptime in seconds.
     * @throws ApiDeviceException if device API returned an error.
     */
    int getStatus() throws ApiDeviceException;

    /**
     * Gets the volume of the device speaker as an integer 0..255. CDIL commands DEVICE_MIO_ATTRIBUTE=VOLUME or DEVICE_SOUND_ATTRIBUTE=VOLUME.
     *
     * @return A volume of the device speaker as an integer 0..255.
     * @throws ApiDeviceException if device API returned an error.
     */
    int getSoundVolume() throws ApiDeviceException;

    /**
     * Sets the speaker volume as an integer between 0 and 255. Zero (0) mutes the speaker. CDIL commands DEVICE_MIO_ATTRIBUTE=VOLUME or DEVICE_SOUND_ATTRIBUTE=VOLUME.
     *
     * @param volume the desired audio volume between 0 and 255.
     * @throws ApiDeviceException if device API returned an error.
     */
    void setSoundVolume(int volume) throws ApiDeviceException;

    /**
     * Plays a pre-registered sound on the device speaker. CDIL command DEVICE_PLAY:...
     *
     * @param sound     a name of pre-registered sound as a String.
     * @param frequency a frequency of the sound to play as an integer in Hertz.
     * @throws ApiDeviceException if device API returned an error.
     */
    void playSound(String sound, int frequency) throws ApiDeviceException;

    /**
     * Gets the model name of the device. CDIL command DEVICE_SYSDATA_ATTRIBUTE=MODELNAME.
     *
     * @return a device model name as string.
     * @throws ApiDeviceException if device API returned an error.
     */
    String getModelName() throws ApiDeviceException;

    /**
     * Gets the model version of the device. CDIL command DEVICE_SYSDATA_ATTRIBUTE=MODELVERSION.
     *
     * @return a device model version as a string.
     * @throws ApiDeviceException if device API returned an error.
     */
    String getModelVersion() throws ApiDeviceException;

    /**
     * Gets the components codes of the device as bit flags. CDIL command VALIDCOMPONENTS.
     *
     * @return A device components codes as bit flags as a String.
     * @throws ApiDeviceException if device API returned an error.
     */
    String getComponents() throws ApiDeviceException;

    /**
     * Gets the battery level of the device as a percentage of 100. CDIL commands DEVICE_MIO_ATTRIBUTE=BATTERY_LEVEL or DEVICE_SYSINFO_ATTRIBUTE=BATTERY.
     *
     * @return a battery level of the device as a percentage of 100 as an int.
     * @throws ApiDeviceException if device API returned an error.
     */
    int getBatteryLevel() throws ApiDeviceException;

    /**
     * Gets the battery current voltage of the device. CDIL commands DEVICE_MIO_ATTRIBUTE=BATTERY_VOLTAGE or DEVICE_SYSINFO_ATTRIBUTE=BATTERYVOLTAGE.
     *
     * @return A battery current voltage of the device.
     * @throws ApiDeviceException if device API returned an error.
     */
    int getBatteryVoltage() throws ApiDeviceException;

    /**
     * Gets the current trigger mode.
     *
     * @return a trigger mode, as given from {@code TriggerMode} enumeration.
     * @throws ApiDeviceException if device API returned an error.
     */
    TriggerMode getTriggerMode() throws ApiDeviceException;

    /**
     * Sets the trigger mode for HH.
     *
     * @param mode trigger mode to be set, as given from {@code TriggerMode} enumeration.
     * @throws ApiDeviceException if device API returned an error.
     */
    void setTriggerMode(TriggerMode mode) throws ApiDeviceException;

    /**
     * Add listener that will be invoked when a user presses a hardware button of HH.
     *
     * @deprecated please use addListenerTriggerPress
     * @see #addListenerTriggerPress(IListenerTriggerPress)
     *
     * @param callback a listener to be added.
     * @throws ApiDeviceException if device API returned an error.
     */
    @Deprecated
    void addTriggerPressListener(ITriggerPressListener callback) throws ApiDeviceException;

    /**
     * Removes trigger press listener from device
     *
     * @deprecated please use removeListenerTriggerPress
     * @see #removeListenerTriggerPress(IListenerTriggerPress)
     *
     * @param callback a listener to be removed, previously added by {@link #addTriggerPressListener(ITriggerPressListener)}.
     * @throws ApiDeviceException if device API returned an error.
     */
    @Deprecated
    void removeTriggerPressListener(ITriggerPressListener callback) throws ApiDeviceException;

    /**
     * Add listener that will be invoked when a user presses a hardware button of HH.
     *
     * @param callback a listener to be added.
     */
    void addListenerTriggerPress(IListenerTriggerPress callback) throws ApiDeviceException;

    /**
     * Removes trigger press listener from device
     *
     * @param callback a listener to be removed, previously added by {@link #addListenerTriggerPress(IListenerTriggerPress)}.
     */
    void removeListenerTriggerPress(IListenerTriggerPress callback) throws ApiDeviceException;

    /**
     * Add listener that will be invoked when an error is raised by the device.
     *
     * @deprecated please use addListenerDeviceError
     * @see #addListenerDeviceError(IListenerError)
     *
     * @param callback an implementation of the callback class against IErrorListener
     */
    @Deprecated
    void addDeviceErrorListener(IErrorListener callback) throws ApiDeviceException;

    /**
     * Removes the error listener from the handling event list. For listener to be removed, it must be registered first via
     * {@link #addDeviceErrorListener(IErrorListener)}
     *
     * @deprecated please use removeListenerDeviceError
     * @see #removeListenerDeviceError(IListenerError)
     *
     * @param callback an implementation of the callback class against IErrorListener
     */
    @Deprecated
    void removeDeviceErrorListener(IErrorListener callback) throws ApiDeviceException;

    /**
     * Add listener that will be invoked when an error is raised by the device.
     *
     * @param callback an implementation of the callback class against IListenerError
     */
    void addListenerDeviceError(IListenerError callback) throws ApiDeviceException;

    /**
     * Removes the error listener from the handling event list. For listener to be removed, it must be registered first via
     * {@link #addListenerDeviceError(IListenerError)}
     *
     * @param callback an implementation of the callback class against IListenerError
     */
    void removeListenerDeviceError(IListenerError callback) throws ApiDeviceException;

    /**
     * Gets a serial number of the device.
     *
     * @return a serial number of the device as a String.
     */
    String getSerial();

    /**
     * Gets a reference on CDIL implementation used in this entity.
     *
     * @return a reference to CDIL implementation as {@code IApiAdapter}.
     */
    IApiAdapter getApi();

    /**
     * Gets an instance of the Printer class, binded to the current device
     *
     * @return an object as Printer
     */
    IPrinter getPrinter();

    /**
     * Gets an instance of the Scanner class, binded to the current device
     *
     * @return an object as Scanner
     */
    IScanner getScanner();

    /**
     * Gets an instance of the Connection class, binded to the current device
     *
     * @return an object as Connection
     */
    IConnection getConnection();
}
