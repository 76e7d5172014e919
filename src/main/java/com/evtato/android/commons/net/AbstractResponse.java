/*
 * Contract for parsed replies: a success flag and optional error text.
 */
package com.evtato.android.commons.net;

import org.jetbrains.annotations.Nullable;

public interface AbstractResponse {

    boolean isSuccess();

    @Nullable String getErrorMessage();

}
