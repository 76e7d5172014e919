/*
 * Collects request parameters in a DefaultParams map and sends them through
 * ServerConnection.sendRequest, which parses the reply into the runtime class of the response
 * passed in; the result is cast back to AlbaCardResponse.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class EndRecurrentConnection<T extends AlbaCardResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public AlbaCardResponse request(String uri, AlbaCardResponse response) throws NetworkException, NotModifiedException {


        return (AlbaCardResponse) this.sendRequest(params, uri, response.getClass());

    }

    public void setParam(@NotNull String key, @NotNull String value) {
        this.params.set(key, value);
    }

}
