/*
 * Checks DeviceManager end to end: it reads the model string that createDevice stores at category
 * 0, offset 0x1400 of a new address, builds the device, printer and scanner classes its tokens
 * name, and connects them over Bluetooth. Further tests cover an adapter given by the caller,
 * failed connections and their error codes, reuse and reconnection of the device kept per address,
 * and removal. Scans, presses and drops come from the device end, and nextHeard reads what the
 * listeners heard, in order.
 */
package avd.api.devices.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import avd.api.core.ConnectionState;
import avd.api.core.ConnectionType;
import avd.api.core.IDevice;
import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.baseimplementation.BasePrinter;
import avd.api.core.baseimplementation.BaseScanner;
import avd.api.core.exceptions.ApiDeviceManagerException;
import avd.api.core.imports.Api6140Imports;
import avd.api.core.imports.ResourceMediaType;
import avd.api.devices.CD6140.CompanionDevice6140;
import avd.api.printers.Printer6140;
import avd.api.scanners.ScannerSe4500;
import avd.api.scanners.ScannerSe955;
import avd.api.testing.DeviceTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceManagerTest extends DeviceTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsTheDeviceItIsMadeOfThatScansAndPrints() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        assertEquals(CompanionDevice6140.class, device.getClass());
        assertEquals(Printer6140.class, device.getPrinter().getClass());
        assertEquals(ScannerSe4500.class, device.getScanner().getClass());

        device.getScanner().addListenerScan((text, symbol, source) -> heard.add(text + " " + symbol));
        // Barcode type 3 from the device end is expected to reach the listener as Code128.
        deviceEnd(device).scan(3, "ABC-123");
        assertEquals("ABC-123 Code128", nextHeard());

        File template = folder.newFile("label.lnt");
        Files.write(template.toPath(), "template".getBytes(StandardCharsets.UTF_8));
        // The template must be saved under the resource path before print; PrinterTest shows print
        // failing with code 4 otherwise.
        device.getApi().initializeResourcePath(folder.newFolder("resources").getPath());
        device.getApi().saveResourceInApi(ResourceMediaType.Lnt, "label", template.getPath());
        device.getPrinter().print("label", 2, new byte[][] {"one".getBytes(), "two".getBytes()});
        // The device end receives one line per print: the template name, the copies, then the
        // fields joined with '|'.
        assertTrue(deviceEnd(device).received().contains("PRINT label 2 one|two\n"));
    }

    @Test
    public void picksTheSe955AndTheBaseClassesForUnknownTokens() throws Exception {
        assertEquals(ScannerSe955.class, createDevice("M01PR01SC02").getScanner().getClass());

        // M09, PR09 and SC09 are all unknown tokens, so all three components fall back to the base
        // classes.
        IDevice device = createDevice("M09PR09SC09");
        assertEquals(BaseDevice.class, device.getClass());
        assertEquals(BasePrinter.class, device.getPrinter().getClass());
        assertEquals(BaseScanner.class, device.getScanner().getClass());
    }

    @Test
    public void connectsThroughTheAdapterItIsGiven() throws Exception {
        String address = newAddress();
        store(address, 0, 0x1400, "M01PR01SC01".getBytes(StandardCharsets.US_ASCII));
        Api6140Imports adapter = new Api6140Imports();
        // The four-argument DeviceConnectionInfo hands over the adapter, and the device must use
        // that very instance, not a new one.
        IDevice device = manager.createDevice(new DeviceConnectionInfo("serial", address, ConnectionType.Bluetooth, adapter));
        assertSame(adapter, device.getApi());
    }

    @Test
    public void aFailedConnectGivesTheAdaptersCode() {
        // An address that isn't in Bluetooth form fails with code 11 and a switched-off Bluetooth
        // adapter with 13, both as ApiDeviceManagerException.
        DeviceConnectionInfo notAnAddress = new DeviceConnectionInfo("serial", "printer", ConnectionType.Bluetooth);
        assertEquals(11, assertThrows(ApiDeviceManagerException.class, () -> manager.createDevice(notAnAddress)).getErrorCode());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(13, assertThrows(ApiDeviceManagerException.class, () -> createDevice("M01PR01SC01")).getErrorCode());
    }

    @Test
    public void givesBackAnOpenDeviceAndReconnectsOneWhoseLinkDropped() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        // A device still open at an address is returned as is, not built again.
        assertSame(device, createDeviceAt(device.getConnection().getAddress()));
        device.getScanner().addListenerScan((text, symbol, source) -> heard.add("scan " + text));
        device.addListenerTriggerPress((button, state, source) -> heard.add(button + " " + state));
        device.getConnection().addListenerConnectionError((text, code, source) -> heard.add(text));

        // drop makes the phone's next read fail, and the connection reports that to its error
        // listeners with this text.
        deviceEnd(device).drop();
        assertEquals("Connection with the device lost.", nextHeard());

        // After the drop the same object comes back reopened, and listeners added before the drop
        // still hear scans and trigger presses. press(0, 1) is heard as button Trigger and state
        // Pressed.
        assertSame(device, createDeviceAt(device.getConnection().getAddress()));
        assertEquals(ConnectionState.Open, device.getConnection().getState());
        deviceEnd(device).scan(1, "again");
        deviceEnd(device).press(0, 1);
        assertEquals("scan again", nextHeard());
        assertEquals("Trigger Pressed", nextHeard());
    }

    @Test
    public void removeDeviceClosesItsConnectionAndForgetsIt() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        String address = device.getConnection().getAddress();
        // An address with no device is expected to be ignored, not to throw.
        manager.removeDevice("00:00:00:00:00:00");
        manager.removeDevice(address);

        assertEquals(ConnectionState.Closed, device.getConnection().getState());
        // createDeviceAt works again because the model string stays in the address's memory, but
        // it builds a new object because the manager forgot the old one.
        assertNotSame(device, createDeviceAt(address));
    }
}
