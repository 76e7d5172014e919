/*
 * Holds the store text call's reply: error, when present, marks failure and is the message
 * returned; otherwise success carries the text to display.
 */
package ru.lanvivan.vvvshop.net.store;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/store_text: the message to show.
 */
public class StoreResponse implements AbstractResponse, Serializable {

    private String error;
    private String success;

    @Override
    public boolean isSuccess() {
        // Any reply without an error counts as successful, even one whose success is null.
        return error == null;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }

    public String getSuccess() {
        return success;
    }
}
