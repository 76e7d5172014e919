package com.evtato.android.commons.net;

/**
 * The server answered that the resource is not modified (HTTP 304).
 * A NetworkException, as the tasks catch it beside their network errors.
 */
public class NotModifiedException extends NetworkException {

    private int statusCode;

    public NotModifiedException(String message) {
        super(message, null);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
