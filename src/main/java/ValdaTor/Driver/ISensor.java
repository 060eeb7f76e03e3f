/*
 * Base class for a USB fingerprint sensor driver. Subclasses supply capture, exposure, brightness
 * and device open and close, while this class holds the shared settings and the USB requests
 * common to every model. selectDevice picks a matching device from the UsbManager's list and
 * stores it in the SGUsbInterface. Every later request in this class goes through that same
 * object's fduUSBControlMessage, so nothing reaches the device until its connection is open.
 * Methods return a long status with 0 for success, and several also leave it in m_ErrorCode for
 * getError; array parameters are single-slot outputs.
 */
package ValdaTor.Driver;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

public abstract class ISensor {

	// Abstract methods implemented by each sensor

	public abstract long close();
	/**
	 * Implemented per model. Callers such as SmartCapture3 treat a return of 0 as success and read
	 * their results back from the array arguments.
	 */
	public abstract long getDeviceInfo(DeviceInfoParam deviceInfo);
	public abstract long captureImage( byte[] ImageBuffer, boolean bFirstOp, int[] BadCaptureDetect, int[] NFIQ, boolean[] useExposureOnly);
	public abstract long getImageEx( byte[] ImageBuffer, long GainState, long gain, long TimeOfCapture);
	public abstract long WriteFWData(byte[] Data, int length, boolean bAddDate);
	public abstract long getStatusOfTouchChip(boolean[] bTouched);
	public abstract void writeData(byte address, byte value);
	public abstract long setBrightnessEx(int Brightness, boolean updateGain);
	public abstract long openDevice(long DevType);
	public abstract long closeDevice();
	public abstract long getImage(byte[] ImageBuffer);
	public abstract long dumpFrame();
	public abstract long captureImage(byte[] ImageBuffer, boolean useExposureOnly, boolean turnOffLedAfterCapture, int[] grayScaleImage, int[] averageGrayScaleLevel, boolean[] isLiveFinger);
	public abstract long setExposureEx(long expTime,long expGain );

	// Member variables
	private static final String TAG = "ValdaTor.Driver.ISensor";

	/**
	 * Last status stored by selectDevice, setLedOnEx, vxdSetIrLedOn and setBrightness (except when
	 * setBrightness rejects a value); read back through getError.
	 */
	protected long  m_ErrorCode;				// device error code

	/**
	 * Returned as is by HowToDetectFinger; SmartCapture3 skips its touch-chip check when this is
	 * 2.
	 */
	protected long     m_howToDetectFinger;
	protected boolean  m_AutoOnFlag;
	/**
	 * Gate for setLedOnEx: while false, the LED request always carries the off value 0.
	 */
	protected boolean  m_UseSensor_LED;
	/**
	 * Gate for vxdGetFakeDetectionLevel: while false the device is not asked and the default level
	 * is returned.
	 */
	protected boolean  m_bIRLedPopulated;
	/**
	 * Desired IR LED state; setIRLedOn passes it on and getStatusOfIRLed reports it without asking
	 * the device.
	 */
	protected  boolean  m_bTurnOnIRLed;
	protected int      m_iFakeDetectionLevel;


	protected int m_Brightness;
	protected int m_Contrast;
	protected int m_ExpGain;
	protected byte[] m_ImageBuffer;

	/**
	 * Product IDs matched in selectDevice, always together with VALDATOR_USB_VID.
	 */
	protected static final int VALDATOR_SDU03P_PID		= 0x1000;
	protected static final int VALDATOR_SDU04P_PID		= 0x2000;
	protected static final int VALDATOR_U20_PID			= 0x2200;
	private static final int VALDATOR_USB_VID			= 0x1162;
	protected static final int MAX_DEVS		 			= 10;

