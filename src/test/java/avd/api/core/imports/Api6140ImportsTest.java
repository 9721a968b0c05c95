/*
 * Checks the adapter under a device's components on its own. It covers saving, listing, checking
 * and removing resources under a resource path, and the cache that serves parameter reads until a
 * component's unloadSettings drops it. It also covers set sessions that hold writes until their
 * end, and the refusals of an adapter that never connected. Device memory is filled through store,
 * where category 1 is the one the adapter reads as CommandCategory.Printer, and deviceByte reads
 * it through a connection of its own, past any cache.
 */
package avd.api.core.imports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import avd.api.core.IDevice;
import avd.api.core.exceptions.ApiConfigurationException;
import avd.api.testing.DeviceTestBase;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Api6140ImportsTest extends DeviceTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesChecksListsAndRemovesResources() throws Exception {
        IApiAdapter api = createDevice("M01PR01SC01").getApi();
        // The directory given sits below folders the test never makes, yet the saves that follow
        // are expected to succeed.
        api.initializeResourcePath(new File(folder.getRoot(), "cache/resources").getPath());
        // One empty file is the source of all three saves; its content is never read back here.
        File file = folder.newFile("any.bin");
        api.saveResourceInApi(ResourceMediaType.Lnt, "price", file.getPath());
        api.saveResourceInApi(ResourceMediaType.Lnt, "shelf", file.getPath());
        api.saveResourceInApi(ResourceMediaType.Graphic, "logo", file.getPath());
        api.checkResourceInApi(ResourceMediaType.Graphic, "logo");
        // The list is sorted before comparing because the test does not rely on its order; once
        // one name is left, no sort is needed.
        String[] templates = api.getResourceList(ResourceMediaType.Lnt);
        Arrays.sort(templates);
        assertArrayEquals(new String[] {"price", "shelf"}, templates);
        // A media type with nothing saved gives an empty array of length 0, not an error.
        assertEquals(0, api.getResourceList(ResourceMediaType.Font).length);

        api.removeResourceFromApi(ResourceMediaType.Lnt, "price");
        assertArrayEquals(new String[] {"shelf"}, api.getResourceList(ResourceMediaType.Lnt));
        // Removing a name already removed, checking it, and saving from a file that doesn't exist
        // all fail with error code 4.
        assertEquals(4, assertThrows(ApiConfigurationException.class, () -> api.removeResourceFromApi(ResourceMediaType.Lnt, "price")).getErrorCode());
        assertEquals(4, assertThrows(ApiConfigurationException.class, () -> api.checkResourceInApi(ResourceMediaType.Lnt, "price")).getErrorCode());
        assertEquals(4, assertThrows(ApiConfigurationException.class,
                () -> api.saveResourceInApi(ResourceMediaType.Font, "missing", new File(folder.getRoot(), "missing").getPath())).getErrorCode());
    }

    @Test
    public void aCachedValueIsReadWithoutAskingTheDevice() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        String address = device.getConnection().getAddress();
        // The 3 is read once and then served from the cache, so the 4 stored next is not seen
        // until the printer's unloadSettings drops the cached values.
        store(address, 1, 0x3400, (byte) 3);
        assertEquals(3, device.getApi().getByteParameter(CommandCategory.Printer, 0x3400));
        store(address, 1, 0x3400, (byte) 4);
        assertEquals(3, device.getApi().getByteParameter(CommandCategory.Printer, 0x3400));

        device.getPrinter().unloadSettings();
        assertEquals(4, device.getApi().getByteParameter(CommandCategory.Printer, 0x3400));
    }

    @Test
    public void aSetSessionWritesItsCategoryOnlyAtItsEnd() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        String address = device.getConnection().getAddress();
        // Two sessions are open at once, one per category, and each end writes only its own
        // category's held values. Ending the device session therefore leaves the printer's
        // contrast unwritten, while getContrast already reports it.
        device.beginSetSession();
        device.getPrinter().beginSetSession();
        device.setSoundVolume(9);
        device.getPrinter().setContrast((byte) 4);
        assertEquals(9, device.getSoundVolume());
        // deviceByte reads memory through its own connection, so 0 here means the volume is only
        // held in the session; memory at a fresh address is expected to read 0. After this call
        // deviceEnd would refer to the probe's link, which this test never uses.
        assertEquals(0, deviceByte(address, CommandCategory.Device, 0x1700));

        device.endSetSession();
        assertEquals(9, deviceByte(address, CommandCategory.Device, 0x1700));
        assertEquals(0, deviceByte(address, CommandCategory.Printer, 0x3400));
        assertEquals(4, device.getPrinter().getContrast());
        device.getPrinter().endSetSession();
        assertEquals(4, deviceByte(address, CommandCategory.Printer, 0x3400));

        // A second session ends with no change, and the plain setContrast after it must reach
        // getContrast at once, so an ended session no longer holds writes.
        device.getPrinter().beginSetSession();
        device.getPrinter().setContrast((byte) 4);
        device.getPrinter().endSetSession();
        device.getPrinter().setContrast((byte) 6);
        assertEquals(6, device.getPrinter().getContrast());
    }

    @Test
    public void anAdapterWithNoConnectionRefusesAndKeepsNoFailedSession() throws Exception {
        // An adapter that never connected fails plain reads and writes with error code 9.
        Api6140Imports api = new Api6140Imports();
        assertEquals(9, assertThrows(ApiConfigurationException.class, () -> api.getByteParameter(CommandCategory.Device, 0x1100)).getErrorCode());
        assertEquals(9, assertThrows(ApiConfigurationException.class, () -> api.setByteParameter(CommandCategory.Device, 0x1100, (byte) 1)).getErrorCode());

        // Inside a set session the write is only held, so it succeeds and reads back. Ending the
        // session must reach the device and fails with 9, after which the held value is gone and
        // the read fails again.
        api.beginSetSession(CommandCategory.Device);
        api.setShortParameter(CommandCategory.Device, 0x1100, (short) 2);
        assertEquals(2, api.getUnsignedShortParameter(CommandCategory.Device, 0x1100));
        assertEquals(9, assertThrows(ApiConfigurationException.class, () -> api.endSetSession(CommandCategory.Device)).getErrorCode());
        assertEquals(9, assertThrows(ApiConfigurationException.class, () -> api.getUnsignedShortParameter(CommandCategory.Device, 0x1100)).getErrorCode());
    }
}
