/*
 * Wraps the shared server connection for the review call with its own parameter set; request
 * passes only the runtime class of the supplied response as the parse target. OrderReviewTask
 * opens it only to build the request URI.
 */
package ru.lanvivan.vvvshop.net.order_review;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderReviewConnection<T extends OrderReviewResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public OrderReviewConnection() {
    }

    public OrderReviewResponse request(String method, OrderReviewResponse result) throws NetworkException, NotModifiedException {
        return super.sendRequest(params, method, result.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }

}
