/*
 * Checks the printer component against device memory at category 1. It covers settings written by
 * setters and read back once unloadSettings drops cached values, settings cached by loadSettings,
 * and status read on each call. It also covers commands and print jobs as the lines the device end
 * receives, error frames passed to both listener kinds, and the extra settings of Printer6140. A
 * value stored after a load is expected to stay unseen until the next unload.
 */
package avd.api.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import avd.api.core.IDevice;
import avd.api.core.IErrorListener;
import avd.api.core.IPrinter;
import avd.api.core.SupplyType;
import avd.api.core.exceptions.ApiPrinterException;
import avd.api.core.imports.EnergyType;
import avd.api.core.imports.ResourceMediaType;
import avd.api.testing.DeviceTestBase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrinterTest extends DeviceTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesItsSettingsToTheDevice() throws Exception {
        IPrinter printer = createDevice("M01PR01SC01").getPrinter();
        printer.setContrast((byte) 5);
        printer.setSupplyPosition((byte) 2);
        printer.setSupplyType(SupplyType.BlackMark);
        printer.setEnergyType(EnergyType.High);
        printer.setIsOnLineMode(true);
        // unloadSettings drops the cached values, so each getter below reads what the setters
        // wrote to the device.
        printer.unloadSettings();
        assertEquals(5, printer.getContrast());
        assertEquals(2, printer.getSupplyPosition());
        assertEquals(SupplyType.BlackMark, printer.getSupplyType());
        assertEquals(EnergyType.High, printer.getEnergyType());
        assertTrue(printer.isOnLineMode());

        // A negative contrast round-trips as a signed value: (byte) -3 reads back as -3.
        printer.setContrast((byte) -3);
        printer.setSupplyType(SupplyType.LineMode);
        printer.setEnergyType(EnergyType.Standard);
        printer.setIsOnLineMode(false);
        printer.unloadSettings();
        assertEquals(-3, printer.getContrast());
        assertEquals(SupplyType.LineMode, printer.getSupplyType());
        assertEquals(EnergyType.Standard, printer.getEnergyType());
        assertFalse(printer.isOnLineMode());
    }

    @Test
    public void readsItsStatusAndBlackMarkEachTime() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IPrinter printer = device.getPrinter();
        String address = device.getConnection().getAddress();
        // The model version is the PR01 token of the model string stored when the device was
        // created.
        assertEquals("PR01", printer.getModelVersion());
        assertFalse(printer.isInErrorState());
        assertFalse(printer.isOnBlackMark());

        // Status and black mark are read from memory on each call, not from the cache: 0x90 stored
        // at 0xFF11 reads as 144 and puts the printer in error state.
        store(address, 1, 0xFF11, (byte) 0x90);
        store(address, 1, 0xFF13, (byte) 1);
        assertEquals(144, printer.getStatus());
        assertTrue(printer.isInErrorState());
        assertTrue(printer.isOnBlackMark());
    }

    @Test
    public void loadsItsSettings() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        String address = device.getConnection().getAddress();
        store(address, 1, 0x1100, (byte) 5);
        store(address, 1, 0x3800, (byte) 1);
        // loadSettings caches the values in memory at that moment, so the getters do not see the
        // later stores of 2 and 0.
        device.getPrinter().loadSettings();
        store(address, 1, 0x1100, (byte) 2);
        store(address, 1, 0x3800, (byte) 0);
        assertEquals(SupplyType.LineMode, device.getPrinter().getSupplyType());
        assertTrue(device.getPrinter().isOnLineMode());
    }

    @Test
    public void sendsItsCommands() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IPrinter printer = device.getPrinter();
        printer.abortAllJobs();
        printer.abortError();
        printer.clearError();
        printer.feedLabel();
        printer.goToBlack();
        printer.resync();
        printer.calibrateBlackMark();
        // Each command is one line naming category 1, a number and 0, written in call order, so
        // the seven calls give seven lines.
        assertEquals("COMMAND 1 13568 0\nCOMMAND 1 5120 0\nCOMMAND 1 4864 0\nCOMMAND 1 4352 0\n"
                + "COMMAND 1 13312 0\nCOMMAND 1 4608 0\nCOMMAND 1 8960 0\n", deviceEnd(device).received());
    }

    @Test
    public void printsAJobOfASavedTemplate() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        device.getApi().initializeResourcePath(folder.newFolder("resources").getPath());
        byte[][] fields = {"Milk".getBytes(), "1.99".getBytes(), "4006381333931".getBytes()};
        // Printing a template that isn't saved fails with code 4 and writes nothing, as the exact
        // match of received() below shows.
        assertEquals(4, assertThrows(ApiPrinterException.class, () -> device.getPrinter().print("price", 5, fields)).getErrorCode());

        File template = folder.newFile("price.lnt");
        device.getApi().saveResourceInApi(ResourceMediaType.Lnt, "price", template.getPath());
        device.getPrinter().print("price", 5, fields);
        assertEquals("PRINT price 5 Milk|1.99|4006381333931\n", deviceEnd(device).received());
    }

    @Test
    public void tellsItsErrorListeners() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IErrorListener deprecated = (text, code) -> heard.add("deprecated " + code + " " + text);
        device.getPrinter().addPrinterErrorListener(deprecated);
        device.getPrinter().addListenerPrinterError((text, code, source) -> heard.add(code + " " + text + " " + (source == device)));

        // An error frame of kind 1 carries its code low byte first, and 0x02F4 is 756. The
        // IErrorListener added through addPrinterErrorListener hears it before the other kind,
        // whose source is the device, not the printer.
        deviceEnd(device).error(1, 0x02F4);
        assertEquals("deprecated 756 No more stock to print.", nextHeard());
        assertEquals("756 No more stock to print. true", nextHeard());

        device.getPrinter().removePrinterErrorListener(deprecated);
        // Once removed, the IErrorListener hears nothing, and only 0x02EE, which is 750, reaches
        // the other listener.
        deviceEnd(device).error(1, 0x02EE);
        assertEquals("750 Printhead is over temperature. true", nextHeard());
    }

    @Test
    public void printer6140WritesAndLoadsItsOwnSettings() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        Printer6140 printer = (Printer6140) device.getPrinter();
        // Byte values above 127 read back unsigned: (byte) 220 holds -36, yet getMaxLabelLength
        // gives 220, while the signed vertical adjust keeps -4.
        printer.setMaxLabelLength((byte) 220);
        printer.setVerticalAdjust((byte) -4);
        printer.setHorizontalAdjust((byte) 6);
        printer.setBackFeedDistance((byte) 200);
        printer.setOverFeedDistance((byte) 150);
        printer.setIsOnBackFeed(true);
        printer.setIsOnOverFeed(false);
        printer.setSpeed((byte) 3);
        printer.unloadSettings();
        assertEquals(220, printer.getMaxLabelLength());
        assertEquals(-4, printer.getVerticalAdjust());
        assertEquals(6, printer.getHorizontalAdjust());
        assertEquals(200, printer.getBackFeedDistance());
        assertEquals(150, printer.getOverFeedDistance());
        assertTrue(printer.isOnBackFeed());
        assertFalse(printer.isOnOverFeed());
        assertEquals(3, printer.getSpeed());

        String address = device.getConnection().getAddress();
        // Unload then load caches the written values again, so the stores after it leave max label
        // length and overfeed as they were.
        printer.unloadSettings();
        printer.loadSettings();
        store(address, 1, 0x4100, (byte) 10);
        store(address, 1, 0x2200, (byte) 1);
        assertEquals(220, printer.getMaxLabelLength());
        assertFalse(printer.isOnOverFeed());
    }
}
