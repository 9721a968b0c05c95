/*
 * Creates a device by passing its connection, printer class, scanner class and name straight to
 * BaseDevice, then logs the creation. DeviceManager builds it by reflection and looks for a
 * constructor with exactly these four parameter types, so changing this signature breaks device
 * creation there.
 */
package avd.api.devices.CD6140;

import avd.api.core.IConnection;
import avd.api.core.baseimplementation.BaseDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompanionDevice6140 extends BaseDevice
{
    private static Logger logger = LoggerFactory.getLogger("ApiLogCompanionDevice6140");
    /**
     * Initialize new instance of {@link CompanionDevice6140} entity and bind it to provided connection,
     * printer class and scanner class.
     * @param connection object that will be used as a parent connection for this device
     * @param customPrinterType Printer class
     * @param customScannerType Scanner class
     * @param deviceName serial number of the device
     */
    public CompanionDevice6140(final IConnection connection, Class<?> customPrinterType, Class<?> customScannerType, final String deviceName)
    {
        // All printer and scanner wiring happens in BaseDevice, and this class adds only logging
        // to it.
        super(connection, customPrinterType, customScannerType, deviceName);
        logger.info("Initializing the instance of CompanionDevice6140 entity with provided connection entity, name of printer class and name of scanner class.");
    }
}
