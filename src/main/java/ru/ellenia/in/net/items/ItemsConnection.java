/*
 * Builds a catalog-items request. Parameters accumulate in one DefaultParams set, starting with
 * the global stamp when one exists. request sends them all with the base connection's checked send
 * and parses the reply into the class of the response passed in.
 */
package ru.ellenia.in.net.items;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseJSONConnection;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Запрос на получение каталогов
 */
public class ItemsConnection<T extends ItemsResponse> extends BaseJSONConnection {

    DefaultParams params = new DefaultParams();

    public ItemsConnection(MainActivity activity) {

        super(activity);
        String stamp = FlipcatModel.getInstance().stamp;
        if(stamp != null){
            setParam("stamp", stamp);
        }
    }

    public ItemsResponse request(String url,ItemsResponse itemsResponse) throws NetworkException {
        // Only the class of itemsResponse is used, to choose the parsed type.
        return (ItemsResponse) sendRequestWithCheck(params, url, itemsResponse.getClass());
    }

    public void setParam(@NotNull String paramName, @NotNull String paramValue) {

        params.set(paramName, paramValue);
    }

}
