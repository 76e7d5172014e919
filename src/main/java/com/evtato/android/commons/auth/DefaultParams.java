/*
 * Params backed by a single HashMap. asMap and keys return that live map and its key set, not
 * copies, so changes made through them show up in this object.
 */
package com.evtato.android.commons.auth;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultParams implements Params {

    @NotNull
    private final Map<String, String> params = new HashMap<>();

    @NotNull
    @Override
    public Map<String, String> asMap() {
        return params;
    }

    @NotNull
    @Override
    public Collection<String> keys() {
        return params.keySet();
    }

    @Override
    public void set(@NotNull String key, @NotNull String value) {
        // Replacing an existing key is not a structural change, so callers can set keys they are
        // iterating from keys().
        params.put(key, value);
    }

    @Nullable
    @Override
    public String get(@NotNull String key) {
        return params.get(key);
    }

    public void addParams(Params params) {
        // Copies all entries, overwriting keys already present.
        this.params.putAll(params.asMap());
    }

    @NotNull
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "DefaultParams{" +
                "params=" + params +
                '}';
    }

}
