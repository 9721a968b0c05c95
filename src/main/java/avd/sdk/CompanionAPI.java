/*
 * Java binding to the native "companion-api" library. The static block loads the library and calls
 * the native BluetoothConnector.Init the first time this class initializes, before any of its
 * native methods can run. The nested classes are plain data holders: CDParameter passes settings
 * into and out of the parameter and command calls. The other holders carry button, raw, scan,
 * error and resource data. CDCallback subclasses supply NotifyCallback and are registered through
 * native methods.
 */
package avd.sdk;

public class CompanionAPI {

    static{
        System.loadLibrary("companion-api");
        // Placed after loadLibrary in the same block, because Init is native and the library must
        // be loaded first.
        BluetoothConnector.Init();
    }

    static public class CDParameter
    {
        public int nSetting;
        public byte bValue; // if the param is byte, only this field should be set
        public byte values[];  // if the param is byte[], only this field should be set
        public byte returnValues[];
        public int nReturnLength;
    }

    static public abstract class CDCallback {
        /**
         * Both start at zero, and no Java code here changes them after the constructor.
         */
        protected long peer;
        protected int hNotifyHandle;

        public CDCallback(){
            hNotifyHandle = 0;
            peer = 0;
        }

        public abstract void NotifyCallback(Object object);

        /**
         * Native; takes a device handle and a type ID and returns an int result.
         */
        native public int RegisterCallback(int CDIL_Handle, int typeID);
        native public int DeregisterCallback();
    }

    static public class CDCallbackButtonData{
        public byte bButtonState;
        public int nButtonOffset;
        public int hDevice;
    }

    static public class CDCallbackRawData{
        public byte bData[];
        public int hDevice;
    }

    static public class CDCallbackScanData{
        public byte bData[];
        public byte bBarcodeType;
        public int hDevice;
    }

    static public class CDCallbackErrorData{
        public int hDevice;
        public int nError;
    }

    static public class CDResourceEntry {
        public String alias;
        public int nType;
    }

    native public static int Initialize(String config);

    native public static int SetParameter(int hDevice, int nCount, byte bCategory, CDParameter parameters[]);
    native public static int GetParameter(int hDevice, int nCount, byte bCategory, CDParameter parameters[]);
    native public static int SendCommand(int hDevice, int nCount, byte bCategory, CDParameter parameters[]);

    native public static String GetErrorText(int nError) throws CompanionAPIException;

    native public static int SaveResource(int nType, String alias, String path);
    native public static int CheckResource(int nType, String alias);
    native public static int RemoveResource(int nType, String alias);
    /**
     * Returns an array rather than a code, so failures come back as CompanionAPIException.
     */
    native public static CDResourceEntry[] GetResourceList(int nType) throws CompanionAPIException;

    native public static int Print(int hDevice, String alias, int nQuantity, byte fields[][]);
    native public static int CDILPlaySound(int hDevice, String alias, int nRepeat);
    native public static int RawSend(int hDevice, int nLength, byte bData[]);

    native public static String GetComponentVersion(int component);
    /**
     * Returns an int result and may also throw CompanionAPIException.
     */
    native public static int Connect(int nConnectionType, String connectionSettings) throws CompanionAPIException;
    native public static int Disconnect(int hDevice);

    native public static void Debug_VerboseMode(boolean bEnable);
}
