package com.wellebex.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/** Makes a view pulse: it grows and shrinks around its size. */
public class PulseAnimation {

    private View view;
    private long duration = 300;
    /**
     * A repeat count of 0 gives a single pulse.
     */
    private int repeatCount;
    /**
     * With RESTART each cycle jumps back to scale 1; REVERSE shrinks back smoothly instead.
     */
    private int repeatMode = ObjectAnimator.RESTART;

    public static PulseAnimation create() {
        return new PulseAnimation();
    }

    public PulseAnimation with(View view) {
        this.view = view;
        return this;
    }

    public PulseAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PulseAnimation setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public PulseAnimation setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * with(view) must be called first. The view grows by 20%, and after the last cycle it keeps
     * the scale it ended at.
     */
    public void start() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f));
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatMode);
        animator.start();
    }
}
