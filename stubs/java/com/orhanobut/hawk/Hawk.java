/*
 * Stand-in for Hawk 1.x (com.orhanobut.hawk.Hawk), a key-value store; the Hawk a registry serves (2.x) has
 * another API (no HawkBuilder.EncryptionMethod), so 1.x's calls are rebuilt here.
 * Working replacement, written from the app's calls (RecurrentPayDB): values are kept in SharedPreferences
 * as Gson JSON together with their class name. The stand-in does not encrypt (see HawkBuilder).
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class Hawk {

    static final String PREFERENCES_NAME = "Hawk";
    private static final char SEPARATOR = '|';

    private static final Gson gson = new Gson();
    private static SharedPreferences preferences;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static void build(SharedPreferences builtPreferences) {
        preferences = builtPreferences;
    }

    public static boolean isBuilt() {
        return preferences != null;
    }

    /** Stores the value under the key; a null value removes the key. */
    public static <T> void put(String key, T value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
            return;
        }
        String stored = value.getClass().getName() + SEPARATOR + gson.toJson(value);
        preferences.edit().putString(key, stored).commit();
    }

    /** The value stored under the key, or null when there is none. */
    public static <T> T get(String key) {
        return get(key, null);
    }

    /** The value stored under the key, or defaultValue when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        int split = stored.indexOf(SEPARATOR);
        try {
            Class<?> type = Class.forName(stored.substring(0, split));
            return (T) gson.fromJson(stored.substring(split + 1), type);
        } catch (ClassNotFoundException e) {
            return defaultValue;
        }
    }
}
