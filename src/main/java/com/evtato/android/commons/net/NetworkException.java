package com.evtato.android.commons.net;

import java.io.IOException;

/**
 * A request to the server failed.
 */
public class NetworkException extends IOException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
