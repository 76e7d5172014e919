/*
 * Runs a background load of Params into an AbstractResponse and reports the result to a
 * ResultReceiver on the main thread. onPreExecute may show a non-cancelable progress dialog,
 * doInBackground is left to subclasses, and onPostExecute dismisses the dialog and sends the
 * response to onSuccess or onFailure. A subclass can record an error with setErrorMsg during the
 * background work. That message is reported only when the response is null or unsuccessful.
 */
package com.evtato.android.commons.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.AbstractResponse;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

/**
 * @param <T> response class
 */
public class LoadingTask<T extends AbstractResponse> extends AsyncTask<Params, Integer, T> {

    private static final String TAG = LoadingTask.class.getName();

    private ProgressDialog dialog;
    private ResultReceiver<T> receiver;
    private String errorMsg;
    /**
     * String resource ID for the progress message; 0 means no dialog is shown.
     */
    private final int messageId;
    private WeakReference<Context> contextRef;

    public LoadingTask(WeakReference<Context> contextRef, ResultReceiver<T> receiver, int messageId) {
        this.contextRef = contextRef;
        this.receiver = receiver;
        this.messageId = messageId;
    }

    @Override
    protected void onPreExecute() {
        Context context = contextRef.get();
        // The dialog needs a live context; if the weak reference was cleared, the task runs
        // without one.
        if (context != null && messageId != 0) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(messageId));
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    protected void setErrorMsg(@Nullable String msg) {
        errorMsg = msg;
    }

    protected String getErrorMsg() {
        return errorMsg;
    }

    @Override
    protected T doInBackground(Params... params) {
        // Returns null, so without an override onPostExecute calls onFailure with whatever
        // errorMsg holds.
        return null;
    }

    @Override
    protected void onPostExecute(T response) {
        AppLog.d(TAG, "onPostExecute");
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (receiver != null) {
                if (response != null && response.isSuccess()) {
                    receiver.onSuccess(response);
                } else {
                    // A non-null failed response replaces any message set earlier, even when its
                    // own message is null.
                    if (response != null) {
                        setErrorMsg(response.getErrorMessage());
                    }
                    receiver.onFailure(errorMsg);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Cleared so the finished task no longer holds the dialog.
            dialog = null;
        }
    }

    /**
     * Listener for finish of loading task.
     */
    public interface ResultReceiver<T> {

        /**
         * Called on success.
         *
         * @param response the response of execution
         */
        void onSuccess(T response);

        /**
         * Called on fail.
         *
         * @param errorMsg the error message
         */
        void onFailure(String errorMsg);
    }
}
