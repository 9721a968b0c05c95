/*
 * Checked SDK exception; its printStackTrace override writes the usual trace between two
 * info-level Android log lines.
 */
package avd.sdk;

import android.util.Log;

public class CompanionAPIException extends Exception {

	public CompanionAPIException(){
		super();
	}

	public CompanionAPIException(String msg){
		super(msg);
	}

	@Override
	public void printStackTrace() {
		// Both markers use the DeviceListActivity tag, whichever class threw.
		Log.i("DeviceListActivity", "+Printing Stack Trace");
		super.printStackTrace();
		Log.i("DeviceListActivity", "-Finished printing Stack Trace");
	}
}
