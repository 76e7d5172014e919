/*
 * Delivers the order-history task result to the screen. On success it hands the parsed response to
 * the fragment, refreshes its views and stops the loading animation; on failure it only stops the
 * animation before the parent's failure handling runs.
 */
package ru.lanvivan.vvvshop.net.order_history;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.OrderHistoryFragment;

public class OrderHistoryReceiver<T extends OrderHistoryResponse> extends CommonResultReceiver<T>  implements NetConstants {

    /**
     * Must be set with setFragment before a result arrives, since both callbacks dereference it.
     */
    private OrderHistoryFragment fragment;

    public OrderHistoryReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
            AppLog.d("flipcat", "onSuccess (PopularReceiver)");
            // The response is stored before updateViews so that the refresh reads the new data.
            fragment.setOrderHistoryResponse(result);
            fragment.updateViews();
            fragment.getWaitLoadingView().stopLoadingAnimation();
    }

    @Override
    public void onFailure(String msg) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        fragment.getWaitLoadingView().stopLoadingAnimation();
        super.onFailure(msg);
    }

}
