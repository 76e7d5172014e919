/*
 * Sends basket requests through the inherited sendRequest, reusing one parameter set that setParam
 * fills.
 */
package ru.ellenia.in.net.basket;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class BasketConnection<T extends BasketResponse> extends ServerConnection {
    /**
     * Shared by every request call on this instance, so values set earlier stay in place.
     */
    DefaultParams params = new DefaultParams();

    public BasketResponse request(String url, BasketResponse basketCategoryResponse) throws NetworkException, NotModifiedException {
        // Only the runtime class of the passed instance is used, to pick the response type. Its
        // content is ignored.
        return sendRequest(params, url, basketCategoryResponse.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
