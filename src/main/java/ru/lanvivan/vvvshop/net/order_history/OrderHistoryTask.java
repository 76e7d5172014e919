/*
 * Runs the order-history request in the background. The constructor builds a connection that
 * already carries the session stamp, onPreExecute starts the fragment's loading animation, and
 * doInBackground issues a GET to the history path and returns the parsed response. A failure
 * becomes an error message and a null result, and the receiver passed to the constructor handles
 * the outcome.
 */
package ru.lanvivan.vvvshop.net.order_history;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.OrderHistoryFragment;

public class OrderHistoryTask extends LoadingTask<OrderHistoryResponse> implements NetConstants {

    public final OrderHistoryReceiver receiver;
    public final int messageId;
    private final OrderHistoryConnection connection;
    private final Context context;
    /**
     * Optional; if it is not set before execution, no loading animation starts.
     */
    private OrderHistoryFragment fragment;
    private Catalog catalog;
    private boolean isGetCount = false;

    public OrderHistoryTask(Context context, OrderHistoryReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new OrderHistoryConnection();
        // The stamp is read once, at construction, so a stamp changed later is not sent by this
        // task.
        this.connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        isGetCount = true;
    }

    @Override
    protected void onPreExecute() {
        if (fragment != null) {
            fragment.getWaitLoadingView().startLoadingAnimation();
        }
    }

    public void setFragment(OrderHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(OrderHistoryResponse orderHistoryResponse) {
        super.onPostExecute(orderHistoryResponse);
    }

    @Override
    protected OrderHistoryResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
        OrderHistoryReader reader = new OrderHistoryReader();
        // An empty instance used only to tell the connection which class to parse into.
        OrderHistoryResponse response = new OrderHistoryResponse();
        return doTask(reader, connection, response);
    }

    protected OrderHistoryResponse doTask(OrderHistoryReader reader, OrderHistoryConnection connection, OrderHistoryResponse response) {
        if (connection != null) {
            try {
                connection.open(reader, "shopservice.example", "GET", false);
                return connection.request("/api/history", response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }
}
