/*
 * Collects query parameters for a catalogs request and sends them through the base server
 * connection, casting the result to CatalogsResponse. Only the passed response's runtime class is
 * used, and NotModifiedException goes to the caller.
 */
package ru.ellenia.in.net.catalogs;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class CatalogsConnection<T extends CatalogsResponse> extends ServerConnection {
    DefaultParams params = new DefaultParams();

    public CatalogsResponse request(String url, CatalogsResponse rClass) throws NetworkException, NotModifiedException{
        return (CatalogsResponse) sendRequest(params, url, rClass.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value){
        params.set(key, value);
    }

}
