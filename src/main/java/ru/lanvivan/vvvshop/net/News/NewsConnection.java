/*
 * Wraps a server connection for fetching news. Named string parameters build up in one parameter
 * set, and each request sends the whole set with the given command.
 */
package ru.lanvivan.vvvshop.net.News;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class NewsConnection <T extends NewsResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public NewsResponse request(final String command, NewsResponse response) throws NetworkException, NotModifiedException {
        // The response object is used only for its runtime class, which tells the parser what to
        // build. The parsed result is cast back to this type.
        return (NewsResponse) sendRequest(params, command, response.getClass());
    }

    public void setParam( @NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
