/*
 * One short example of the SDK used as an app would use it, run under Robolectric, which plays
 * the phone, with the device end's stand-in (avd.stubs.ShadowDeviceEnd) playing the 6140.
 * It prints each step and its result and asserts nothing: run it with `mvn -B -Pexample test`.
 */
package avd.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import avd.api.core.ConnectionType;
import avd.api.core.IDevice;
import avd.api.core.imports.ResourceMediaType;
import avd.api.core.imports.TriggerMode;
import avd.api.devices.management.DeviceConnectionInfo;
import avd.api.devices.management.DeviceManager;
import avd.stubs.ShadowDeviceEnd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanionExample {
    /**
     * The Bluetooth address is the key that ties the device end's stored values, the manager's
     * device and the later ShadowDeviceEnd.at lookup together, so all three must use the same
     * string.
     */
    private static final String ADDRESS = "00:15:83:6A:14:0C";

    @Test
    public void run() throws Exception {
        // The shadowed default adapter is switched on before any device is created, so that the
        // Bluetooth connection made by createDevice finds an enabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Preloads category 0 values on the device end before the SDK reads them; this components
        // string pairs M01, PR01 and SC01, which ModelMappingProvider maps to CompanionDevice6140,
        // Printer6140 and ScannerSe4500.
        ShadowDeviceEnd.store(ADDRESS, 0, 0x1400, "M01PR01SC01".getBytes(StandardCharsets.US_ASCII));
        ShadowDeviceEnd.store(ADDRESS, 0, 0x1500, "6140".getBytes(StandardCharsets.US_ASCII));
        // Offset 0x1300 is the battery level that getBatteryLevel reads back, so the line at 47
        // prints 87.
        ShadowDeviceEnd.store(ADDRESS, 0, 0x1300, new byte[] {87});
        say("The phone's Bluetooth is on; the device at %s is made of M01PR01SC01", ADDRESS);

        DeviceManager manager = new DeviceManager();
        IDevice device = manager.createDevice(new DeviceConnectionInfo("6140-0001", ADDRESS, ConnectionType.Bluetooth));
        // Printing the simple class names shows which device, printer and scanner classes the
        // components string selected.
        say("Created %s with %s and %s", device.getClass().getSimpleName(),
                device.getPrinter().getClass().getSimpleName(), device.getScanner().getClass().getSimpleName());
        say("Model name %s, battery level %d%%", device.getModelName(), device.getBatteryLevel());

        // Each setting is written and then read straight back, so the printed values show the
        // round trip through the device end.
        device.setTriggerMode(TriggerMode.Drop);
        device.getPrinter().setContrast((byte) 6);
        say("Trigger mode set to Drop, reads %s; contrast set to 6, reads %d",
                device.getTriggerMode(), device.getPrinter().getContrast());

        // The template is written to a fresh temporary folder, and the resource path is a
        // subfolder of it, so the file saved as resource "price" sits beside its source file.
        File folder = Files.createTempDirectory("companion-example").toFile();
        File template = new File(folder, "price.lnt");
        Files.write(template.toPath(), "FIELD name\nFIELD price\n".getBytes(StandardCharsets.UTF_8));
        device.getApi().initializeResourcePath(new File(folder, "resources").getPath());
        device.getApi().saveResourceInApi(ResourceMediaType.Lnt, "price", template.getPath());
        // Prints by the alias just saved: two copies, with one byte array per field, given in the
        // template's order of name and then price.
        device.getPrinter().print("price", 2, new byte[][] {"Milk".getBytes(), "1.99".getBytes()});
        say("Saved the template as Lnt resource \"price\" and printed two copies with Milk and 1.99");

        // The count of 2 covers exactly one scan event and one button event; each listener below
        // counts it down once.
        CountDownLatch events = new CountDownLatch(2);
        device.getScanner().addListenerScan((text, symbol, source) -> {
            say("Scan received: %s (%s)", text, symbol);
            events.countDown();
        });
        device.addListenerTriggerPress((button, state, source) -> {
            say("Button event: %s %s", button, state);
            events.countDown();
        });
        ShadowDeviceEnd deviceEnd = ShadowDeviceEnd.at(ADDRESS);
        deviceEnd.scan(11, "4006381333931");
        // Button 0 with state 1 arrives as a Trigger press.
        deviceEnd.press(0, 1);
        // The wait gives up after five seconds even if an event is missing, and its result is
        // ignored because the example asserts nothing.
        events.await(5, TimeUnit.SECONDS);

        // received() holds everything the device end was sent in this run, including the print
        // request above.
        say("The device received:%n%s", deviceEnd.received().trim());
        // Removing the device by address closes its connection, so the state printed next is
        // Closed.
        manager.removeDevice(ADDRESS);
        say("Removed the device; its connection is %s", device.getConnection().getState());
    }

    /**
     * All output carries the prefix "example: " so it can be picked out of the test runner's log.
     */
    private static void say(String format, Object... arguments) {
        System.out.println("example: " + String.format(format, arguments));
    }
}
