/*
 * Drives a fingerprint sensor through a capture with optional live-finger and fake checks, and
 * records per-capture statistics. GetImage is the entry point: IsLiveFinger first reads the touch
 * chip and, at higher levels, asks the FakeDetect object whether the finger is fake. Only then
 * does it run either a fixed-brightness capture (CaptureNormalImage) or a two-pass
 * smart-brightness capture (CaptureSmartImage). Both capture paths go through CaptureImage and
 * share the LED state, the last touch state and the "reapply initial brightness" flag. Start must
 * run before captures to set the D-capture choice and the touch baseline, and End turns the LED
 * off.
 */
package ValdaTor.Driver;

public class SmartCapture3Fdu05 {
	
  /**
   * Optional statistics sink filled by the capture methods; each capture call resets its counters,
   * quality, brightness and line-difference fields first.
   */
  public static class SMART_CAPTURE3_DETAIL {
	    public int size;
	    public int version;

	    public int image_width;
	    public int image_height;
	    public int image_size;
	    public byte[] images;
	    public int num_of_images;

	    public int init_brightness;
	    public int[] brightnesses = new int[SmartCapture3Fdu05.SC3_DETAIL_MAX_BRIGHTNESS];
	    public int num_of_brightnesses;
	    public int smart_brightness;

	    /**
	     * Holds the status returned by the most recent CaptureNormalImage or CaptureSmartImage
	     * call.
	     */
	    public long error_code;

	    public long capture_speed;
	    public long[] capture_times = new long[SmartCapture3Fdu05.SC3_DETAIL_MAX_IMAGES];
	    /**
	     * Index of the next free slot in capture_times; a smart capture writes at most three
	     * entries and a normal capture at most two.
	     */
	    public int number_of_captures;

	    public int gray_quality;
	    public int line_diff_max;

		public static int length()
	    {
	      // Sums 24 int widths (7 + 4 + 11 + 1 + 1) and 4 long widths (1 + 3), with the array
	      // terms sized by the two maximum constants.
	      return DataConversion.intLength * 7 + 4 * DataConversion.intLength +
	        SmartCapture3Fdu05.SC3_DETAIL_MAX_BRIGHTNESS * DataConversion.intLength + DataConversion.intLength +
	        DataConversion.longLength + DataConversion.intLength +
	        SmartCapture3Fdu05.SC3_DETAIL_MAX_IMAGES * DataConversion.longLength;
	    }
	  }
	  private static final String TAG = "ValdaTor.Driver.SmartCapture3Fdu05";
	  /**
	   * Security levels compared with nSLMode: 0 uses the caller's finger flag, 1 or more reads
	   * the touch chip, and 2 or more also runs the fake check and forces an initial brightness on
	   * every normal capture.
	   */
	  private static final int FAKE_DETECTION_LEVEL_0 = 0;
	  private static final int FAKE_DETECTION_LEVEL_1 = 1;
	  private static final int FAKE_DETECTION_LEVEL_2 = 2;

	  public static final int SC3_DETAIL_VERSION = 2;
	  /**
	   * Sizes capture_times in the detail record.
	   */
	  public static final int SC3_DETAIL_MAX_IMAGES = 3;
	  public static final int SC3_DETAIL_MAX_BRIGHTNESS = 11;
	  private FakeDetect m_pFakeDetector;
	  private long m_nDeviceId;
	  private SMART_CAPTURE3_DETAIL m_pSCDetail;

	  private int m_iInitBrightness;
	  /**
	   * Cached LED state so SetLedOn only talks to the device when the requested state differs.
	   */
	  private boolean m_bLedOn;
	  /**
	   * Touch-chip state seen last, first sampled in Start; IsLiveFinger treats a change from
	   * untouched to touched as a live finger.
	   */
	  private boolean m_bIsLiveFinger;
	  private boolean m_bUseDCaptureCommand;
	  /**
	   * When true, the next level 0 or 1 capture reapplies the initial brightness or exposure and
	   * then dumps a frame. Start and a smart capture with non-negative brightness set it; a
	   * normal capture that applies the brightness clears it, and so does a negative smart
	   * brightness.
	   */
	  private boolean m_bSetInitBrightnessForCapture;
	  private ISensor m_pFDU;

