/*
 * Static logging over android.util.Log, sharing one process-wide debug flag that is on by default.
 * Debug and info output is written only while the flag is on, errors are always written, and
 * String.valueOf turns a null message into the text "null".
 */
package com.evtato.android.commons.log;

import android.util.Log;

/**
 * Application log: writes to the Android log while debug output is on.
 */
public class AppLog {

    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        AppLog.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
