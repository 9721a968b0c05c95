package avd.api.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.core.imports.FeedButtonMode;
import avd.api.core.imports.TriggerMode;
import avd.api.testing.DeviceTestBase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DeviceTest extends DeviceTestBase {
    @Test
    public void writesItsSettingsToTheDevice() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        device.setTriggerMode(TriggerMode.Drop);
        device.setFeedButtonMode(FeedButtonMode.SendMessage);
        device.setSoundVolume(7);
        assertEquals(TriggerMode.Drop, device.getTriggerMode());

        // Once the cache is dropped, these reads go back to the device, which proves the setters
        // really wrote the values rather than only caching them.
        device.unloadSettings();
        assertEquals(TriggerMode.Drop, device.getTriggerMode());
        assertEquals(FeedButtonMode.SendMessage, device.getFeedButtonMode());
        assertEquals(7, device.getSoundVolume());

        device.setTriggerMode(TriggerMode.Forward);
        device.setFeedButtonMode(FeedButtonMode.FeedLabel);
        device.unloadSettings();
        assertEquals(TriggerMode.Forward, device.getTriggerMode());
        assertEquals(FeedButtonMode.FeedLabel, device.getFeedButtonMode());
    }

    @Test
    public void readsWhatTheDeviceReportsAndAsksAgainForItsReadings() throws Exception {
        IDevice device = createDevice("M01PR01SC02");
        String address = device.getConnection().getAddress();
        store(address, 0, 0x1300, (byte) 87);
        // Multi-byte values are little-endian: bytes 0x74 and 0x0E form 0x0E74, which is 3700
        // millivolts, and 0x10 and 0x27 at 0xFF12 form 0x2710, which is 10000.
        store(address, 0, 0x1200, (byte) 0x74, (byte) 0x0E);
        store(address, 0, 0xFF12, (byte) 0x10, (byte) 0x27);
        store(address, 0, 0x1500, "6140".getBytes(StandardCharsets.US_ASCII));
        store(address, 0, 0x1600, "2.1".getBytes(StandardCharsets.US_ASCII));
        assertEquals(87, device.getBatteryLevel());
        assertEquals(3700, device.getBatteryVoltage());
        assertEquals(10000, device.getStatus());
        assertEquals("6140", device.getModelName());
        assertEquals("2.1", device.getModelVersion());
        assertEquals("M01PR01SC02", device.getComponents());
        assertEquals("companion-api stand-in 1.0", device.getCdilVersion());

        // The readings are changed on the device end with no unload in between, and the new values
        // come back, so battery level, voltage and status are not cached: 0x10 with 0x0E gives
        // 3600, and 0x11 with 0x27 gives 10001.
        store(address, 0, 0x1300, (byte) 60);
        store(address, 0, 0x1200, (byte) 0x10, (byte) 0x0E);
        store(address, 0, 0xFF12, (byte) 0x11, (byte) 0x27);
        assertEquals(60, device.getBatteryLevel());
        assertEquals(3600, device.getBatteryVoltage());
        assertEquals(10001, device.getStatus());
    }

    @Test
    public void loadsAndUnloadsItsSettings() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        String address = device.getConnection().getAddress();
        store(address, 0, 0x1100, (byte) 2);
        store(address, 1, 0x3400, (byte) 5);
        device.loadSettings();
        assertEquals(5, device.getPrinter().getContrast());
        // These values are changed after loadSettings, so the reads that follow return the cached
        // values until the cache is dropped.
        store(address, 0, 0x1100, (byte) 1);
        store(address, 1, 0x3400, (byte) 6);
        assertEquals(TriggerMode.Forward, device.getTriggerMode());

        // unloadSettings drops only the device's own cache: the trigger mode rereads the new
        // value, but the printer contrast stays at its cached 5. Only unloadAllSettings makes the
        // printer reread and return 6.
        device.unloadSettings();
        assertEquals(TriggerMode.Drop, device.getTriggerMode());
        assertEquals(5, device.getPrinter().getContrast());
        device.unloadAllSettings();
        assertEquals(6, device.getPrinter().getContrast());
    }

    @Test
    public void resetsItsConfigurationAndReloadsIt() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        device.setTriggerMode(TriggerMode.Drop);
        store(device.getConnection().getAddress(), 0, 0x1100, (byte) 2);

        // The reset is sent to the device as a COMMAND line, and the settings are then read again,
        // so the trigger mode reflects the value stored just before the reset instead of the Drop
        // set earlier.
        device.resetConfiguration();
        assertTrue(deviceEnd(device).received().contains("COMMAND 0 5376 0\n"));
        assertEquals(TriggerMode.Forward, device.getTriggerMode());
    }

    @Test
    public void playsASound() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        device.playSound("beep", 3);
        device.playSound("chime", 1);
        // Each sound request reaches the device end as one line holding its name and count, in the
        // order they were sent.
        assertEquals("SOUND beep 3\nSOUND chime 1\n", deviceEnd(device).received());
    }

    @Test
    public void tellsItsListenersOfButtonsAndErrors() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        // The three-argument listeners are registered before the two-argument ones, and for each
        // event they are heard in that same order.
        device.addListenerTriggerPress((button, state, source) -> heard.add(button + " " + state + " " + (source == device)));
        device.addTriggerPressListener((button, state) -> heard.add("deprecated " + button + " " + state));
        device.addListenerDeviceError((text, code, source) -> heard.add(code + " " + text + " " + (source == device)));
        device.addDeviceErrorListener((text, code) -> heard.add("deprecated " + code + " " + text));

        deviceEnd(device).press(0, 1);
        deviceEnd(device).press(1, 0);
        // Error code 0x02FA is 762, which is delivered with its looked-up text to both kinds of
        // error listener.
        deviceEnd(device).error(5, 0x02FA);
        assertEquals("Trigger Pressed true", nextHeard());
        assertEquals("deprecated Trigger Pressed", nextHeard());
        assertEquals("FeedButton Released true", nextHeard());
        assertEquals("deprecated FeedButton Released", nextHeard());
        assertEquals("762 The battery voltage is low. true", nextHeard());
        assertEquals("deprecated 762 The battery voltage is low.", nextHeard());
    }

    @Test
    public void sendsRawDataAndLooksUpErrorTexts() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        byte[] data = {0x1B, 'R', 0x00, 'X'};
        device.getApi().sendRawData(data);
        // Raw data reaches the device end byte for byte, including the zero byte.
        assertArrayEquals(data, deviceEnd(device).received().getBytes(StandardCharsets.UTF_8));

        assertEquals("The given resource file is not found.", device.getApi().getErrorText(4));
        assertEquals("No more stock to print.", device.getApi().getErrorText(0x02F4));
        // A code with no known text throws ApiConfigurationException instead of returning the
        // fallback text, and the exception carries error code 11.
        assertEquals(11, assertThrows(ApiConfigurationException.class, () -> device.getApi().getErrorText(5000)).getErrorCode());
    }
}
