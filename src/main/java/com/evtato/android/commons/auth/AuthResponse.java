package com.evtato.android.commons.auth;

import com.evtato.android.commons.net.AbstractResponse;

/**
 * This class represents auth response.
 */
public interface AuthResponse extends Params, AbstractResponse {

    /**
     * Credentials.restore copies this into its own empty flag.
     */
    boolean isEmpty();
}
