/*
 * Connects to a Bluetooth device by address over an insecure RFCOMM socket and moves bytes between
 * that socket and native code. Start opens the socket and launches a worker thread. The worker
 * reads from the input stream, appends each chunk to a shared buffer and calls the native
 * NotifyDataAvailable with the stored handle. Read drains the whole buffer under the same lock. If
 * a read fails, the worker sets the dropped flag and notifies once more. The expected order is the
 * constructor, then Start, then any Write and Read calls, then Stop.
 */
package avd.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothConnector {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private String deviceAddress = null;
	private BluetoothSocket bluetoothSocket = null;
	private InputStream inStream = null;
	private OutputStream outStream = null;
	private static final int IN_BUFFER_SIZE = 800;
	/**
	 * Fixed-size store filled by the worker thread; inBufferBytesAvailable counts the bytes in it
	 * that no Read has yet returned.
	 */
	private byte[] inBuffer = new byte[IN_BUFFER_SIZE];
	private int inBufferBytesAvailable = 0;
	/**
	 * Volatile because the worker thread writes it while caller threads read it through
	 * GetDroppedConnFlag.
	 */
	private volatile boolean ConnDroppedFlag = false;
	
	private Thread workerThread = null;
	private int connectorObject; // handle of the native connector, passed back to NotifyDataAvailable
	
	private static final String TAG = "ApiLogConnector";
	private static Logger logger = LoggerFactory.getLogger(TAG);

	public static native void Init();
	private static native void NotifyDataAvailable(int connectorObject);
	
	public BluetoothConnector(String deviceAddress, int connectorObject) {
		logger.debug("Create bluetooth connector for serial address {} with object {}", deviceAddress, connectorObject);
		this.deviceAddress = deviceAddress;
		this.connectorObject = connectorObject;
	}
	
	/**
	 * Returns 0 once connected and the worker has started, or CD_ERROR_CONNECTION_FAILED if
	 * creating or connecting the socket throws; in that case no worker thread is started.
	 */
	public int Start() {
		logger.debug("Start called for device {}", deviceAddress);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Android documents that an ongoing discovery slows down a connect, so discovery is
		// cancelled first.
		bluetoothAdapter.cancelDiscovery();
		BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
		
		try {
            logger.debug("Creating bluetooth socket for device {}", deviceAddress);
			bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			logger.debug("Connecting socket for device {}", deviceAddress);
			bluetoothSocket.connect();
            logger.debug("Connected successfully; now obtaining socket instream and outstream for device {}", deviceAddress);
			inStream = bluetoothSocket.getInputStream();
			outStream = bluetoothSocket.getOutputStream();
		} catch (IOException connectException) {
			if(bluetoothSocket != null)
				try { bluetoothSocket.close(); } catch (IOException closeException) { }
			return CompanionAPIErrors.CD_ERROR_CONNECTION_FAILED;
		}

		// Cleared before the worker starts so a restart after an earlier drop does not report a
		// stale drop.
		ConnDroppedFlag = false;
		
		workerThread = new Thread(new Runnable() {
			public void run() {
				try {
					byte[] tmpBuffer = new byte[IN_BUFFER_SIZE];
					// A blocking read does not return on interrupt alone; the loop normally ends
					// when Stop closes the stream and read throws.
					while(!Thread.currentThread().isInterrupted()) {
						int numBytesRead = inStream.read(tmpBuffer);
						if(numBytesRead > 0) {
                            logger.info("Number of bytes read for device {}: {}", deviceAddress, numBytesRead);
							appendBytesToInBuffer(tmpBuffer, numBytesRead);
							NotifyDataAvailable(connectorObject);
                            logger.info("Notified successfully");
						}
					}
				} catch (IOException ioException) {
                    logger.debug("Exception caught while reading instream for device {}; exception reason: {}", deviceAddress, ioException.getMessage());
					ConnDroppedFlag = true;
					// After Stop has interrupted the thread, the failure is expected, so native
					// code is only notified of unplanned drops.
					if(!Thread.currentThread().isInterrupted())
						NotifyDataAvailable(connectorObject); 
				}
			}
		});
		
		workerThread.start();
		return 0;
	}
	
	public void Stop() {
        logger.debug("Stop called for device {}", deviceAddress);
		if(workerThread != null) {
            logger.debug("Interrupting and destroying worker thread for device {}", deviceAddress);
			// Interrupting first sets the flag that the catch block checks, so closing the stream
			// below does not trigger a drop notification.
			workerThread.interrupt();
			workerThread = null;
			SystemClock.sleep(100);
		}

		if(inStream != null) {
            logger.debug("Closing instream for device {}", deviceAddress);
			try { inStream.close();	} catch (IOException closeException) { }
			SystemClock.sleep(100);
		}
		if(outStream != null) {
            logger.debug("Closing outstream for device {}", deviceAddress);
			try { outStream.close(); } catch (IOException closeException) {	}
			SystemClock.sleep(100);
		}
		if(bluetoothSocket != null) {
            logger.debug("Closing and destroying bluetooth socket for device {}", deviceAddress);
			try { bluetoothSocket.close(); } catch (IOException closeException) { }
			bluetoothSocket = null;
		}
	}
	
	/**
	 * Throws NullPointerException if Start never obtained the output stream.
	 */
	public void Write(byte[] data) throws IOException {
		outStream.flush();
		outStream.write(data);
        logger.debug("Write for device {}: {} ", deviceAddress, Arrays.toString(data));
	}
	
	public byte[] Read(int maxBytes) throws IOException {
		// ignore maxBytes; just return everything available in inBuffer from Bluetooth read() operation
		return readAvailableBytesFromInBuffer();
	}

	/**
	 * Synchronized with readAvailableBytesFromInBuffer so an append and a drain never interleave;
	 * new bytes go after those already waiting.
	 */
	private synchronized void appendBytesToInBuffer(byte[] buffer, int bytes) {
		System.arraycopy(buffer, 0, inBuffer, inBufferBytesAvailable, bytes);
		inBufferBytesAvailable += bytes;
	}
	
	/**
	 * Returns null, not an empty array, when nothing is waiting. For example, chunks of 10 and 5
	 * bytes arriving before a Read come back as one 15-byte array, and the count resets to 0.
	 */
	private synchronized byte[] readAvailableBytesFromInBuffer() {
		byte[] data = null;
		if(inBufferBytesAvailable > 0) {
			data = Arrays.copyOf(inBuffer, inBufferBytesAvailable); // return all bytes read since last read
			inBufferBytesAvailable = 0; // everything has been read
		}
        logger.debug("Read for device {}: {}", deviceAddress, Arrays.toString(data));
		return data;
	}

	public boolean GetDroppedConnFlag() {
        logger.debug("Returning GetDroppedConnFlag for device {}: {}", deviceAddress, ConnDroppedFlag);
		return ConnDroppedFlag;
	}
}
