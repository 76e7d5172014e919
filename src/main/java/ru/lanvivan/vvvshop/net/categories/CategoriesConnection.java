/*
 * Sends categories requests through the shared ServerConnection, using the parameters accumulated
 * on this instance. The result is read as the runtime class of the passed response object.
 */
package ru.lanvivan.vvvshop.net.categories;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
public class CategoriesConnection<T extends CategoriesResponse> extends ServerConnection {
    /**
     * Kept for the life of the instance, so values set through setParam go with every later
     * request.
     */
    DefaultParams params = new DefaultParams();

    public CategoriesConnection(){
        super();
    }

    public CategoriesResponse request(String path, CategoriesResponse categoriesResponse) throws NetworkException, NotModifiedException {
        // Only the class of the passed object is used, to choose the type the response is read as.
        return sendRequest(params, path, categoriesResponse.getClass());
    }

    public void setParam(@NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
