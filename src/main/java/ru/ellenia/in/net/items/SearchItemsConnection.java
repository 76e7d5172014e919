/*
 * Builds a filtered-search request whose parameters accumulate in one DefaultParams set, seeded
 * with the global stamp when present.
 */
package ru.ellenia.in.net.items;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Запрос на получение отфильтрованных каталогов
 */
public class SearchItemsConnection<T extends ItemsResponse> extends ServerConnection {

    /**
     * Filled by every setParam call and sent whole by request.
     */
    DefaultParams params = new DefaultParams();

    public SearchItemsConnection(CommonActivity activity) {

        String stamp = FlipcatModel.getInstance().stamp;
        if(stamp != null){
            setParam("stamp", stamp);
        }
    }

    public ItemsResponse request(String url,ItemsResponse itemsResponse) throws NetworkException, NotModifiedException {
        // Uses ServerConnection's plain sendRequest, so, unlike ItemsConnection, a
        // NotModifiedException can reach the caller; only the class of itemsResponse is used.
        return sendRequest(params, url, itemsResponse.getClass());
    }

    public void setParam(@NotNull String paramName, @NotNull String paramValue) {

        params.set(paramName, paramValue);
    }

}
