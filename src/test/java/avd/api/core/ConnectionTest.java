package avd.api.core;

import static org.junit.Assert.assertEquals;

import avd.api.core.imports.IConnectionListener;
import avd.api.testing.DeviceTestBase;

import org.junit.Test;

public class ConnectionTest extends DeviceTestBase {
    @Test
    public void connectsAndDisconnectsTellingItsListeners() throws Exception {
        IConnection connection = createDevice("M01PR01SC01").getConnection();
        IConnectionListener listener = () -> heard.add("established " + connection.getState());
        connection.addConnectionListener(listener);

        connection.disconnect();
        assertEquals(ConnectionState.Closed, connection.getState());
        // Connecting twice in a row tells the listener only once, which the empty poll after it
        // confirms; the listener also sees the state already Open when it is called.
        connection.connect();
        connection.connect();
        assertEquals("established Open", heard.poll());
        assertEquals(null, heard.poll());

        connection.removeConnectionListener(listener);
        connection.disconnect();
        connection.connect();
        // After the listener is removed, a full disconnect and connect adds nothing to the queue.
        assertEquals(null, heard.poll());
    }

    @Test
    public void aDroppedLinkTellsTheErrorListenersWhileTheStateReadsClosed() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        IConnection connection = device.getConnection();
        IErrorListener removed = (text, code) -> heard.add("removed");
        connection.addConnectionErrorListener(removed);
        connection.addConnectionErrorListener((text, code) -> heard.add(code + " " + text));
        connection.addListenerConnectionError((text, code, source) -> heard.add(connection.getState() + " " + text));
        // The listener removed here must not be heard when the link drops.
        connection.removeConnectionErrorListener(removed);

        deviceEnd(device).drop();
        // The two-argument listener is heard first and gets code 0; the three-argument one then
        // reads the connection state as Closed.
        assertEquals("0 Connection with the device lost.", nextHeard());
        assertEquals("Closed Connection with the device lost.", nextHeard());
    }

    @Test
    public void anErrorCodeWithNoTextReachesTheListeners() throws Exception {
        IDevice device = createDevice("M01PR01SC01");
        device.getConnection().addListenerConnectionError((text, code, source) -> heard.add(code + " " + text + " " + (source == device)));

        // Code 1234 has no text, so the listeners receive a fixed fallback message, and the source
        // passed to them is the device itself.
        deviceEnd(device).error(6, 1234);
        assertEquals("1234 Failed to retrieve error description. true", nextHeard());
    }
}
