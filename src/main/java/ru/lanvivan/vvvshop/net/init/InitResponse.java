/*
 * Holds the installation stamp given by the server, plus an error flag and per-field reasons. It
 * can be converted to and from JSON for keeping in storage.
 */
package ru.lanvivan.vvvshop.net.init;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/init: the stamp that identifies this installation (kept in init.json).
 * On a refused stamp the server answers error "true" and the reasons in errors.
 */
public class InitResponse implements AbstractResponse, Serializable {

    private String stamp;
    private String error;
    private Errors errors;

    public static class Errors implements Serializable {

        private String stamp;

        public String getStamp() {
            return stamp;
        }
    }

    @Override
    public boolean isSuccess() {
        // Only the exact string "true" means failure. A null error, or any other value such as
        // "false", counts as success.
        return !"true".equals(error);
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        // A reason given for the stamp takes priority; otherwise the raw error is returned, which
        // is "true" on a refused stamp.
        if (errors != null && errors.getStamp() != null) {
            return errors.getStamp();
        }
        return getError();
    }

    public String getError() {
        return error;
    }

    public Errors getErrors() {
        return errors;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public InitResponse fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, InitResponse.class);
    }
}
