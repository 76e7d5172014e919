/*
 * Stand-in for Google Analytics' EasyTracker (com.google.analytics.tracking.android), which no registry serves.
 * Plain stand-in: does no real work (nothing is tracked or sent).
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStop(Activity activity) {
    }
}