	/**
	 * Device-type codes accepted by selectDevice alongside the wildcard 255; SG_DEV_FDU03 is also
	 * the only type vxdIsIRLedPopulated treats as having an IR LED.
	 */
	protected static final int SG_DEV_FDU03			    = 4;	// SDU03P
	protected static final int SG_DEV_FDU04			    = 5;	// SDU04P
	protected static final int SG_DEV_FDU05			    = 6;    // U20
	protected static final int USB			 			= 957;
	protected static final int VXD_SENSOR_CHIP_TYPE_UNKNOWN	        = 0;
	protected static final int VXD_SENSOR_CHIP_TYPE_PO3130  	    = 1;
	protected static final int VXD_SENSOR_CHIP_TYPE_PO3130_REV1		= 2;
	protected static final int VXD_SENSOR_CHIP_TYPE_POA030R  		= 4;
	protected static final int VXD_SENSOR_CHIP_TYPE_SIDO020A 		= 5;
	/**
	 * Upper bound enforced by setBrightness.
	 */
	protected static final int MAX_BRIGHTNESS = 100;
	protected static final int FAKE_DETECTION_LEVEL_1 = 1;
	/**
	 * Level vxdGetFakeDetectionLevel returns when it does not or cannot read one from the device.
	 */
	protected static final int FAKE_DETECTION_LEVEL_DEFAULT = 1;

	@Override
	protected void finalize() throws Throwable{
		m_mSGUsbInterface = null;
		m_ImageBuffer=null;
		super.finalize();
	}

	/**
	 * The default instance has no UsbManager, so setSGUsbInterface, or setUsbManager on this
	 * object, must come before selectDevice, which calls getUsbManager().getDeviceList().
	 */
	private SGUsbInterface m_mSGUsbInterface = new SGUsbInterface();

	public void setSGUsbInterface(SGUsbInterface sgUsbInterface){
		m_mSGUsbInterface = sgUsbInterface;
	}

	public SGUsbInterface getSGUsbInterface(){
		return m_mSGUsbInterface;
	}

	public long getError(){
		return m_ErrorCode;
	}

	/**
	 * Scans attached devices in the map's iteration order and takes the first one whose vendor ID
	 * is VALDATOR_USB_VID and whose product ID fits the requested type. For example, deviceType 5
	 * accepts only product 0x2000, while 255 takes whichever supported product comes first. The
	 * chosen UsbDevice is only stored, not opened. Returns 0 on a match and 55 otherwise, storing
	 * the result in m_ErrorCode.
	 */
	public long selectDevice(long deviceType) {
		HashMap<String, UsbDevice> deviceList = getSGUsbInterface().getUsbManager().getDeviceList();
		int nNumDev = deviceList.size();
		long err = 0;

		if(nNumDev > 0) {
			Collection<UsbDevice> usbDevList = deviceList.values();
			for(int i = 0; i < usbDevList.size(); i++) {
				UsbDevice usbDevice = (UsbDevice)usbDevList.toArray()[i];
				int nProductId = usbDevice.getProductId();
				// 255 accepts any supported device type
				if((deviceType == SG_DEV_FDU03 || deviceType == 255)
						&& (VALDATOR_USB_VID == usbDevice.getVendorId())
						&& (VALDATOR_SDU03P_PID == nProductId)) {
					Log.d(TAG, "Found SDU03P");
					getSGUsbInterface().setDevice(usbDevice);
					m_ErrorCode = err;
					return  err;
				}
				else if((deviceType == SG_DEV_FDU04 || deviceType == 255)
						&& (VALDATOR_USB_VID == usbDevice.getVendorId())
						&& (VALDATOR_SDU04P_PID == nProductId)) {
					Log.d(TAG, "Found SDU04P");
					getSGUsbInterface().setDevice(usbDevice);
					m_ErrorCode = err;
					return  err;
				}
				else if((deviceType == SG_DEV_FDU05 || deviceType == 255)
						&& (VALDATOR_USB_VID == usbDevice.getVendorId())
						&& (VALDATOR_U20_PID == nProductId)) {
					Log.d(TAG, "Found U20");
					getSGUsbInterface().setDevice(usbDevice);
					m_ErrorCode = err;
					return err;
				}
			}
		}

		// no matching device found
		err = 55;
		m_ErrorCode = err;
		return err;
	}

