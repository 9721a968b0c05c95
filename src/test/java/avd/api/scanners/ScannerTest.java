/*
 * Checks the scanner components against device memory at category 2. It covers each setter
 * followed by a configuration-complete command, the commands that drive scanning, and how a reset
 * reloads settings. It also covers scan frames turned into text and symbology for both listener
 * kinds, and the extra settings and loads of ScannerSe4500 and ScannerSe955. A value stored after
 * a load is expected to stay unseen, because reads are served from the cache until unloadSettings.
 */
package avd.api.scanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import avd.api.core.BarcodeType;
import avd.api.core.IDevice;
import avd.api.core.IScanner;
import avd.api.core.ScanMode;
import avd.api.core.imports.CommandCategory;
import avd.api.testing.DeviceTestBase;

import org.junit.Test;

public class ScannerTest extends DeviceTestBase {
    @Test
    public void writesItsSettingsEachFollowedByConfigurationComplete() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IScanner scanner = device.getScanner();
        scanner.setMode(ScanMode.Continuous);
        scanner.setDecodeSessionTimeout(30);
        scanner.setAimDuration(5);
        scanner.setLinearSecurityLevel(2);
        // The setting writes themselves add nothing to the text received; each of the four setters
        // adds one identical command line after it.
        assertEquals("COMMAND 2 4352 0\n".repeat(4), deviceEnd(device).received());

        scanner.unloadSettings();
        assertEquals(ScanMode.Continuous, scanner.getMode());
        assertEquals(30, scanner.getDecodeSessionTimeout());
        assertEquals(5, scanner.getAimDuration());
        assertEquals(2, scanner.getLinearSecurityLevel());
        scanner.setMode(ScanMode.Compatible);
        scanner.unloadSettings();
        assertEquals(ScanMode.Compatible, scanner.getMode());
    }

    @Test
    public void sendsItsCommandsAndReloadsAfterAReset() throws Exception {
        IDevice device = createDevice("M01PR01SC02");
        IScanner scanner = device.getScanner();
        scanner.startScan();
        scanner.stopScan();
        scanner.enableScan(true);
        scanner.enableScan(false);
        scanner.disableAllBarcodes();
        // getMode later reports the 2 stored before resetConfiguration as Compatible, while the 0
        // stored after the reset goes unseen, so the reset reloads the settings from memory.
        store(device.getConnection().getAddress(), 2, 0x2100, (byte) 2);
        scanner.resetConfiguration();
        // Six calls give six command lines in call order, and enableScan(true) and
        // enableScan(false) send different commands.
        assertEquals("COMMAND 2 5632 0\nCOMMAND 2 5888 0\nCOMMAND 2 5120 0\nCOMMAND 2 5376 0\n"
                + "COMMAND 2 4864 0\nCOMMAND 2 4608 0\n", deviceEnd(device).received());

        store(device.getConnection().getAddress(), 2, 0x2100, (byte) 0);
        assertEquals(ScanMode.Compatible, scanner.getMode());
    }

    @Test
    public void tellsItsListenersTheTextAndSymbologyOfEachScan() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        device.getScanner().addScanListener((text, symbol) -> heard.add("deprecated " + text + " " + symbol));
        device.getScanner().addListenerScan((text, symbol, source) -> heard.add(text + " " + symbol + " " + (source == device)));

        // Barcode types 28 and 136 are expected as Qr and Upca_5. For each scan the listener added
        // through addScanListener hears it first, and scans are heard in the order sent.
        deviceEnd(device).scan(28, "https://example.org/");
        deviceEnd(device).scan(136, "01234567890512345");
        assertEquals("deprecated https://example.org/ Qr", nextHeard());
        assertEquals("https://example.org/ Qr true", nextHeard());
        assertEquals("deprecated 01234567890512345 Upca_5", nextHeard());
        assertEquals("01234567890512345 Upca_5 true", nextHeard());
    }

    @Test
    public void se4500WritesItsOwnSettingsAndLoadsThemAll() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        ScannerSe4500 scanner = (ScannerSe4500) device.getScanner();
        assertNotNull(scanner.getQrCode());
        scanner.setBidirRedundancy(3);
        scanner.setIsPickListModeEnabled(true);
        scanner.unloadSettings();
        assertEquals(3, scanner.getBidirRedundancy());
        assertTrue(scanner.isPickListModeEnabled());

        String address = device.getConnection().getAddress();
        // Six offsets get the values 1 to 6 before loadSettings; reading 1 to 6 again after they
        // are zeroed shows that loadSettings cached all six.
        int[] offsets = {0x2100, 0x2500, 0x1103, 0x3400, 0x111C, 0x1113};
        for (int i = 0; i < offsets.length; i++) {
            store(address, 2, offsets[i], (byte) (i + 1));
        }
        scanner.unloadSettings();
        scanner.loadSettings();
        for (int offset : offsets) {
            store(address, 2, offset, (byte) 0);
        }
        for (int i = 0; i < offsets.length; i++) {
            assertEquals(i + 1, device.getApi().getByteParameter(CommandCategory.Scanner, offsets[i]));
        }
        scanner.unloadSettings();
        // After loadBaseSettings the 1 stored at 0x2500 is expected to go unseen, so pick list
        // mode reads false.
        scanner.loadBaseSettings();
        store(address, 2, 0x2500, (byte) 1);
        assertFalse(scanner.isPickListModeEnabled());
    }

    @Test
    public void se955WritesItsOwnSettingsAndLoadsThemAll() throws Exception {
        IDevice device = createDevice("M01PR01SC02");
        ScannerSe955 scanner = (ScannerSe955) device.getScanner();
        // getgsGs1 is only checked to be non-null.
        assertNotNull(scanner.getgsGs1());
        scanner.setBidirRedundancy(2);
        scanner.unloadSettings();
        assertEquals(2, scanner.getBidirRedundancy());

        String address = device.getConnection().getAddress();
        // loadSettings reads the 4 at 0x2600 and the 5 at 0x3400, and getBidirRedundancy is
        // expected to give that 4 after the memory is zeroed.
        store(address, 2, 0x2600, (byte) 4);
        store(address, 2, 0x3400, (byte) 5);
        scanner.unloadSettings();
        scanner.loadSettings();
        store(address, 2, 0x2600, (byte) 0);
        store(address, 2, 0x3400, (byte) 0);
        assertEquals(4, scanner.getBidirRedundancy());
        assertEquals(5, device.getApi().getByteParameter(CommandCategory.Scanner, 0x3400));
    }
}
