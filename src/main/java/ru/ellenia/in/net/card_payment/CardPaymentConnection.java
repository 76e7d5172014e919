/*
 * Server connection for card payment requests: parameters collected through setParam are sent with
 * a path suffix by request. The reply is parsed into the runtime class of the response object
 * passed in.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.net.NetConstants;

public class CardPaymentConnection<T extends CardPaymentResponse> extends ServerConnection implements NetConstants {

    /**
     * Parameters stay here across calls and go with every request from this instance.
     */
    DefaultParams params = new DefaultParams();

    public CardPaymentConnection(CommonActivity activity) {

    }

    /**
     * Only the response's class matters, e.g. a new CardPaymentResponse makes sendRequest parse
     * into that class; its field values are ignored.
     */
    public CardPaymentResponse request(String suffix, CardPaymentResponse response) throws NetworkException, NotModifiedException {
        return sendRequest(params, suffix, response.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value){
        params.set(key, value);
    }

}
