package com.wellebex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Test helper: the app's screens run endless animations (the loading dialog's spots), so frames
 * only come when the clock is moved on, and running the main looper always ends. The device has
 * an IMEI, a media store and a Pictures folder, as a phone does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void pauseFramesAndSetUpTheDevice() {
        // Paused frames let the looper go idle between moves of the clock. Without this, Wait and
        // setupActivity would spin on the loading dialog's animation.
        ShadowChoreographer.setPaused(true);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035643809");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The host's external storage starts without a Pictures folder. mkdirs returns false when
        // it is already there, and that is ignored.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }
}
