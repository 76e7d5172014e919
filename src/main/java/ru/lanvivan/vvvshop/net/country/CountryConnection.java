/*
 * Keeps one parameter set that goes out with every request on this connection. Callers add
 * key-value pairs with setParam, then call request, which parses the reply into the runtime class
 * of the scheme object it is given.
 */
package ru.lanvivan.vvvshop.net.country;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class CountryConnection<T extends CountryResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public CountryResponse request(String path, CountryResponse scheme)
            throws NetworkException, NotModifiedException {
        // Only the scheme's class is used; the scheme object itself is neither filled in nor
        // returned.
        return sendRequest(params, path, scheme.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }

}
