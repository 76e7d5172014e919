/*
 * Wraps the shared server connection for the order-history call: setParam collects string
 * parameters into one params object, and request sends them to the given method path, parsing the
 * reply as the runtime class of the passed response.
 */
package ru.lanvivan.vvvshop.net.order_history;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderHistoryConnection<T extends OrderHistoryResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public OrderHistoryConnection() {
    }

    public OrderHistoryResponse request(String method, OrderHistoryResponse result) throws NetworkException, NotModifiedException {
        return super.sendRequest(params, method, result.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }

}
