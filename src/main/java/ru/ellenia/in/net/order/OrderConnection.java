/*
 * Holds order request parameters in one params object. request sends them with a command and
 * parses into the runtime class of result. getParams returns that same object, so callers can log
 * the exact parameters.
 */
package ru.ellenia.in.net.order;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class OrderConnection<T extends OrderResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public OrderResponse request(String command, OrderResponse result) throws NetworkException, NotModifiedException {
	return sendRequest(params, command, result.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
	params.set(key, value);
    }

    public DefaultParams getParams() {
	return params;
    }
    
}