	//Public Methods 

	public long resetDevice(long DevType)
	{
		// Reset is done by reopening through the subclass's openDevice; nothing else is cleared
		// here.
		return openDevice(DevType);
	}

	public long setLedOn(boolean OnOff)
	{
		return setLedOnEx(OnOff);
	}

	/**
	 * Sends vendor request 0x11 (request type 0x40, host to device) with value 1 only when OnOff
	 * is true and m_UseSensor_LED is set, and 0 otherwise. Any nonzero transfer result becomes 2,
	 * and the outcome is both stored and returned.
	 */
	protected long setLedOnEx(boolean OnOff)
	{
		int targetState = 0;
		if      (getSGUsbInterface() == null) 	return (m_ErrorCode = 2);
		else 					m_ErrorCode =  0;

		if(OnOff && m_UseSensor_LED)	targetState = 1;

		m_ErrorCode = getSGUsbInterface().fduUSBControlMessage(

				0x40,
				0x11,
				targetState, //value
				0,
				null,
				0);

		if(m_ErrorCode == 0) 	m_ErrorCode = 0;
		else             m_ErrorCode = 2;

		return m_ErrorCode;
	}

	/**
	 * Only the upper bound is checked here. A value over MAX_BRIGHTNESS returns 3 without touching
	 * the device or m_ErrorCode; any other value goes to setBrightnessEx with updateGain true, and
	 * its result is stored.
	 */
	public long setBrightness(int nBrightness)
	{
		if (nBrightness > MAX_BRIGHTNESS) 	return (3);
		else                                m_ErrorCode = setBrightnessEx(nBrightness, true);

		return m_ErrorCode ;
	}

	/**
	 * Returns the descriptor's bcdDevice field, or 0 when the descriptor read reports an error.
	 */
	protected long getFirmwareVersion()
	{
		long err, fw_version=0;
		USBDeviceDescriptor mUsbDeviceDescriptor = new USBDeviceDescriptor();
		err = getDeviceDescriptor(mUsbDeviceDescriptor);
		if(err == 0 )  	 fw_version = mUsbDeviceDescriptor.bcdDevice;
		else                                         fw_version = 0;

		return(fw_version);
	}

