/*
 * String key-value pairs for a request or response, readable as a map or as a key collection and
 * settable per key.
 */
package com.evtato.android.commons.auth;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents request parameters.
 */
public interface Params {

    @NotNull
    Map<String, String> asMap();

    @NotNull
    Collection<String> keys();

    void set(@NotNull String key, @NotNull String value);

    @Nullable
    String get(@NotNull String key);

}
