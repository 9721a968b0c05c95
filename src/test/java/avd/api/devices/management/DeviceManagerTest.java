package avd.api.devices.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import avd.api.core.IDevice;
import avd.api.core.imports.ResourceMediaType;
import avd.api.devices.CD6140.CompanionDevice6140;
import avd.api.printers.Printer6140;
import avd.api.scanners.ScannerSe4500;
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
        deviceEnd(device).scan(3, "ABC-123");
        assertEquals("ABC-123 Code128", nextHeard());

        File template = folder.newFile("label.lnt");
        Files.write(template.toPath(), "template".getBytes(StandardCharsets.UTF_8));
        device.getApi().initializeResourcePath(folder.newFolder("resources").getPath());
        device.getApi().saveResourceInApi(ResourceMediaType.Lnt, "label", template.getPath());
        device.getPrinter().print("label", 2, new byte[][] {"one".getBytes(), "two".getBytes()});
        assertTrue(deviceEnd(device).received().contains("PRINT label 2 one|two\n"));
    }
}
