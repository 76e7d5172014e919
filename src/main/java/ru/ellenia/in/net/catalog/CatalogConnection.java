/*
 * Builds the query parameters for a catalog request and sends them through the inherited JSON
 * connection. The response is mapped to the runtime class of the response object passed in. The
 * shared model's stamp, when present, is added once at construction.
 */
package ru.ellenia.in.net.catalog;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseJSONConnection;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class CatalogConnection<T extends CatalogResponse> extends BaseJSONConnection {
    DefaultParams params = new DefaultParams();

    public CatalogConnection(MainActivity activity) {
        super(activity);

        String stamp = FlipcatModel.getInstance().stamp;
        if (stamp != null){
            setParam("stamp", stamp);
        }
    }

    public CatalogResponse request(String url, CatalogResponse rClass) throws NetworkException {
        // Only the runtime class of rClass is used, never its contents, so an empty instance is
        // enough.
        return (CatalogResponse) sendRequestWithCheck(params, url, rClass.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value){
        params.set(key, value);
    }
}
