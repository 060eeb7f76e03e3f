/*
 * Runs one fingerprint capture with optional fake-finger checking over an ISensor, both obtained
 * from a FakeDetect. The detection level picks the path: 0 trusts the sensor, 1 adds the touch
 * chip, and 2 or more also runs FakeDetect.IsFake. GetImage first calls IsLiveFinger and, only for
 * a live finger, captures through CaptureSmartImage, which adjusts brightness between captures, or
 * CaptureNormalImage, which sets exposure. Start and End bracket the session, and m_bLedOn,
 * m_bIsLiveFinger and m_bSetInitBrightnessForCapture carry state from one call to the next.
 */
package ValdaTor.Driver;

public class SmartCapture3 {

    private static final int FAKE_DETECTION_LEVEL_0 = 0;
    private static final int FAKE_DETECTION_LEVEL_1 = 1;
    private static final int FAKE_DETECTION_LEVEL_2 = 2;

    private FakeDetect m_pFakeDetector;
    /**
     * Last LED state requested, so SetLedOn sends only changes; it starts false.
     */
    private boolean m_bLedOn;
    /**
     * Touch state seen at Start or at the previous IsLiveFinger check.
     */
    private boolean m_bIsLiveFinger;
    /**
     * When true, the next capture reapplies the initial brightness or exposure. CaptureNormalImage
     * clears it, and CaptureSmartImage sets or clears it depending on the brightness it chose.
     */
    private boolean	m_bSetInitBrightnessForCapture;
    private int m_iInitBrightness;
    private long m_nDeviceId;
    private ISensor m_pFDU;


    public long Start(int nDetectMethod)
    {
        m_bSetInitBrightnessForCapture = true;
        boolean[] bStatus = new boolean[1];
        long error = 0;
        // Records the touch baseline that IsLiveFinger compares against, ignoring the return code.
        // Level 0 turns the LED on here; other levels keep it off until IsLiveFinger sees a
        // finger.
        m_pFDU.getStatusOfTouchChip(bStatus);
        m_bIsLiveFinger = bStatus[0];

        if(nDetectMethod == FAKE_DETECTION_LEVEL_0)
            SetLedOn(true);
        else
            SetLedOn(false);
        return (error);
    }
    public long End()
    {
        long error = 0;
        SetLedOn(false);
        return (error);
    }
    // Constructor
    public SmartCapture3(FakeDetect pFakeDetector)
    {
        m_pFakeDetector = pFakeDetector;
        m_pFDU = m_pFakeDetector.GetFDU();
        m_iInitBrightness = m_pFakeDetector.GetFakeBrightness();
        m_bSetInitBrightnessForCapture = true;
        m_nDeviceId = m_pFakeDetector.GetDeviceId();
    }

    /**
     * Sends a command only when bOn differs from m_bLedOn and returns 0 when nothing changes;
     * m_bLedOn is updated whatever setLedOnEx returns.
     */
    public long SetLedOn(boolean bOn)
    {
        long ret = 0;
        if(bOn != m_bLedOn)
        {
            ret = m_pFDU.setLedOnEx(bOn);
            m_bLedOn = bOn;
        }
        return (ret);
    }

