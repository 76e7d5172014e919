/*
 * Keeps a mutable parameter set for popular-catalog calls on top of ServerConnection. setParam
 * adds key/value pairs to params, and request sends all of them to a module path.
 */
package ru.lanvivan.vvvshop.net.popular;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class PopularConnection<T extends PopularResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public  PopularResponse  request(String module, PopularResponse presponse) throws NetworkException, NotModifiedException {
        // presponse is used only for its runtime class, which selects the type of the result.
        return (PopularResponse)sendRequest(params, module, presponse.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }

}
