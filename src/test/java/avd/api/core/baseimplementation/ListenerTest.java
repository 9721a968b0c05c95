/*
 * Checks how trigger, scan and error listeners are added to and removed from a device. Events are
 * raised on the device end, and listeners record into the shared heard queue. The cases cover
 * keeping delivery while any listener remains, removing a two-argument listener by the same
 * reference that was added, registering one listener twice, and removal on one device leaving
 * another device untouched.
 */
package avd.api.core.baseimplementation;

import static org.junit.Assert.assertEquals;

import avd.api.core.IDevice;
import avd.api.core.IErrorListener;
import avd.api.core.IListenerTriggerPress;
import avd.api.core.IScanListener;
import avd.api.core.ITriggerPressListener;
import avd.api.testing.DeviceTestBase;

import org.junit.Test;

public class ListenerTest extends DeviceTestBase {
    @Test
    public void theNativeCallbackStaysWhileAnyListenerIsLeft() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IListenerTriggerPress first = (button, state, source) -> heard.add("first");
        IListenerTriggerPress second = (button, state, source) -> heard.add("second");
        device.addListenerTriggerPress(first);
        device.addListenerTriggerPress(second);
        // With one of the two listeners removed, a press still reaches the other one.
        device.removeListenerTriggerPress(first);
        deviceEnd(device).press(0, 1);
        assertEquals("second", nextHeard());

        // After the last listener is removed, a press produces nothing, which
        // assertNothingMoreHeard checks.
        device.removeListenerTriggerPress(second);
        deviceEnd(device).press(0, 1);
        assertNothingMoreHeard(device);
    }

    @Test
    public void aDeprecatedListenerIsRemovedThroughAFreshWrapper() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        ITriggerPressListener listener = (button, state) -> heard.add("pressed");
        device.addTriggerPressListener(listener);
        // Removing the same two-argument listener instance that was added takes it off, for both
        // the trigger listener and the scanner's scan listener, so neither the press nor the scan
        // below is heard.
        device.removeTriggerPressListener(listener);
        IScanListener scanListener = (text, symbol) -> heard.add("scanned");
        device.getScanner().addScanListener(scanListener);
        device.getScanner().removeScanListener(scanListener);

        deviceEnd(device).press(0, 1);
        deviceEnd(device).scan(1, "code");
        assertNothingMoreHeard(device);
    }

    @Test
    public void aListenerAddedTwiceIsToldTwice() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IListenerTriggerPress listener = (button, state, source) -> heard.add(button + " " + state);
        // Adding the same listener twice registers it twice, and one press (button 1, state 1,
        // which is a FeedButton press) is heard twice.
        device.addListenerTriggerPress(listener);
        device.addListenerTriggerPress(listener);

        deviceEnd(device).press(1, 1);
        assertEquals("FeedButton Pressed", nextHeard());
        assertEquals("FeedButton Pressed", nextHeard());
    }

    @Test
    public void aDeprecatedListenerRemovedFromOneDeviceStaysOnTheOther() throws Exception {
        IDevice one = createDevice("M01PR01SC01");
        IDevice other = createDevice("M01PR01SC01");
        IErrorListener listener = (text, code) -> heard.add("error " + code);
        one.addDeviceErrorListener(listener);
        other.addDeviceErrorListener(listener);
        // The same listener is on both devices, and removing it from the first one leaves it
        // registered on the second.
        one.removeDeviceErrorListener(listener);

        deviceEnd(one).error(5, 0x0316);
        assertNothingMoreHeard(one);
        // Only the second device's error is heard: 0x0319 is 793, while the first device's 0x0316
        // went to no listener.
        deviceEnd(other).error(5, 0x0319);
        assertEquals("error 793", nextHeard());
    }
}