	  public SmartCapture3Fdu05(FakeDetect pFake)
	  {
	    InitMembers(pFake, null);
	  }

	  public SmartCapture3Fdu05(FakeDetect pFake, SMART_CAPTURE3_DETAIL pSCDetail)
	  {
	    InitMembers(pFake, pSCDetail);
	  }

	  /**
	   * pFake must be non-null, since the sensor, initial brightness and device id are all read
	   * from it.
	   */
	  public void InitMembers(FakeDetect pFake, SMART_CAPTURE3_DETAIL pSCDetail)
	  {
	    this.m_pFakeDetector = pFake;
	    this.m_pSCDetail = pSCDetail;
	    this.m_iInitBrightness = 0;
	    this.m_bLedOn = false;
	    this.m_bIsLiveFinger = false;
	    this.m_bUseDCaptureCommand = false;
	    this.m_pFDU = this.m_pFakeDetector.GetFDU();
	    this.m_iInitBrightness = this.m_pFakeDetector.GetFakeBrightness();
	    this.m_bSetInitBrightnessForCapture = true;
	    this.m_nDeviceId = this.m_pFakeDetector.GetDeviceId();
	  }

	  /**
	   * Only drops the detail record; the sensor and LED are left as they are.
	   */
	  public void close()
	  {
	    this.m_pSCDetail = null;
	  }

	  public long Start(int nSLMode, boolean bUseDCaptureCommand)
	  {
	    this.m_bUseDCaptureCommand = bUseDCaptureCommand;
	    this.m_bSetInitBrightnessForCapture = true;
	    boolean[] pbTouched = new boolean[1];
	    // Samples the touch chip now so that IsLiveFinger can later tell a new touch from a finger
	    // that was already resting.
	    this.m_pFDU.getStatusOfTouchChip(pbTouched);
	    this.m_bIsLiveFinger = pbTouched[0];

	    // At level 0 the LED is lit up front; at higher levels IsLiveFinger lights it only after
	    // the touch check passes.
	    if (nSLMode == 0)
	      SetLedOn(true);
	    else {
	      SetLedOn(false);
	    }
	    return 0L;
	  }

	  public long End()
	  {
	    SetLedOn(false);
	    return 0L;
	  }

	  /**
	   * Returns 0 without calling the device when the state is unchanged. The cached state is
	   * updated whatever setLedOnEx returns.
	   */
	  public long SetLedOn(boolean bLedOn)
	  {
	    long dwResult = 0L;
	    if (bLedOn != this.m_bLedOn) {
	      dwResult = this.m_pFDU.setLedOnEx(bLedOn);
	      this.m_bLedOn = bLedOn;
	    }
	    return dwResult;
	  }

