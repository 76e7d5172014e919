/*
 * Default receiver for loading-task results: success is ignored, while every failure message is
 * logged as an error. When both a context and a message exist, the message is also shown to the
 * user as a long toast.
 */
package com.evtato.android.commons.async;

import android.content.Context;
import android.widget.Toast;

import com.evtato.android.commons.log.AppLog;

/**
 * Base receiver of a {@link LoadingTask}'s result: a failure is shown to the user.
 */
public class CommonResultReceiver<T> implements LoadingTask.ResultReceiver<T> {

    private static final String TAG = CommonResultReceiver.class.getName();

    protected final Context context;

    public CommonResultReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(T response) {
    }

    @Override
    public void onFailure(String errorMsg) {
        // Logged even when the message is null; AppLog writes null as the text "null".
        AppLog.e(TAG, errorMsg);
        if (context != null && errorMsg != null) {
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        }
    }
}
