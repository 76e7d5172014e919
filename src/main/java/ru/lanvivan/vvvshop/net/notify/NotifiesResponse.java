package ru.lanvivan.vvvshop.net.notify;

import com.evtato.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Reply of /api/notifies: the list of notifications for this stamp.
 */
public class NotifiesResponse extends ArrayList<NotifyResponse.Notify> implements AbstractResponse {

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return null;
    }
}