	/**
	 * The caller supplies the descriptor object, and it is filled in place from the standard
	 * offsets of the 18-byte reply.
	 */
	protected long getDeviceDescriptor(USBDeviceDescriptor mUsbDeviceDescriptor)
	{
		long ret = 0 ;
		byte[] DESCRIPTOR_BUFFER =  new byte[18];
		// standard GET_DESCRIPTOR request for the device descriptor
		ret = getSGUsbInterface().fduUSBControlMessage(
				0x80,
				0x06,
				0x0100,
				0,
				DESCRIPTOR_BUFFER,
				18);

		if(ret < 0) 	return 2;

		mUsbDeviceDescriptor.bLength = DESCRIPTOR_BUFFER[0];
		mUsbDeviceDescriptor.bDescriptorType = DESCRIPTOR_BUFFER[1];
		// Two-byte fields are little-endian: the odd-offset byte is shifted up 8 and the even one
		// ORed in as unsigned, e.g. [12]=0x80, [13]=0x01 gives 0x0180.
		mUsbDeviceDescriptor.bcdUSB = DESCRIPTOR_BUFFER[3];
		// Storing the high byte first sign-extends it, but the shift and the cast to short keep
		// only the low 16 bits. For example, 0x81 at [3] still gives 0x81 in the high byte.
		mUsbDeviceDescriptor.bcdUSB = (short) (mUsbDeviceDescriptor.bcdUSB << 8 | (DESCRIPTOR_BUFFER[2] & 0xFF));
		mUsbDeviceDescriptor.bDeviceClass = DESCRIPTOR_BUFFER[4];
		mUsbDeviceDescriptor.bDeviceSubClass = DESCRIPTOR_BUFFER[5];
		mUsbDeviceDescriptor.bDeviceProtocol = DESCRIPTOR_BUFFER[6];
		mUsbDeviceDescriptor.bMaxPacketSize0 = DESCRIPTOR_BUFFER[7];
		mUsbDeviceDescriptor.idVendor = DESCRIPTOR_BUFFER[9];
		mUsbDeviceDescriptor.idVendor = (short) (mUsbDeviceDescriptor.idVendor << 8 | (DESCRIPTOR_BUFFER[8] & 0xFF));
		mUsbDeviceDescriptor.idProduct = DESCRIPTOR_BUFFER[11];
		mUsbDeviceDescriptor.idProduct = (short) (mUsbDeviceDescriptor.idProduct << 8 | (DESCRIPTOR_BUFFER[10] & 0xFF));
		mUsbDeviceDescriptor.bcdDevice = DESCRIPTOR_BUFFER[13];
		mUsbDeviceDescriptor.bcdDevice = (short) (mUsbDeviceDescriptor.bcdDevice << 8 | (DESCRIPTOR_BUFFER[12] & 0xFF));
		mUsbDeviceDescriptor.iManufacturer = DESCRIPTOR_BUFFER[14];
		mUsbDeviceDescriptor.iProduct = DESCRIPTOR_BUFFER[15];
		mUsbDeviceDescriptor.iSerialNumber = DESCRIPTOR_BUFFER[16];
		mUsbDeviceDescriptor.bNumConfigurations = DESCRIPTOR_BUFFER[17];
		return 0;
	}

	public long HowToDetectFinger()
	{
		return (m_howToDetectFinger);
	}

	/**
	 * Dispatches to vxdWriteSerialNum or vxdReadSerialNum; bySN must hold at least 15 bytes either
	 * way.
	 */
	public long ReadWriteSN(byte [] bySN, boolean bWrite)
	{
		if (bWrite) return ( vxdWriteSerialNum(bySN) );
		else       return ( vxdReadSerialNum(bySN)  );
	}

	// Protected Methods
	protected long setIRLedOn()
	{
		return (setIRLedOnEx(m_bTurnOnIRLed));
	}

	/**
	 * Returns 3 for a null array; otherwise copies the cached m_bTurnOnIRLed into bStatus[0] and
	 * returns 0, with no device request.
	 */
	protected long getStatusOfIRLed(boolean[] bStatus)
	{
		long ret = (bStatus == null) ? (3) : (0);
		if (ret == 0 ) bStatus[0] = (m_bTurnOnIRLed);
		return (ret);
	}

	/**
	 * In this class nothing is sent and 4 is returned, so setIRLedOn reaches the device only
	 * through a subclass that replaces this method.
	 */
	protected long setIRLedOnEx(boolean bOn)
	{
		return(4);
	}

	protected boolean vxdIsIRLedPopulated(long deviceType)
	{
		// True only for SG_DEV_FDU03 (4); every other type, including the wildcard 255, gives
		// false.
		return( deviceType == SG_DEV_FDU03 );
	}

	protected long vxdSetIrLedOn(boolean bOn)
	{
		int turnOn = 0;
		if (bOn)	turnOn = 1;
		// Vendor request 0x12 with value 1 or 0; the transfer result is stored in m_ErrorCode
		// unchanged.
		m_ErrorCode = getSGUsbInterface().fduUSBControlMessage(
				0x40,
				0x12,
				turnOn,
				0x00,
				null,
				0);

		return (m_ErrorCode);
	}

