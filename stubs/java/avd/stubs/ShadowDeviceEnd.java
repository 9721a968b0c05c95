/*
 * Stand-in for the 6140 device's end of the Bluetooth link: the device itself is not rebuilt. A
 * Robolectric shadow of BluetoothSocket that notes each socket by its remote device's address when
 * it connects, and lets a test or the example act as the device: send scans, button presses and
 * errors in the device's frames ([kind][length low][length high][payload]), read what the phone
 * sent, break the link, and put values into the device's memory (kept by the stand-in library).
 */
package avd.stubs;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowDeviceEnd extends ShadowBluetoothSocket {
    static {
        try {
            // the device's memory lives in the library that CompanionAPI loads
            Class.forName("avd.sdk.CompanionAPI");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final Map<String, ShadowDeviceEnd> ends = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothSocket socket;

    private final ByteArrayOutputStream fromPhone = new ByteArrayOutputStream();

    private volatile boolean dropped;

    /**
     * Puts a value into the memory of the device at that address, as the device itself would.
     */
    public static native void store(String address, int category, int offset, byte[] value);

    /**
     * The end of the link last connected at that address.
     */
    public static ShadowDeviceEnd at(String address) {
        return ends.get(address);
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        ends.put(socket.getRemoteDevice().getAddress(), this);
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return new FilterInputStream(super.getInputStream()) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = super.read(buffer, offset, length);
                if (dropped) {
                    throw new IOException("Connection lost");
                }
                return count;
            }
        };
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return fromPhone;
    }

    public void scan(int barcodeType, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[data.length + 1];
        payload[0] = (byte) barcodeType;
        System.arraycopy(data, 0, payload, 1, data.length);
        send(2, payload);
    }

    public void press(int offset, int state) throws IOException {
        send(4, new byte[] {(byte) offset, (byte) state});
    }

    public void error(int kind, int code) throws IOException {
        send(kind, new byte[] {(byte) code, (byte) (code >> 8)});
    }

    /**
     * The text the phone has written to the device so far.
     */
    public String received() {
        return new String(fromPhone.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Breaks the link: the phone's next read fails.
     */
    public void drop() throws IOException {
        dropped = true;
        // wakes the waiting reader
        send(0, new byte[0]);
    }

    private void send(int kind, byte[] payload) throws IOException {
        OutputStream feeder = getInputStreamFeeder();
        feeder.write(new byte[] {(byte) kind, (byte) payload.length, (byte) (payload.length >> 8)});
        feeder.write(payload);
        feeder.flush();
    }
}
