package com.wellebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper until the stand-in server's answers have been handled. */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier done) {
        // At most 15 s of real time, then an AssertionError fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // a frame's worth of time at a time, so that views lay out and dialogs show
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after the looper has run, so a condition that already
            // holds still costs one idle.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep gives background threads time to post their answers to the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Collects the texts of the views added to parent from now on, such as a Snackbar's message. */
    public static List<String> added(ViewGroup parent) {
        final List<String> texts = new ArrayList<>();
        // This replaces any listener the parent had; only direct children trigger it.
        parent.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View p, View child) {
                // Texts are read when the view is added; later changes to them are missed.
                collect(child, texts);
            }

            @Override
            public void onChildViewRemoved(View p, View child) {
            }
        });
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // root itself counts, and the search is depth-first in child order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** True when a TextView under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        // The text must match exactly; containing it is not enough.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
