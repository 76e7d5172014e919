/*
 * Collects string request parameters in one parameter set and sends them through the inherited
 * server connection. The reply is decoded as the runtime class of the response object passed in.
 * Callers set parameters, open the connection, then call request.
 */
package ru.lanvivan.vvvshop.net.init;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class InitConnection<T extends InitResponse> extends ServerConnection {

    public InitConnection() {

    }

    DefaultParams params = new DefaultParams();

    public InitResponse request(String path, InitResponse argsClasse) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, argsClasse.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
