/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry serves.
 * Plain stand-in: does no real work (starts no kit, sends nothing).
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics crashlytics) {
    }
}
