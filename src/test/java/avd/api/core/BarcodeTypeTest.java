/*
 * Checks that BarcodeType maps the device's numeric symbology codes to constants, with several
 * codes sharing one constant, and that None and Unknown stay distinct.
 */
package avd.api.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BarcodeTypeTest {
    @Test
    public void mapsDeviceCodesToSymbologies() {
        // Codes 17 and 40 both give Pdf417, so the mapping is many-to-one.
        assertEquals(BarcodeType.Pdf417, BarcodeType.getBarcodeType(17));
        assertEquals(BarcodeType.Pdf417, BarcodeType.getBarcodeType(40));
        assertEquals(BarcodeType.Upce1_5, BarcodeType.getBarcodeType(144));
    }

    @Test
    public void keepsNoneApartFromUnknown() {
        assertEquals(BarcodeType.None, BarcodeType.getBarcodeType(0));
        // Code 12 has no symbology and falls back to Unknown, while Unknown's own value also maps
        // back to Unknown.
        assertEquals(BarcodeType.Unknown, BarcodeType.getBarcodeType(12));
        assertEquals(BarcodeType.Unknown, BarcodeType.getBarcodeType(BarcodeType.Unknown.getValue()));
    }
}
