/*
 * Result receiver for card payment requests that only logs success and leaves failure handling to
 * the base receiver.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;

public class CardPaymentReceiver<T extends CardPaymentResponse> extends CommonResultReceiver<T> implements NetConstants {


    public CardPaymentReceiver(@NotNull Context context) {
        super(context);
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "CardPaymentReceiver (onSuccess)");
    }

    /**
     * Failure handling goes to the base receiver unchanged.
     */
    @Override
    public void onFailure(String s) {
        super.onFailure(s);
    }

}
