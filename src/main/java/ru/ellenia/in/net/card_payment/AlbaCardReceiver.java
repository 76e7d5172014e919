/*
 * Handles a successful order-draft reply by reading its system order id and storing it in the
 * shared model. It also puts the id on the caller's intent as the SYS_ORDER_ID extra and launches
 * that intent from the given CardActivity. Failures are only logged.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;
import android.content.Intent;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CardActivity;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class AlbaCardReceiver<T extends AlbaCardResponse> extends CommonResultReceiver<T> implements NetConstants {

    private CardActivity activity;
    /**
     * Intent prepared by the caller; onSuccess adds the order id to it before starting it.
     */
    Intent _intent;

    public AlbaCardReceiver(@NotNull Context context, CardActivity con, Intent intent) {
        super(context);
        activity = con;
        _intent = intent;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (AlbaCardReceiver)");
        // With no activity, nothing is stored or launched and the order id in the result is
        // dropped.
        if(activity != null){
            AlbaCardResponse acr = (AlbaCardResponse) result;
            String id = acr.get_sys_order_id();
            FlipcatModel.getInstance().setSysOrderId(id);
            // A reply without sys_order_id gives a null id, which is still stored and passed on as
            // the extra.
            _intent.putExtra("SYS_ORDER_ID", id);
            activity.startActivity(_intent);
        }
    }

    @Override
    public void onFailure(String s) {
        AppLog.d("flipcat", "onFailure (AlbaReceiver)");
    }
}
