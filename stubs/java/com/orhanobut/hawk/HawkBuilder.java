/*
 * Stand-in for Hawk 1.x's HawkBuilder (com.orhanobut.hawk), which no registry serves in this form.
 * Working replacement, written from the app's calls (RecurrentPayDB): build() opens the SharedPreferences
 * Hawk keeps its values in. The encryption method is taken but not applied: values are stored as plain JSON.
 */
package com.orhanobut.hawk;

import android.content.Context;

public class HawkBuilder {

    public enum EncryptionMethod {
        MEDIUM
    }

    private final Context context;
    private EncryptionMethod encryptionMethod;

    HawkBuilder(Context context) {
        this.context = context;
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
        return this;
    }

    public void build() {
        Hawk.build(context.getSharedPreferences(Hawk.PREFERENCES_NAME, Context.MODE_PRIVATE));
    }
}
