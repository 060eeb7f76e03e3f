package com.wellebex;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: pictures of a finger that the readers' stand-ins read (-Dfingerprint.image). */
public final class Fingers {

    private Fingers() {
    }

    public static final int RESIDENT = 1;
    public static final int STRANGER = -1;
    public static final int SMUDGE = 0;

    /** Puts a finger on the reader: the seed resident's, a stranger's, or a flat smudge (poor). */
    public static void place(File dir, int finger) throws IOException {
        // 260 by 300 pixels, with ridges as rings round the point (120, 160).
        Bitmap picture = Bitmap.createBitmap(260, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 260; x++) {
                double r = Math.hypot(x - 120, y - 160);
                // A ring repeats every 2π·5 ≈ 31 pixels. The finger's sign tilts the brightness
                // across x by -26 to +25.8, so grey stays within 2..253.
                int grey = finger == SMUDGE ? 140 : (int) (128 + 100 * Math.sin(r / 5.0) + finger * (x - 130) / 5.0);
                // The same grey goes in all three channels, fully opaque.
                picture.setPixel(x, y, 0xff000000 | grey << 16 | grey << 8 | grey);
            }
        }
        // Each finger gets its own name, such as finger-1.png for the stranger, so pictures do not
        // overwrite one another.
        File file = new File(dir, "finger" + finger + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("fingerprint.image", file.getAbsolutePath());
    }
}
