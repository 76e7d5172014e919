/*
 * Receives the result of sending a consultant message. onSuccess only writes a debug log line and
 * ignores the response, while onFailure defers to CommonResultReceiver.
 */
package ru.ellenia.in.net.consultant.consultant_send;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;

/**
 * T is bound to ConsultantSendMessageResponse, so the base receiver hands over that type or a
 * subclass.
 */
public class ConsultantSendMessageReceiver<T extends ConsultantSendMessageResponse> extends CommonResultReceiver<T> implements NetConstants {
    public ConsultantSendMessageReceiver(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("flipcat", "ConsultantMessagesReceiver (onSuccess)");
    }

    @Override
    public void onFailure(String error) {
        super.onFailure(error);
    }
}
