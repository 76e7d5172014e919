/*
 * Sends a search query: setParam collects parameters in one shared DefaultParams, and request
 * sends all of them to a path and decodes the reply into the runtime class of the given response.
 */
package ru.lanvivan.vvvshop.net.search;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.popular.PopularResponse;

public class SearchConnection<T extends PopularResponse> extends ServerConnection
{
    DefaultParams params = new DefaultParams();

    public PopularResponse request(String path, PopularResponse response) throws NetworkException, NotModifiedException
    {
        // Only the class of the sample response is used here, not any of its field values.
        return (PopularResponse) this.sendRequest (this.params, path, response.getClass ());
    }

    public void setParam(@NotNull String name, @NotNull String value)
    {
        this.params.set (name, value);
    }
}