	  /**
	   * Returns whether capture may proceed and reports liveness, fake index and status through
	   * the one-element arrays. Level 0 trusts bFinger and always returns true. Level 1 or more
	   * returns the touch state, so a touching but unchanged finger still returns true with
	   * bLiveFinger false. A negative mode matches neither branch and returns false with status 0.
	   */
	  private boolean IsLiveFinger(int nSLMode, int iDiff, boolean bFinger, boolean[] pbLiveFinger, int[] piFakeIndex, long[] pdwStatus)
	  {
	    boolean bResult = false;
	    long dwStatus = 0L;
	    int[] piSubMatchScore1 = new int[1];
	    int[] piSubMatchScore2 = new int[1];
	    int[] piFakeIndex_ = new int[1];
	    boolean bLiveFinger = false;
	    piSubMatchScore1[0] = 0; piSubMatchScore2[0] = 0; piFakeIndex_[0] = -1;
	    if (nSLMode == FAKE_DETECTION_LEVEL_0) {
	      bLiveFinger = bFinger;
	      bResult = true;
	    }
	    else if (nSLMode >= FAKE_DETECTION_LEVEL_1)
	    {
	      boolean[] pbTouched = new boolean[1];
	      dwStatus = this.m_pFDU.getStatusOfTouchChip(pbTouched);
	      boolean b = pbTouched[0];
	      bResult = b;
	      if (dwStatus == 0L)
	      {
	        if (b) {
	          // Touched counts as live if the caller says so, or if the previous sample was
	          // untouched, for example false at Start then true now.
	          if (bFinger) {
	            bLiveFinger = true;
	            dwStatus = 0L;
	          }
	          else if (b != this.m_bIsLiveFinger) {
	            bLiveFinger = true;
	            dwStatus = 0L;
	          }
	          else {
	            bLiveFinger = false;
	            dwStatus = 0L;
	          }

	        }
	        else
	        {
	          bLiveFinger = false;
	          dwStatus = 57L;
	        }
	      }

	      // Stored even when the chip read failed, so the next call compares against this sample.
	      this.m_bIsLiveFinger = b;

	      if (dwStatus == 0L) {
	        SetLedOn(true);
	        // The fake check can veto a touch that passed, turning the result false with status 62
	        // and switching the LED back off.
	        if (nSLMode >= FAKE_DETECTION_LEVEL_2) {
	          bResult = !this.m_pFakeDetector.IsFake(nSLMode, iDiff, piSubMatchScore1, piSubMatchScore2, piFakeIndex_);
	          if (bResult) {
	            dwStatus = 0L;
	            bLiveFinger = true;
	          }
	          else
	          {
	            dwStatus = 62L;
	            SetLedOn(false);
	          }
	        }

	      }

	    }

	    if (pbLiveFinger != null) pbLiveFinger[0] = bLiveFinger;
	    if (piFakeIndex != null) piFakeIndex[0] = piFakeIndex_[0];
	    if (pdwStatus != null) pdwStatus[0] = dwStatus;
	    return bResult;
	  }

	  /**
	   * Level 0 reports touched without reading the chip, so CaptureImage never fails on touch at
	   * that level.
	   */
	  public long GetStatusOfTouchChip(int nSLMode, boolean[] pTouched)
	  {
	    long dwStatus = 0L;
	    boolean[] pbTouched = new boolean[1];
	    pbTouched[0] = false;

	    if (nSLMode >= FAKE_DETECTION_LEVEL_1) {
	      dwStatus = this.m_pFDU.getStatusOfTouchChip(pbTouched);
	    }else{
	    	pbTouched[0] = true;
	    }

	    if (pTouched != null) pTouched[0] = pbTouched[0];
	    return dwStatus;
	  }

	  public long CaptureImage(int nSLMode, byte[] pImageBuffer, boolean bForceCapture, boolean bDumpFrame, int[] pImageWidth, int[] pImageHeight, boolean[] pbFingerPresent)
	  {
	    long dwStatus = 0L;
	    SGLog.d(TAG, "Enter CaptureImage()");
	    // Always dumps a pending frame directly on the sensor, whatever the D-capture setting, and
	    // resets the imager if that dump fails.
	    long dwResult = this.m_pFDU.dumpFrame();
	    if (dwResult != 0L) this.m_pFDU.resetCMOSImager();

	    dwStatus = this.m_pFDU.captureImage(pImageBuffer, bForceCapture, bDumpFrame, pImageWidth, pImageHeight, pbFingerPresent);
	    if (dwStatus == 0L) {
	      dwResult = this.m_pFDU.HowToDetectFinger();
	      boolean bTouched = true;
	      // Unless HowToDetectFinger returns 2, a successful capture is checked against the touch
	      // chip. A chip error status replaces the capture status, and no touch turns it into 57.
	      if (dwResult != 2L) {
	        boolean[] pbTouched = new boolean[1];
	        dwStatus = GetStatusOfTouchChip(nSLMode, pbTouched);
	        bTouched = pbTouched[0];
	      }
	      if (!bTouched) {
	        dwStatus = 57L;
	      }
	    }
	    SGLog.d(TAG, "Exit CaptureImage() dwStatus=" + dwStatus);
	    return dwStatus;
	  }

