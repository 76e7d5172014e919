/*
 * Holds a mutable set of request parameters and sends them with each request through the
 * ServerConnection base, which parses the reply into the runtime class of the passed response
 * object.
 */
package ru.ellenia.in.net.order_proxy;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderProxyConnection<T extends OrderProxyResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public OrderProxyResponse request(String url, OrderProxyResponse type) throws NetworkException, NotModifiedException {
        // Only the class of type is used here; the values in its fields are ignored.
        OrderProxyResponse result = sendRequest(params, url, type.getClass());
        return result;
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }

    public DefaultParams getParams() {
        return params;
    }
}