	protected long vxdStartSendingImage()
	{
		// trigger starts image transfer
		long err = getSGUsbInterface().fduUSBControlMessage(
				0x40,
				0x01,  //Start sending image
				0x00,
				0x00,
				null,
				0);

		// Any nonzero transfer result is reported as 2, the same as in vxdStopSendingImage.
		if (err != 0 ) 	return ( 2);
		else 					return ( 0 );
	}

	protected long vxdStopSendingImage()
	{
		// trigger stops image transfer
		long err = getSGUsbInterface().fduUSBControlMessage(
				0x40,
				0x02,
				0x00, 0x00, null, 0);

		if (err != 0 ) 	return ( 2);
		else 					return ( 0 );
	}

	protected long resetCMOSImager()
	{
		return (4);
	}

	/**
	 * The device answers with 30 bytes, and the loop copies offsets 0, 2, …, 28 into
	 * byData[0..14], so byData must hold at least 15 bytes.
	 */
	protected long vxdReadSerialNum(byte[] byData)
	{
		byte[] SERIAL_BUFFER = new byte[30];

		long ret = getSGUsbInterface().fduUSBControlMessage(
				0xC0,
				0x25,
				0x00,
				0x00,
				SERIAL_BUFFER,
				30);

		if(ret < 0){
			return 2;
		}

		for(int i=0 ; i<15 ; i++)
		{
			 byData[i] = SERIAL_BUFFER[i*2];
		}

		return 0;
	}


	/**
	 * Mirror of vxdReadSerialNum: for example, byData starting A, B becomes A, 0, B, 0, … in the
	 * 30-byte buffer. byData must hold at least 15 bytes.
	 */
	protected long vxdWriteSerialNum(byte[] byData)
	{
		// serial bytes go to the even positions of the buffer
		byte[] SERIAL_BUFFER = new byte[30];
		for(int i=0 ; i<30 ; i++)
			SERIAL_BUFFER[i] = 0;
		for(int i=0 ; i<15 ; i++)
			SERIAL_BUFFER[i*2] = byData[i];


		long ret = getSGUsbInterface().fduUSBControlMessage(
				0x40,
				0x25,
				0x00,
				0x00,
				SERIAL_BUFFER,
				30);

		if(ret < 0){
			return 2;
		}

		return 0;
	}

	/**
	 * Packs the low 32 bits of expTime big-endian and sends them with vendor request 0x40; higher
	 * bits are dropped. For example, 0x00012345 gives {0x00, 0x01, 0x23, 0x45}. A nonzero transfer
	 * result returns 51.
	 */
	protected long vxdSetExposureByCommand( long expTime)
	{
		byte[] data = new byte[4];
	
		data[0] =  (byte)( (expTime & 0xFF000000 ) >> 24 );
		data[1] =  (byte)( (expTime & 0x00FF0000 ) >> 16 );
		data[2] =  (byte)( (expTime & 0x0000FF00 ) >> 8  );
		data[3] =  (byte)( (expTime & 0x000000FF )       );
		long err = getSGUsbInterface().fduUSBControlMessage(
				0x40,0x40,0,0,data,4);
		if (err != 0)  return 51;
		return 0;
	}





	/**
	 * When the IR LED is populated, reads one byte with vendor request 0x31 and returns it as the
	 * level. If the LED is absent or the read fails, FAKE_DETECTION_LEVEL_DEFAULT is returned. The
	 * byte is signed, so a value above 127 comes back negative.
	 */
	protected int vxdGetFakeDetectionLevel()
	{

		int Level = FAKE_DETECTION_LEVEL_DEFAULT;
		if(m_bIRLedPopulated) 
		{
			byte[] pdata  = {0x00,0x00,0x00,0x00};
			long err = getSGUsbInterface().fduUSBControlMessage(
					0xC0,
					0x31,
					0,
					0,
					pdata,
					1);
			if (err == 0) 	Level = pdata[0];
		}
		return(Level);
}


}