    /**
     * Level 0 always returns true, with bOk equal to bUseOnlyNormalImage. Levels 1 and up read the
     * touch chip: no finger gives false and 57. A finger gives bOk true if bUseOnlyNormalImage is
     * set or no finger was seen at the previous check, then the LED goes on. Level 2 and up then
     * asks IsFake, and a fake gives false, 62 and the LED off. A negative level matches neither
     * branch and returns false with code 0.
     */
    private boolean IsLiveFinger(int nDetectMethod, int nFakeThreshold, boolean bUseOnlyNormalImage, boolean[] bOk, int[] nReason, long[] nReturnCode)
    {
        boolean bLive = false;
        boolean bOK = false;
        int[] nQuality = {0};
        int[] nScore = {0};
        int[] nIndex = {-1};
        boolean bTouched;
        long ret = 0;
        // Level 0
        if(nDetectMethod == FAKE_DETECTION_LEVEL_0)
        {
            if(bUseOnlyNormalImage)
            {
                bLive = true;
                bOK = true;
            }
            else
            {
                bLive = true;
                bOK = false;
            }
        }
        // Level 1 or 2
        else if(nDetectMethod >= FAKE_DETECTION_LEVEL_1)
        {
            boolean[] bStatus = new boolean[1];
            ret = m_pFDU.getStatusOfTouchChip(bStatus);
            bTouched = bStatus[0];
            bLive = bTouched;

            // If the touch-chip read itself fails, bLive keeps the raw status, bOk stays false,
            // the LED is left alone and the error is returned.
            if(ret == 0)
            {
                // Finger is on the sensor
                if(bTouched)
                {
                    if(bUseOnlyNormalImage)
                    {
                        bLive = true;
                        bOK = true;
                    }
                    else
                    {
                        // Touch state changed since Start()
                        if(bTouched != m_bIsLiveFinger)
                        {
                            // bTouched is true here, so a change means no finger was seen at Start
                            // or the previous check, e.g. a finger just placed.
                            bLive = true;
                            bOK = true;
                        }
                        // Touch state unchanged
                        else
                        {
                            bLive = true;
                            bOK = false;
                        }
                    }
                }
                // There is no finger on sensor
                else
                {
                    bLive = false;
                    bOK = false;
                    ret = 57;
                }
            }
            // Saved before the LED and IsFake steps, so the next call compares against this
            // reading.
            m_bIsLiveFinger = bTouched;
            if(ret == 0)
            {
                SetLedOn(true);
                if(nDetectMethod >= FAKE_DETECTION_LEVEL_2)
                {
                    // IsFake fills nQuality, nScore and nIndex; only nQuality is passed back,
                    // through nReason.
                    if(!m_pFakeDetector.IsFake(nDetectMethod, nFakeThreshold, nQuality, nScore, nIndex))
                    {
                        bLive = true;
                        bOK = true;
                    }
                    else
                    {
                        // fake finger detected
                        bLive = false;
                        ret = 62;
                        SetLedOn(false);
                    }
                }
                else 							bLive = true;
            }
        }
        if(bOk != null   ) bOk[0]  = bOK;
        // nReason gets the image quality that IsFake measured, or 0 when IsFake did not run.
        if(nReason != null ) nReason[0] = nQuality[0];
        if(nReturnCode != null) nReturnCode[0] = ret;

        return (bLive);
    }
    // Public Methods
    public long GetStatusOfTouchChip(int nDetectMethod, boolean[] bStatus)
    {
        long ret;
        boolean bTouched = false;
        boolean[] bTouchStatus = {false};
        // At level 0 the touch chip is not read, and the finger is reported present with 0.
        if(nDetectMethod >= FAKE_DETECTION_LEVEL_1)
        {
            ret = m_pFDU.getStatusOfTouchChip(bTouchStatus);
            bTouched = bTouchStatus[0];
        }
        else
        {
            bTouched = true;
            ret = 0;
        }
        if (bStatus != null) bStatus[0] = bTouched;
        return (ret);
    }

    /**
     * A failed sensor capture returns its own code unchanged. After a successful one, unless
     * HowToDetectFinger returns 2, the touch status decides: no touch turns the result into 57.
     * This includes a failed status read that leaves the flag false.
     */
    public long CaptureImage(int nDetectMethod, byte[] ImageBuffer, boolean useExposureOnly, int[] BadCaptureDetect, int[] NFIQ, boolean[] isLiveFinger)
    {
        boolean bTouched = true;
        long ret = m_pFDU.captureImage(ImageBuffer, useExposureOnly, BadCaptureDetect, NFIQ, isLiveFinger);
        if(ret == 0)
        {
            // 2: finger is detected by exposure, no touch chip check
            if(m_pFDU.HowToDetectFinger() != 2)
            {
                boolean[] bStatus = new boolean[1];
                ret = GetStatusOfTouchChip(nDetectMethod, bStatus);
                bTouched = bStatus[0];
            }
            if(!bTouched)
                ret = 57;
        }
        return (ret);
    }

