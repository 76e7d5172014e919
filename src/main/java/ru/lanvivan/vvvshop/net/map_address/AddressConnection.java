/*
 * Collects string parameters in one parameter set and sends them through the inherited server
 * connection. The reply is decoded as the runtime class of the given AddressResponse. Callers must
 * open the connection before calling request.
 */
package ru.lanvivan.vvvshop.net.map_address;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AddressConnection<T extends AddressResponse> extends ServerConnection {

    public AddressConnection() {

    }

    DefaultParams params = new DefaultParams();

    public AddressResponse request(String path, AddressResponse argsClasse) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, argsClasse.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
