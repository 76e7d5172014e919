package com.evtato.android.commons.net;

/**
 * The server answered that the resource is not modified (HTTP 304).
 */
public class NotModifiedException extends Exception {

    private int statusCode;

    public NotModifiedException(String message) {
        super(message);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
