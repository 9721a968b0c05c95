/*
 * Checks that ModelMappingProvider maps each known model token to its class, and any other token,
 * the empty string included, to the matching base class.
 */
package avd.api.devices.management;

import static org.junit.Assert.assertEquals;

import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.baseimplementation.BasePrinter;
import avd.api.core.baseimplementation.BaseScanner;
import avd.api.devices.CD6140.CompanionDevice6140;
import avd.api.printers.Printer6140;
import avd.api.scanners.ScannerSe4500;
import avd.api.scanners.ScannerSe955;

import org.junit.Test;

public class ModelMappingProviderTest {
    @Test
    public void mapsModelTokensToTheirClasses() {
        assertEquals(CompanionDevice6140.class, ModelMappingProvider.GetDeviceTypeFromString("M01"));
        assertEquals(Printer6140.class, ModelMappingProvider.GetPrinterTypeFromString("PR01"));
        assertEquals(ScannerSe4500.class, ModelMappingProvider.GetScannerTypeFromString("SC01"));
        assertEquals(ScannerSe955.class, ModelMappingProvider.GetScannerTypeFromString("SC02"));
    }

    @Test
    public void mapsOtherTokensToTheBaseClasses() {
        assertEquals(BaseDevice.class, ModelMappingProvider.GetDeviceTypeFromString("M02"));
        // An empty token is not an error; it maps to BasePrinter like any unknown one.
        assertEquals(BasePrinter.class, ModelMappingProvider.GetPrinterTypeFromString(""));
        assertEquals(BaseScanner.class, ModelMappingProvider.GetScannerTypeFromString("SC03"));
    }
}
