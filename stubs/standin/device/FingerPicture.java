/*
 * Part of the fingerprint readers' stand-ins (the U20 SDK, the MFS100 SDK and the RD service):
 * the finger that a reader would see is a picture that the run names with the system property
 * "fingerprint.image". Quality and template are computed from that picture.
 */
package standin.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class FingerPicture {

    public static final int GRID = 16;

    private FingerPicture() {
    }

    /** The picture as width x height grey bytes, or null when the run gave none. */
    public static byte[] read(int width, int height) {
        String path = System.getProperty("fingerprint.image");
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            return null;
        }
        int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(picture, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] grey = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (byte) ((((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100);
        }
        return grey;
    }

    /** Quality 0..100 from the ridge contrast: the grey values' standard deviation. */
    public static int quality(byte[] grey, int count) {
        double sum = 0;
        double squares = 0;
        for (int i = 0; i < count; i++) {
            int v = grey[i] & 0xff;
            sum += v;
            squares += v * v;
        }
        double mean = sum / count;
        return (int) Math.min(100, Math.round(Math.sqrt(Math.max(0, squares / count - mean * mean)) * 100 / 80));
    }

    /**
     * A template in the ISO 19794-2 record's outline: "FMR" header, the image size, the quality,
     * then the mean grey of each cell of a 16 x 16 grid over the image.
     */
    public static byte[] template(byte[] grey, int width, int height) {
        byte[] template = new byte[10 + GRID * GRID];
        byte[] header = {'F', 'M', 'R', 0, (byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height,
                (byte) quality(grey, width * height), (byte) GRID};
        System.arraycopy(header, 0, template, 0, header.length);
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int total = 0;
                int count = 0;
                for (int y = gy * height / GRID; y < (gy + 1) * height / GRID; y++) {
                    for (int x = gx * width / GRID; x < (gx + 1) * width / GRID; x++) {
                        total += grey[y * width + x] & 0xff;
                        count++;
                    }
                }
                template[header.length + gy * GRID + gx] = (byte) (total / count);
            }
        }
        return template;
    }
}
