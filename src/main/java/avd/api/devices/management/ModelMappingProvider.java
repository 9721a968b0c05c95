/*
 * Maps the model tokens of a device's component string (M.., PR.., SC..) to the classes
 * DeviceManager builds. Each model class sets its own token as its model version; a token with no
 * model, the empty string included, gives the base class.
 */
package avd.api.devices.management;

import avd.api.core.baseimplementation.BaseDevice;
import avd.api.core.baseimplementation.BasePrinter;
import avd.api.core.baseimplementation.BaseScanner;
import avd.api.devices.CD6140.CompanionDevice6140;
import avd.api.printers.Printer6140;
import avd.api.scanners.ScannerSe4500;
import avd.api.scanners.ScannerSe955;

public class ModelMappingProvider {
	public static Class<?> GetDeviceTypeFromString(String deviceType) {
		if ("M01".equals(deviceType))
			return CompanionDevice6140.class;
		return BaseDevice.class;
	}

	public static Class<?> GetPrinterTypeFromString(String printerType) {
		if ("PR01".equals(printerType))
			return Printer6140.class;
		return BasePrinter.class;
	}

	public static Class<?> GetScannerTypeFromString(String scannerType) {
		if ("SC01".equals(scannerType))
			return ScannerSe4500.class;
		if ("SC02".equals(scannerType))
			return ScannerSe955.class;
		return BaseScanner.class;
	}
}
