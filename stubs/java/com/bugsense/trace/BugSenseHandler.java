/*
 * Stand-in for BugSense (com.bugsense.trace.BugSenseHandler), which no registry serves.
 * Plain stand-in: does no real work (no session, no crash reports sent).
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void addCrashExtraData(String key, String value) {
    }

    public static void setUserIdentifier(String userIdentifier) {
    }
}