	  /**
	   * Applies the initial brightness (device id 6) or exposure (other ids), captures once, and
	   * recaptures once if the detector reports a lined image. Each successful capture's duration
	   * goes into the detail record.
	   */
	  public long CaptureNormalImage(int nSLMode, byte[] pBuffer, int iInitBrightness, long dwInitExposure, boolean bRealFinger, boolean bFast)
	  {
	    int[] pImageWidth = new int[1];
	    int[] pImageHeight = new int[1];
	    boolean[] pbFingerPresent = new boolean[1];
	    boolean bDumpFrame = bRealFinger;
	    pImageWidth[0] = 0; pImageHeight[0] = 0; pbFingerPresent[0] = true;

	    if (this.m_pSCDetail != null) {
	      this.m_pSCDetail.gray_quality = 0;
	      this.m_pSCDetail.init_brightness = 0;
	      this.m_pSCDetail.smart_brightness = 0;
	      this.m_pSCDetail.number_of_captures = 0;
	      this.m_pSCDetail.error_code = 0L;
	      this.m_pSCDetail.line_diff_max = 0;
	    }

	    if (nSLMode >= FAKE_DETECTION_LEVEL_2) {
	      if (this.m_nDeviceId == 6L)
	        this.m_pFDU.setBrightnessEx(iInitBrightness, false);
	      else
	        this.m_pFDU.setExposureEx(dwInitExposure, 0L);

	      bDumpFrame = true;
	    }
	    else if ((this.m_bSetInitBrightnessForCapture) || (this.m_nDeviceId == 4L)) {
	      if (this.m_nDeviceId == 6L)
	        this.m_pFDU.setBrightnessEx(iInitBrightness, false);
	      else
	        this.m_pFDU.setExposureEx(dwInitExposure, 0L);

	      this.m_bSetInitBrightnessForCapture = false;
	      bDumpFrame = true;
	    }
	    m_pFDU.setIRLedOn();
	    // Without the D-capture command, a needed dump is done here and captureImage gets false;
	    // with it, captureImage gets true and no separate dump is made.
	    boolean bUse_Dcapture = this.m_bUseDCaptureCommand; if (!bUse_Dcapture) {
	      if (bDumpFrame) { DumpFrame(); bUse_Dcapture = false; } else bUse_Dcapture = bDumpFrame; }

	    long dwStartTime = System.currentTimeMillis();
	    long result = CaptureImage(nSLMode, pBuffer, bFast, bUse_Dcapture, pImageWidth, pImageHeight, pbFingerPresent);
	    long dwEndTime = System.currentTimeMillis();
	    long dwPerTime = dwEndTime - dwStartTime;
	    if (result == 0L) {
	      if (this.m_pSCDetail != null) {
	        this.m_pSCDetail.capture_times[this.m_pSCDetail.number_of_captures] = dwPerTime;
	        this.m_pSCDetail.number_of_captures++;
	      }
	      int[] piDiff = { 0 };
	      // The threshold 20 is passed as is; piDiff receives the line difference, which is kept
	      // even when no retry happens.
	      boolean lined_image = this.m_pFakeDetector.IsLinedImage(pImageWidth[0], pImageHeight[0], pBuffer, 20, piDiff);
	      if (this.m_pSCDetail != null) this.m_pSCDetail.line_diff_max = piDiff[0];
	      if (lined_image)
	      {
	        dwStartTime = System.currentTimeMillis();
	        result = CaptureImage(nSLMode, pBuffer, bFast, bUse_Dcapture, pImageWidth, pImageHeight, pbFingerPresent);
	        dwPerTime = System.currentTimeMillis() - dwStartTime;
	        if ((result == 0L) && 
	          (this.m_pSCDetail != null)) {
	          // The retry after a lined image is recorded with its own timing.
	          this.m_pSCDetail.capture_times[this.m_pSCDetail.number_of_captures] = dwPerTime;
	          this.m_pSCDetail.number_of_captures++;
	        }
	      }
	    }

	    if (this.m_pSCDetail != null) this.m_pSCDetail.error_code = result;
	    return result;
	  }

