package com.evtato.android.commons.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the application kept in its shared preferences.
 */
public class PreferenceSettings {

    private static final String NAME = "com.evtato.android.commons.settings";

    private final SharedPreferences preferences;

    public PreferenceSettings(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The value, or "" when none is stored (callers split it or test isEmpty()). */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void set(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
