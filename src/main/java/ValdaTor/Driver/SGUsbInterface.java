/*
 * Wraps the Android USB host API for one sensor, keeping the UsbManager, the selected UsbDevice,
 * the device's single bulk endpoint and the open connection. Callers set the manager and the
 * device, then call fduUSBInitialize to open the device and claim its interface. After that,
 * fduUSBControlMessage and fduUSBBulkRead use the connection until fduUSBCloseValdaTor closes it.
 * The connection field is static, so every instance shares one connection and any instance can
 * close it.
 */
package ValdaTor.Driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class SGUsbInterface {

    private final static String TAG = "ValdaTor.Driver.SGUsbInterface";

    /**
     * Timeouts in milliseconds passed to controlTransfer and bulkTransfer.
     */
    private final static int TIMEOUT_CTRL_MSG = 2000;
    private final static int TIMEOUT_BULK_MSG = 2000;

    private UsbDevice               mDevice;
    /**
     * Because this is static, setConnection, fduUSBInitialize or fduUSBCloseValdaTor on one
     * instance changes it for every other instance.
     */
    private static UsbDeviceConnection  mConnection = null;

    private UsbManager              mUsbManager = null;
    /**
     * Set by fduUSBInitialize and used by every bulk read.
     */
    private UsbEndpoint             mEndpointBulk;

    public void setConnection(UsbDeviceConnection connection){
        mConnection = connection;
    }

    public UsbDeviceConnection getConnection(){
        return mConnection;
    }

    public void setDevice(UsbDevice device){
        mDevice = device;
    }

    public UsbDevice getDevice(){
        return mDevice;
    }

    public void setUsbManager(UsbManager usbManager){
        mUsbManager = usbManager;
    }

    public UsbManager getUsbManager(){
        return mUsbManager;
    }

	public long vidPIDIsValid()
	{
		return 0;
	}

	
	public long  fduUSBInitValdaTor()
	{
		return 0;
	}

	
	public long  fduUSBOpenValdaTorDevice(int dID)
	{
		return 0;
	}

    /**
     * Works when nothing is open; the field is cleared either way.
     */
    public void fduUSBCloseValdaTor()
    {
        Log.d(TAG, "fduUSBCloseValdaTor()");
        if( mConnection != null )   mConnection.close();
        mConnection = null;
    }

    /**
     * Accepts only a device with exactly one interface holding exactly one bulk endpoint; anything
     * else returns 2. Permission must already be granted, since this only checks hasPermission and
     * never requests it. Any existing connection is closed before the new one opens, and 0 is
     * returned only after the interface is claimed.
     */
    public long  fduUSBInitialize()
    {
        long err = 0;
        if(mDevice == null) {
            Log.e(TAG,"fduUSBInitialize() - mDevice is null");
            err = 2;
            return err;
        }

        if(mDevice.getInterfaceCount() != 1) {
            Log.e(TAG, "fduUSBInitialize() could not find interface");
            err = 2;
            return err;
        }

        UsbInterface usbIf = mDevice.getInterface(0);
        if(usbIf.getEndpointCount() != 1) {
            Log.e(TAG, "fduUSBInitialize() could not find endpoint");
            err = 2;
            return err;
        }

        UsbEndpoint usbEP = usbIf.getEndpoint(0);
        if(usbEP.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
            Log.e(TAG, "fduUSBInitialize() endpoint is not bulk type.");
            err = 2;
            return err;
        }
        // The endpoint is kept even if the open below fails.
        mEndpointBulk = usbEP;

        if(mUsbManager.hasPermission(mDevice)) {
            Log.d(TAG,"fduUSBInitialize() User has permission\n");
            if(mConnection != null) fduUSBCloseValdaTor();
            mConnection = mUsbManager.openDevice(mDevice);
            if(mConnection == null) {
                Log.e(TAG,"fduUSBInitialize() openDevice FAIL\n");
                err = 2;
                return err;
            }
            else {
                Log.d(TAG,"fduUSBInitialize() openDevice SUCCESS\n");
                // force true lets Android detach a kernel driver bound to the interface. If the
                // claim fails, the new connection is closed and cleared so no half-open connection
                // stays behind.
                boolean b =  mConnection.claimInterface(usbIf,true);
                if(b == true){
                    Log.d(TAG,"fduUSBInitialize() Claimed Interface [0]\n");
                }
                else{
                    Log.e(TAG, "fduUSBInitialize() Unable to claim Interface [0]\n");
                    mConnection.close();
                    mConnection = null;
                    return 2;
                }
                if(mConnection == null || b == false){
                    Log.e(TAG,"setDevice() open FAIL\n");
                    mConnection = null;
                    return 2;
                }
                else{
                    Log.d(TAG,"fduUSBInitialize() open SUCCESS\n");
                    return 0;
                }
            }
        }
        else {
            Log.e(TAG,"fduUSBInitialize() User does not have permission\n");
            err = 2;
            return err;
        }
    }


    public long fduUSBResetEndpoint()
	{
		return 0;
	}

	
	public long  fduUSBBulkWrite(int endpointIndex, int nDataLength, byte[] pData)
	{
		return 0;
	}

    /**
     * Needs a successful fduUSBInitialize first. Returns bulkTransfer's byte count, or a negative
     * value on failure or timeout.
     */
    public long fduUSBBulkRead(int nDataLength, byte[] pData)
    {
        long r = mConnection.bulkTransfer(mEndpointBulk, pData, nDataLength, TIMEOUT_BULK_MSG);
        if (r < 0) Log.e(TAG, "fduUSBBulkRead() request failed");
        return r;
    }

    /**
     * Serialized on this instance and clamps length to the buffer size, e.g. length 30 with an
     * 18-byte buffer transfers at most 18. The outcome is collapsed to 0 or 2: success returns 0
     * rather than the byte count, and a negative transfer result returns 2. With no open
     * connection, nothing is sent and 0 is returned.
     */
    public long fduUSBControlMessage(int requestType, int request, int value, int index, byte[] bytes, int length)
    {
        synchronized(this) {
            long r = 0;
            if (bytes != null) {
                if (length > bytes.length) {
                    length = bytes.length;
                }
            }
            if (mConnection != null) {
                r = mConnection.controlTransfer(requestType, request, value, index, bytes, length, TIMEOUT_CTRL_MSG);
                if (r < 0) {
                    SGLog.e(TAG, "fduUSBControlMessage() request failed");
                    SGLog.e(TAG, "fduUSBControlMessage() requestType[" + Integer.toHexString(requestType) +
                            "] request[" + Integer.toHexString(request) +
                            "] value[" + Integer.toHexString(value) +
                            "] index[" + Integer.toHexString(index) +
                            "]length[" + Integer.toHexString(length) + "]");
                    return 2;
                }
            }
            return 0;
        }
    }

}