	  /**
	   * Level 0 or 1 first captures at the stored initial brightness and measures gray quality
	   * from that image; level 2 or more skips that pass and uses the caller's iGrayQuality. The
	   * detector then returns a smart brightness; a non-negative value is applied and a second
	   * image is captured. A negative value keeps the first image at levels 0 and 1, but still
	   * captures at the current setting at level 2 or more. A lined image triggers one more
	   * capture, so at most three capture times are recorded.
	   */
	  public long CaptureSmartImage(int nSLMode, byte[] pBuffer, int iInitBrightness, int iGrayQuality, boolean bFast)
	  {
	    int[] pImageWidth = new int[1];
	    int[] pImageHeight = new int[1];
	    boolean[] pbFingerPresent = new boolean[1];
	    boolean[] pbIsIRLedOn = new boolean[1];
	    pbIsIRLedOn[0] = true;
	    // The stored initial brightness is what GetSmartBrightness receives as its second argument
	    // and what is recorded as init_brightness.
	    int iMatchScore = this.m_iInitBrightness;
	    pImageWidth[0] = 0; pImageHeight[0] = 0; pbFingerPresent[0] = true;

	    long result = 0L;
	    if (this.m_pSCDetail != null) {
	      this.m_pSCDetail.gray_quality = 0;
	      this.m_pSCDetail.init_brightness = iMatchScore;
	      this.m_pSCDetail.smart_brightness = 0;
	      this.m_pSCDetail.number_of_captures = 0;
	      this.m_pSCDetail.error_code = 0L;
	      this.m_pSCDetail.line_diff_max = 0;
	    }

	    if (nSLMode <= FAKE_DETECTION_LEVEL_1)
	    {
	      long dwPerTime_ = 0L;

	      if ((this.m_bSetInitBrightnessForCapture) || (this.m_nDeviceId == 4L)) {
	        result = this.m_pFDU.setBrightnessEx(this.m_iInitBrightness, false);
	        if (result == 0L)
	          DumpFrame();
	      }
	      else
	      {
	        result = 0L;
	      }

	      if (result == 0L) {
	        boolean bUse_Dcapture = this.m_bUseDCaptureCommand;
	        // The IR LED state read here, before capture, is passed to GetSmartBrightness; it
	        // stays true at level 2 or more because this read is skipped.
	        this.m_pFDU.getStatusOfIRLed(pbIsIRLedOn);

	        long dwStartTime = System.currentTimeMillis();
	        result = CaptureImage(nSLMode, pBuffer, bFast, bUse_Dcapture, pImageWidth, pImageHeight, pbFingerPresent);
	        long dwEndTime = System.currentTimeMillis();
	        dwPerTime_ = dwEndTime - dwStartTime;
	      }

	      if (result == 0L)
	      {
	        int iGrayQuality_ = this.m_pFakeDetector.GetGrayQuality(pImageWidth[0], pImageHeight[0], pBuffer, pbFingerPresent[0]);
	        iGrayQuality = iGrayQuality_;

	        if ((result == 0L) && 
	          (this.m_pSCDetail != null)) {
	          this.m_pSCDetail.capture_times[this.m_pSCDetail.number_of_captures] = dwPerTime_;
	          this.m_pSCDetail.number_of_captures++;
	          this.m_pSCDetail.gray_quality = iGrayQuality;
	        }
	      }
	    }

	    if (result == 0L)
	    {
	      int iBrightness = this.m_pFakeDetector.GetSmartBrightness(iGrayQuality, iMatchScore, this.m_iInitBrightness, pbIsIRLedOn[0]);

	      this.m_pFDU.setIRLedOn();

	      if (this.m_pSCDetail != null) {
	        this.m_pSCDetail.smart_brightness = iBrightness;
	      }

	      boolean bCapture = false;
	      if (iBrightness >= 0) {
	        bCapture = true;
	        this.m_bSetInitBrightnessForCapture = true;
	        result = this.m_pFDU.setBrightnessEx(iBrightness, false);
	      }
	      else {
	        this.m_bSetInitBrightnessForCapture = false;
	        if (nSLMode >= FAKE_DETECTION_LEVEL_2) bCapture = true;

	      }

	      if ((bCapture) && (result == 0L)) {
	        boolean bUse_Dcapture = this.m_bUseDCaptureCommand;
	        DumpFrame();

	        long dwStartTime = System.currentTimeMillis();
	        result = CaptureImage(nSLMode, pBuffer, bFast, bUse_Dcapture, pImageWidth, pImageHeight, pbFingerPresent);
	        long dwEndTime = System.currentTimeMillis();
	        long dwPerTime = dwEndTime - dwStartTime;

	        if ((result == 0L) && 
	          (this.m_pSCDetail != null)) {
	          this.m_pSCDetail.capture_times[this.m_pSCDetail.number_of_captures] = dwPerTime;
	          this.m_pSCDetail.number_of_captures++;
	        }
	      }
	      if (result == 0L) {
	        int[] piDiff = { 0 };
	        boolean lined_image = this.m_pFakeDetector.IsLinedImage(pImageWidth[0], pImageHeight[0], pBuffer, 20, piDiff);
	        if (this.m_pSCDetail != null) this.m_pSCDetail.line_diff_max = piDiff[0];
	        if (lined_image)
	        {
	          boolean bUse_Dcapture = this.m_bUseDCaptureCommand;
	          long dwStartTime = System.currentTimeMillis();
	          result = CaptureImage(nSLMode, pBuffer, bFast, bUse_Dcapture, pImageWidth, pImageHeight, pbFingerPresent);
	          long dwEndTime = System.currentTimeMillis();
	          long dwPerTime = dwEndTime - dwStartTime;

	          if ((result == 0L) && 
	            (this.m_pSCDetail != null)) {
	            this.m_pSCDetail.capture_times[this.m_pSCDetail.number_of_captures] = dwPerTime;
	            this.m_pSCDetail.number_of_captures++;
	          }
	        }
	      }
	    }

	    if (this.m_pSCDetail != null) this.m_pSCDetail.error_code = result;
	    return result;
	  }

