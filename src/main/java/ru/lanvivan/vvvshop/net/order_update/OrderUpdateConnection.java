/*
 * Keeps a mutable parameter set for order-update calls on top of ServerConnection. setParam adds
 * key/value pairs to params, and request sends all of them to a module path.
 */
package ru.lanvivan.vvvshop.net.order_update;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderUpdateConnection<T extends OrderUpdateResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public  OrderUpdateResponse  request(String module, OrderUpdateResponse presponse) throws NetworkException, NotModifiedException {
        // presponse is used only for its runtime class, which selects the type of the result. Its
        // contents are never read.
        return (OrderUpdateResponse)sendRequest(params, module, presponse.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }

}
