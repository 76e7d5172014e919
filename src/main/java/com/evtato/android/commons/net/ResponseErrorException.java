package com.evtato.android.commons.net;

/**
 * The server's response could not be read.
 */
public class ResponseErrorException extends Exception {

    public ResponseErrorException(String message) {
        super(message);
    }

    public ResponseErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
