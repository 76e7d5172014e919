/*
 * Holds the review call's two reply fields: a present error means failure and is the text
 * reported, otherwise success holds the message to show.
 */
package ru.lanvivan.vvvshop.net.order_review;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/review: the message to show.
 */
public class OrderReviewResponse implements AbstractResponse, Serializable {

    private String error;
    private String success;

    @Override
    public boolean isSuccess() {
        // Success depends only on error being absent, whatever success contains.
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
