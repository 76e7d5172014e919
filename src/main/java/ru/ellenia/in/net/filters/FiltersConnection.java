/*
 * Server connection for the filters request that holds a shared parameter set and sends it to the
 * given path, decoding into dest's class. When FlipcatModel's singleton holds a stamp, the
 * constructor adds it so every request from this connection carries it.
 */
package ru.ellenia.in.net.filters;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class FiltersConnection<T extends FiltersResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public FiltersConnection(MainActivity activity) {

        // Field initializers have already run here, so params exists before setParam is called.
        String stamp = FlipcatModel.getInstance().stamp;

        // A null stamp leaves the parameter out entirely rather than sending an empty value.
        if (stamp != null)
            setParam("stamp", stamp);
    }

    public FiltersResponse request(String path, FiltersResponse dest) throws NetworkException, NotModifiedException {
        return sendRequest(params, path, dest.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }


}