	  /**
	   * Skips the separate dump when the D-capture command is in use, since captureImage is then
	   * asked to do it.
	   */
	  public void DumpFrame() {
	    if (!this.m_bUseDCaptureCommand)
	      this.m_pFDU.dumpFrame();
	  }

	  /**
	   * Returns the IsLiveFinger status when the checks fail. Otherwise the smart path gets
	   * iDiffMatchScore as its initial brightness, the reported fake index as the gray quality and
	   * bDumpFrame as bFast. The normal path gets the liveness result as bRealFinger and
	   * bDumpFrame as bFast.
	   */
	  public long GetImage(byte[] pBuffer, int nSLMode, int iDiffMatchScore, long dwInitExposure, boolean bFinger, boolean bDumpFrame, boolean bSmartMode)
	  {
	    long result = 0L;
	    boolean[] pbLiveFinger = new boolean[1];
	    int[] piFakeIndex = new int[1];
	    long[] pdwStatus = new long[1];
	    pbLiveFinger[0] = false; pdwStatus[0] = 0L; piFakeIndex[0] = -1;

	    if (IsLiveFinger(nSLMode, iDiffMatchScore, bFinger, pbLiveFinger, piFakeIndex, pdwStatus)) {
	      if (bSmartMode)
	        result = CaptureSmartImage(nSLMode, pBuffer, iDiffMatchScore, piFakeIndex[0], bDumpFrame);
	      else
	        result = CaptureNormalImage(nSLMode, pBuffer, iDiffMatchScore, dwInitExposure, pbLiveFinger[0], bDumpFrame);

	      // At level 1 or more the LED lit by IsLiveFinger is switched off after the capture,
	      // whether it succeeded or not.
	      if (nSLMode >= FAKE_DETECTION_LEVEL_1)
	        SetLedOn(false);
	    }
	    else {
	      result = pdwStatus[0];
	    }
	    return result;
	  }
	}
