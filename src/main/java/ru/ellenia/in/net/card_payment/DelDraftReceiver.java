/*
 * Receives DelDraftResponse results for a ResultActivity; the success and failure callbacks only
 * log, and the stored activity is only null-checked.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.ResultActivity;
import ru.lanvivan.vvvshop.net.NetConstants;

public class DelDraftReceiver<T extends DelDraftResponse> extends CommonResultReceiver<T> implements NetConstants {

    private ResultActivity activity;

    public DelDraftReceiver(@NotNull Context context, ResultActivity resultActivity) {
        super(context);
        activity = resultActivity;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (DelDraftReceiver)");
        if(activity != null){

        }
    }

    @Override
    public void onFailure(String s) {
        // The base onFailure is not called here, so a failure produces only this log line.
        AppLog.d("flipcat", "onFailure (DelDraftReceiver)");
    }

}
