/*
 * Sends a store request through the inherited server connection using one shared parameter set:
 * setParam fills params, then request sends them to the given path and casts the result to
 * StoreResponse.
 */
package ru.ellenia.in.net.store;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class StoreConnection<T extends StoreResponse> extends ServerConnection {
	DefaultParams params = new DefaultParams();

    public StoreResponse request(String url, StoreResponse tResponse) throws NetworkException, NotModifiedException {
        // Only the runtime class of tResponse is read, to tell sendRequest which type to build.
        return (StoreResponse) sendRequest(params, url, tResponse.getClass());
    }

    public void setParam (@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
