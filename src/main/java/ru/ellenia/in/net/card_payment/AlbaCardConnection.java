/*
 * Wraps a server connection with its own parameter set: callers add key/value pairs through
 * setParam, and request sends them with a path suffix and parses the reply.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AlbaCardConnection<T extends AlbaCardResponse> extends ServerConnection {

    /**
     * Parameters build up here across setParam calls and go with every request on this instance;
     * this class never clears them.
     */
    DefaultParams params = new DefaultParams();

    /**
     * Only the runtime class of the given response is used, to tell sendRequest which type to
     * parse into; the instance's field values are ignored.
     */
    public AlbaCardResponse request(String suffix, AlbaCardResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, suffix, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value){
        params.set(key, value);
    }

}
