/*
 * Sends the store request: setParam collects parameters in one shared DefaultParams, and request
 * sends them to a path and decodes the reply into the runtime class of the given response.
 */
package ru.lanvivan.vvvshop.net.store;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class StoreConnection<T extends StoreResponse> extends ServerConnection
{
    DefaultParams params = new DefaultParams();

    public StoreResponse request(String path, StoreResponse response) throws NetworkException, NotModifiedException
    {
        // Only the runtime class of the sample response is used here.
        return (StoreResponse) this.sendRequest (this.params, path, response.getClass ());
    }

    public void setParam(@NotNull String name, @NotNull String value)
    {
        this.params.set (name, value);
    }
}
