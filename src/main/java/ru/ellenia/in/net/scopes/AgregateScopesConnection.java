/*
 * Builds a request for aggregate scopes on top of ServerConnection. Parameters set through
 * setParam are kept in params and sent with every request call.
 */
package ru.ellenia.in.net.scopes;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AgregateScopesConnection<T extends AgregateScopesResponse> extends ServerConnection {

	DefaultParams params = new DefaultParams();

    /**
     * Only the runtime class of scopesResponse is used here, as the type sendRequest is asked to
     * return; the object's fields are ignored.
     */
    public AgregateScopesResponse request(String url, AgregateScopesResponse scopesResponse) throws NetworkException, NotModifiedException {
        return this.sendRequest(params, url, scopesResponse.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
