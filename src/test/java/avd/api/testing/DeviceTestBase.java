package avd.api.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import avd.api.core.ConnectionType;
import avd.api.core.IDevice;
import avd.api.core.imports.Api6140Imports;
import avd.api.core.imports.CommandCategory;
import avd.api.devices.management.DeviceConnectionInfo;
import avd.api.devices.management.DeviceManager;
import avd.stubs.ShadowDeviceEnd;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test as an app would: the phone's Bluetooth on, a device whose memory the test fills
 * with the device end's store, created with DeviceManager. Each device gets its own address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {
    private static final AtomicInteger count = new AtomicInteger();

    protected final DeviceManager manager = new DeviceManager();

    /** What the listeners of a test heard, as text. */
    protected final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Before
    public void switchBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A Bluetooth address no other test uses. */
    protected String newAddress() {
        int name = getClass().getSimpleName().hashCode();
        int number = count.getAndIncrement();
        return String.format("00:11:%02X:%02X:%02X:%02X", name >> 8 & 0xFF, name & 0xFF, number >> 8 & 0xFF, number & 0xFF);
    }

    protected static void store(String address, int category, int offset, byte... value) {
        ShadowDeviceEnd.store(address, category, offset, value);
    }

    /** Creates the device made of these components at a new address. */
    protected IDevice createDevice(String components) throws Exception {
        String address = newAddress();
        store(address, 0, 0x1400, components.getBytes(StandardCharsets.US_ASCII));
        return createDeviceAt(address);
    }

    protected IDevice createDeviceAt(String address) throws Exception {
        return manager.createDevice(new DeviceConnectionInfo("serial", address, ConnectionType.Bluetooth));
    }

    /**
     * Reads a byte of the device's memory through a connection of its own, past the device's
     * caches. The device end at that address is then this connection's.
     */
    protected static int deviceByte(String address, CommandCategory category, int offset) throws Exception {
        Api6140Imports probe = new Api6140Imports();
        probe.connectToDevice(0, address);
        try {
            return probe.getByteParameter(category, offset);
        } finally {
            probe.disconnectFromDevice();
        }
    }

    /**
     * Checks that nothing more is heard: the device end sends a connection error, which arrives
     * after all it sent before and closes the connection, and that error is the next thing heard.
     */
    protected void assertNothingMoreHeard(IDevice device) throws Exception {
        device.getConnection().addListenerConnectionError((text, code, source) -> heard.add("last " + code));
        deviceEnd(device).error(6, 0x0300);
        assertEquals("last 768", nextHeard());
    }

    protected static ShadowDeviceEnd deviceEnd(IDevice device) {
        return ShadowDeviceEnd.at(device.getConnection().getAddress());
    }

    /** The next thing a listener heard, waiting for it a while. */
    protected String nextHeard() throws InterruptedException {
        String next = heard.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing was heard", next);
        return next;
    }
}
