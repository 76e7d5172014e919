/*
 * Builds a search request on top of ServerConnection. Its parameters, such as the search term, are
 * kept in params and sent with every request call, and the results are read as PopularResponse.
 */
package ru.ellenia.in.net.search;

import android.content.Context;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.popular.PopularResponse;

public class SearchConnection<T extends PopularResponse> extends ServerConnection {

	DefaultParams params = new DefaultParams();
	
	public SearchConnection(Context appContext) {
    }

    /**
     * Only the runtime class of popularResponse is used, to tell sendRequest what type to return.
     */
    public PopularResponse request(String url, PopularResponse popularResponse) throws NetworkException, NotModifiedException {
        return this.sendRequest(params, url, popularResponse.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