    /**
     * At level 2 and up, exposure (gain 0) is set on every call. At lower levels it is set only
     * when m_bSetInitBrightnessForCapture is set or the device is SG_DEV_FDU03, and the flag is
     * then cleared. The IR LED is applied next, and the final CaptureImage always takes the image
     * whose result is returned.
     */
    public long CaptureNormalImage(int nDetectMethod, byte[] ImageBuffer, long TimeOfExposure, boolean useExposureOnlyForChecking, boolean checkLiveFinger)
    {
        long ret;
        int[] nBadCapture = new int[1];
        int[] nNFIQ = new int[1];
        boolean[] bOk = new boolean[1];
        nBadCapture[0] = 0;
        nNFIQ[0] = 0;
        bOk[0] = true;

        boolean bNormalImageTaken = false;

        if(nDetectMethod >= FAKE_DETECTION_LEVEL_2 )
            ret = m_pFDU.setExposureEx(TimeOfExposure, 0);
        else if(m_bSetInitBrightnessForCapture || m_nDeviceId == ISensor.SG_DEV_FDU03)
        {
            ret = m_pFDU.setExposureEx(TimeOfExposure, 0);
            m_bSetInitBrightnessForCapture = false;
            // For SG_DEV_FDU03 an extra capture follows the exposure change; the final capture
            // below overwrites both the buffer and the result.
            if(m_nDeviceId == ISensor.SG_DEV_FDU03)
                ret = CaptureImage(nDetectMethod, ImageBuffer, checkLiveFinger, nBadCapture, nNFIQ, bOk);
        }
        else
        {
            // No settings change here. GetImage passes bOK in, so a false bOK, e.g. level 1 with
            // the same finger present since the last check, skips the two dumpFrame calls.
            bNormalImageTaken = !useExposureOnlyForChecking;
            ret = 0;
        }
        m_pFDU.setIRLedOn();
        if(!bNormalImageTaken)
        {
            m_pFDU.dumpFrame();
            m_pFDU.dumpFrame();
        }
        ret = CaptureImage(nDetectMethod, ImageBuffer, checkLiveFinger, nBadCapture, nNFIQ, bOk);
        return (ret);
    }


