/*
 * Keeps the three alba parameters (key, secret key and numeric id) in the app's default
 * SharedPreferences. saveAlbaParams writes all three in one edit. getAlbaParams reads them back
 * under the same keys into a fresh AlbaParam, so both methods must keep using the same key
 * constants.
 */
package ru.ellenia.in.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.ellenia.in.net.AlbaParams.AlbaParam;

/**
 * Блок полей из alba.
 *
 */

public class AlbaKeysStore {
    private static final String ALBA_KEY = "a_key";
    private static final String ALBA_SERCET_KEY = "a_s_key";
    private static final String ALBA_ID = "a_id";

    public static void saveAlbaParams(Context c, AlbaParam param){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        // All three values go into a single editor, and commit() writes them together and blocks
        // until the write finishes.
        sharedPreferences.edit()
            .putString(ALBA_KEY, param.getAlbaKey())
            .putString(ALBA_SERCET_KEY, param.getAlbaSecretKey())
            .putInt(ALBA_ID, param.getAlbaId())
            .commit();
    }

    public static AlbaParam getAlbaParams(Context c){
        AlbaParam param = new AlbaParam();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Before anything is saved, the result holds id 0 and empty strings rather than null.
        param.setAlbaId(sharedPreferences.getInt(ALBA_ID, 0));
        param.setAlbaKey(sharedPreferences.getString(ALBA_KEY, ""));
        param.setAlbaSecretKey(sharedPreferences.getString(ALBA_SERCET_KEY, ""));
        return param;
    }
}
