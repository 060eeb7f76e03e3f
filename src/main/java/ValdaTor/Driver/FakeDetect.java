package ValdaTor.Driver;

/**
 * Liveness and image checks that the capture sequences (SmartCapture3, SmartCapture3Fdu05) run
 * around a sensor. A live finger shows ridge contrast: the grey quality is the spread of the
 * image's grey values, and a finger whose last quality is under the threshold counts as fake.
 */
public class FakeDetect {

    /**
     * Only GetGrayQuality sets lastQuality, and IsFake reads it, so quality must be measured
     * before asking IsFake.
     */
    private final ISensor sensor;
    private final long deviceId;
    private final int fakeBrightness;
    private int lastQuality;

    public FakeDetect(ISensor sensor, long deviceId, int fakeBrightness) {
        this.sensor = sensor;
        this.deviceId = deviceId;
        this.fakeBrightness = fakeBrightness;
    }

    public ISensor GetFDU() {
        return sensor;
    }

    public long GetDeviceId() {
        return deviceId;
    }

    public int GetFakeBrightness() {
        return fakeBrightness;
    }

    /** True when the last image's quality is under threshold; score1 gets it, score2 the threshold. */
    public boolean IsFake(int detectMethod, int threshold, int[] score1, int[] score2, int[] fakeIndex) {
        // detectMethod is not read. A quality equal to the threshold counts as live.
        score1[0] = lastQuality;
        score2[0] = threshold;
        fakeIndex[0] = lastQuality < threshold ? 1 : 0;
        return lastQuality < threshold;
    }

    /** Quality 0..100 of a grey image: the standard deviation of its values; 0 without a finger. */
    public int GetGrayQuality(int first, int second, byte[] image, boolean fingerPresent) {
        // No finger, or an empty image, resets the quality to 0, so a later IsFake call with any
        // positive threshold reports fake.
        if (!fingerPresent || image == null || image.length == 0) {
            lastQuality = 0;
            return 0;
        }
        double sum = 0;
        double squares = 0;
        for (byte b : image) {
            int v = b & 0xff;
            sum += v;
            squares += v * v;
        }
        double mean = sum / image.length;
        // Rounding can leave the variance slightly below zero, hence the max(0, ...). The standard
        // deviation is scaled so that 80 maps to 100; for example a deviation of 40 gives 50, and
        // anything from 80 up is capped at 100.
        lastQuality = (int) Math.min(100, Math.round(Math.sqrt(Math.max(0, squares / image.length - mean * mean)) * 100 / 80));
        return lastQuality;
    }

    /** The next LED brightness: up for a faint image, down for a harsh one, kept near the start. */
    public int GetSmartBrightness(int quality, int current, int initial, boolean irLedOn) {
        // The step is 5 with the IR LED on and 10 otherwise. A quality from 50 to 90 keeps the
        // current brightness.
        int step = irLedOn ? 5 : 10;
        int next = quality < 50 ? current + step : quality > 90 ? current - step : current;
        // Clamped to half to twice the initial value and never above 255; for example initial 100
        // gives a range of 50..200, and initial 200 gives 100..255.
        return Math.max(initial / 2, Math.min(Math.min(255, initial * 2), next));
    }

    /** A capture that the sensor flagged as bad is taken for a lined image. */
    public boolean IsLinedImage(int badCapture, int nfiq, byte[] image) {
        // Only badCapture decides; nfiq and image are not read.
        return badCapture != 0;
    }

    /** True when more than a tenth of the rows jump in mean grey by more than threshold. */
    public boolean IsLinedImage(int width, int height, byte[] image, int threshold, int[] diff) {
        // image needs at least width times height bytes. diff[0] gets the largest jump seen. The
        // first row has no predecessor and is never counted.
        int lined = 0;
        int previous = -1;
        diff[0] = 0;
        for (int y = 0; y < height; y++) {
            int sum = 0;
            for (int x = 0; x < width; x++) {
                sum += image[y * width + x] & 0xff;
            }
            int mean = sum / Math.max(1, width);
            if (previous >= 0) {
                int jump = Math.abs(mean - previous);
                diff[0] = Math.max(diff[0], jump);
                if (jump > threshold) {
                    lined++;
                }
            }
            previous = mean;
        }
        // For example, with a height of 300, more than 30 jumping rows are needed.
        return lined > height / 10;
    }
}
