/*
 * Stand-in for the U20 reader's sensor hardware, as the project's driver (ValdaTor.Driver) sees
 * it: an ISensor whose frames are the finger picture (FingerPicture). The driver's own parts, the
 * device selection, the USB connection that it opens and the capture sequence, run on top of it.
 */
package standin.device;

import ValdaTor.Driver.DeviceInfoParam;
import ValdaTor.Driver.ISensor;

public class U20Sensor extends ISensor {

    static final int WIDTH = 260;
    static final int HEIGHT = 300;
    static final long NO_DEVICE = 55;
    static final long NO_FINGER = 54;

    private boolean open;

    private long frame(byte[] buffer, int[] nfiq) {
        byte[] grey = FingerPicture.read(WIDTH, HEIGHT);
        if (!open || grey == null || buffer.length < grey.length) {
            return open ? NO_FINGER : NO_DEVICE;
        }
        System.arraycopy(grey, 0, buffer, 0, grey.length);
        if (nfiq != null) {
            nfiq[0] = 5 - FingerPicture.quality(grey, grey.length) / 21;
        }
        return 0;
    }

    @Override
    public long openDevice(long devType) {
        open = getSGUsbInterface().fduUSBInitialize() == 0;
        return open ? 0 : NO_DEVICE;
    }

    @Override
    public long closeDevice() {
        open = false;
        getSGUsbInterface().fduUSBCloseValdaTor();
        return 0;
    }

    @Override
    public long close() {
        return closeDevice();
    }

    @Override
    public long getDeviceInfo(DeviceInfoParam deviceInfo) {
        deviceInfo.imageWidth = WIDTH;
        deviceInfo.imageHeight = HEIGHT;
        return open ? 0 : NO_DEVICE;
    }

    @Override
    public long captureImage(byte[] imageBuffer, boolean firstOp, int[] badCaptureDetect, int[] nfiq, boolean[] isLiveFinger) {
        badCaptureDetect[0] = 0;
        isLiveFinger[0] = true;
        return frame(imageBuffer, nfiq);
    }

    @Override
    public long captureImage(byte[] imageBuffer, boolean forceCapture, boolean dumpFrame, int[] width,
                             int[] height, boolean[] fingerPresent) {
        width[0] = WIDTH;
        height[0] = HEIGHT;
        fingerPresent[0] = true;
        return frame(imageBuffer, null);
    }

    @Override
    public long getImageEx(byte[] imageBuffer, long gainState, long gain, long timeOfCapture) {
        return frame(imageBuffer, null);
    }

    @Override
    public long getImage(byte[] imageBuffer) {
        return frame(imageBuffer, null);
    }

    /** A finger touches the sensor when the run has put one on it. */
    @Override
    public long getStatusOfTouchChip(boolean[] touched) {
        touched[0] = open && System.getProperty("fingerprint.image") != null;
        return open ? 0 : NO_DEVICE;
    }

    @Override
    public long WriteFWData(byte[] data, int length, boolean addDate) {
        return open ? 0 : NO_DEVICE;
    }

    @Override
    public void writeData(byte address, byte value) {
    }

    @Override
    public long setBrightnessEx(int brightness, boolean updateGain) {
        m_Brightness = brightness;
        return 0;
    }

    @Override
    public long setExposureEx(long expTime, long expGain) {
        return 0;
    }

    @Override
    public long dumpFrame() {
        return 0;
    }
}
