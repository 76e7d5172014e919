/*
 * Server connection that keeps one shared parameter set and sends all of it with each request,
 * decoding the reply into the runtime class of the response object passed in. Parameters must be
 * set before request is called, as FavoritesTask does in its constructor.
 */
package ru.ellenia.in.net.favorites;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class FavoritesConnection<T extends FavoritesResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public FavoritesResponse request(String path, FavoritesResponse dest) throws NetworkException, NotModifiedException {
        // dest only supplies the class to decode into; its own contents are not read.
        return sendRequest(params, path, dest.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }


}
