package com.evtato.android.commons.auth;

/**
 * This class represents auth request.
 */
public interface AuthRequest extends Params {
}
