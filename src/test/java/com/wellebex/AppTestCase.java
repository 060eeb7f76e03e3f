package com.wellebex;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Test helper: the app's screens run endless animations (the loading dialog's spots), so frames
 * only come when the clock is moved on, and running the main looper always ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }
}
