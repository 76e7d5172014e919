/*
 * Saves an auth request and response as string pairs in a private SharedPreferences file and reads
 * them back into the same objects. persist writes every entry of both objects. restore fills only
 * the keys each object already reports from keys(), then takes emptiness from the response. A new
 * instance counts as empty until restore runs.
 */
package com.evtato.android.commons.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class stores credentials.
 */
public class Credentials {

    private static final String AUTH_STORAGE = "auth.dat";

    @NotNull
    private AuthRequest authRequest;
    @NotNull
    private AuthResponse authResponse;

    private boolean empty;

    public Credentials(@NotNull AuthRequest authRequest, @NotNull AuthResponse authResponse) {
        this.authRequest = authRequest;
        this.authResponse = authResponse;
        empty = true;
    }

    public void persist(@NotNull Context context) {
        SharedPreferences storage = getStorage(context);
        SharedPreferences.Editor edit = storage.edit();
        storeParams(edit, authRequest);
        // Both objects share one key space, so a key present in both is stored with the response's
        // value.
        storeParams(edit, authResponse);
        edit.commit();
    }

    private void storeParams(SharedPreferences.Editor edit, Params params) {
        for (Map.Entry<String, String> entry : params.asMap().entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
    }

    private SharedPreferences getStorage(Context context) {
        return context.getApplicationContext().getSharedPreferences(AUTH_STORAGE, Context.MODE_PRIVATE);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void restore(@NotNull Context context) {
        SharedPreferences prefs = getStorage(context);
        // Keys missing from storage are set to "". Stored keys that the object does not already
        // list are never read.
        authRequest = fill(prefs, authRequest);
        authResponse = fill(prefs, authResponse);
        empty = authResponse.isEmpty();
    }

    private <T extends Params> T fill(@NotNull SharedPreferences prefs, @NotNull T object) {
        for (String key : object.keys()) {
            object.set(key, prefs.getString(key, ""));
        }
        return object;
    }

    @NotNull
    public AuthRequest getAuthRequest() {
        return authRequest;
    }

    @NotNull
    public AuthResponse getAuthResponse() {
        return authResponse;
    }

    private static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

}