    // Public Method CaptureSmartImage
    public long CaptureSmartImage(int nDetectMethod, byte[] ImageBuffer, int nFakeThreshold, int nQuality, boolean bUseOnlyNormalImage)
    {
        // For levels 0 and 1, a first image is taken at the initial brightness and its gray
        // quality replaces nQuality. Level 2 skips that and keeps the nQuality passed in.
        // FakeDetect.GetSmartBrightness then picks a brightness from that quality: a negative
        // value keeps the current settings, and anything else is applied before another capture.
        long ret;
        // +++++++++++++++++++++++++++++++
        // Declare the local variables
        // +++++++++++++++++++++++++++++++
        int[] nBadCapture = new int[1];
        int[] nNFIQ = new int[1];
        boolean[] bOk = new boolean[1];
        boolean[] bIRLEDOn = new boolean[1];         bIRLEDOn[0] = true;
        int nCurBrightness = m_iInitBrightness;
        nBadCapture[0] = 0;
        nNFIQ[0] = 0;
        bOk[0] = true;

        if(nDetectMethod <= FAKE_DETECTION_LEVEL_1)
        {
            // +++++++++++++++++++++++++++++++
            // Set brightness
            // +++++++++++++++++++++++++++++++
            if(m_bSetInitBrightnessForCapture || m_nDeviceId == ISensor.SG_DEV_FDU03)
            {
                // updateGain is false here and at the second brightness change below.
                ret = m_pFDU.setBrightnessEx(m_iInitBrightness, false);
                if(ret == 0 )
                {
                    m_pFDU.dumpFrame();
                    m_pFDU.dumpFrame();
                }
            }
            else ret = 0;
            // +++++++++++++++++++++++++++++++
            // Capture image
            // +++++++++++++++++++++++++++++++
            if (ret == 0 )
            {
                // Fills bIRLEDOn from the cached IR LED state; at level 2 this is not called and
                // the flag stays true.
                m_pFDU.getStatusOfIRLed(bIRLEDOn);
                ret = CaptureImage(nDetectMethod, ImageBuffer, bUseOnlyNormalImage, nBadCapture, nNFIQ, bOk);
            }

            // +++++++++++++++++++++++++++++++
            // Get Gray Quality
            // +++++++++++++++++++++++++++++++
            if(ret == 0 )
                nQuality = m_pFakeDetector.GetGrayQuality(nBadCapture[0], nNFIQ[0], ImageBuffer, bOk[0]);
        }
        else ret = 0;

        if(ret == 0 )
        {
            // +++++++++++++++++++++++++++++++
            // Smart brightness control
            // +++++++++++++++++++++++++++++++
            nCurBrightness = m_pFakeDetector.GetSmartBrightness(nQuality, nCurBrightness, m_iInitBrightness, bIRLEDOn[0]);

            m_pFDU.setIRLedOn();

            boolean bSkipDumpSecondImage = false;

            // +++++++++++++++++++++++++++++++
            // Set new brightness
            // +++++++++++++++++++++++++++++++
            if(nCurBrightness >= 0)
            {
                // Setting the flag makes the next call start again from m_iInitBrightness.
                m_bSetInitBrightnessForCapture = true;
                ret = m_pFDU.setBrightnessEx(nCurBrightness, false);
            }
            else
            {
                m_bSetInitBrightnessForCapture = false;
                // Negative brightness at level 0 or 1 keeps the first image as the result. Level 2
                // has no first image, so a capture still follows.
                bSkipDumpSecondImage = (nDetectMethod <= FAKE_DETECTION_LEVEL_1);
            }

            // +++++++++++++++++++++++++++++++
            // Dump image
            // +++++++++++++++++++++++++++++++
            if(!bSkipDumpSecondImage && ret == 0 )
            {
                m_pFDU.dumpFrame();
                m_pFDU.dumpFrame();
                ret = CaptureImage(nDetectMethod, ImageBuffer, bUseOnlyNormalImage, nBadCapture, nNFIQ, bOk);
            }


            // +++++++++++++++++++++++++++++++
            // Check line
            // +++++++++++++++++++++++++++++++
            if(ret == 0 && m_pFakeDetector.IsLinedImage(nBadCapture[0], nNFIQ[0], ImageBuffer))
            {
                // Only one retry; the retried image is returned without another line check.
                ret = CaptureImage(nDetectMethod, ImageBuffer, bUseOnlyNormalImage, nBadCapture, nNFIQ, bOk);

            }
        }

        return (ret);
    }

    // Public Method
    public long GetImage(byte[] ImageBuffer, int nDetectMethod, int nFakeThreshold, long TimeOfExposure, boolean bUseOnlyNormalImage,
                         boolean checkLiveFinger, boolean bUseSmartImage)

    {

        // When IsLiveFinger returns false, its code (57, 62, or 0 for a negative level) is
        // returned and nothing is captured. checkLiveFinger reaches CaptureSmartImage as its
        // bUseOnlyNormalImage.
        boolean bIsLiveFinger = false;
        long[] nReturnCode = new long[1];           nReturnCode[0] = 0;
        boolean[] bOK = new boolean[1];			    bOK[0] = false;
        // The -1 never survives, because IsLiveFinger always writes this slot.
        int[] nFakeValue = new int[1];nFakeValue[0] = -1;

        // 1. Check fake finger
        bIsLiveFinger = IsLiveFinger(nDetectMethod, nFakeThreshold, bUseOnlyNormalImage, bOK, nFakeValue, nReturnCode);

        // 2. Capture image
        if(bIsLiveFinger)
        {
            // nFakeValue, the quality that IsFake measured, goes in as the starting quality. bOK
            // decides whether CaptureNormalImage skips the frame drop.
            if(bUseSmartImage)
                nReturnCode[0] = CaptureSmartImage(nDetectMethod, ImageBuffer, nFakeThreshold, nFakeValue[0], checkLiveFinger);
            else
                nReturnCode[0] = CaptureNormalImage(nDetectMethod, ImageBuffer, TimeOfExposure, bOK[0], checkLiveFinger);

            // At level 0 the LED, turned on by Start, stays on after capture until End.
            if(nDetectMethod >= FAKE_DETECTION_LEVEL_1)
                SetLedOn(false);
        }
        return (nReturnCode[0]);
    }

    public void close() {

    }

}
