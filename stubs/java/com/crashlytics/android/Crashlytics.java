/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry serves.
 * Plain stand-in: does no real work (no crash reports are collected or sent).
 */
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
