/*
 * Stand-in for Crashlytics Answers (analytics), which the registry does not serve: the events the
 * app logs are written to the Android log and go nowhere else.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event.attributes);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom " + event.attributes);
    }
}
