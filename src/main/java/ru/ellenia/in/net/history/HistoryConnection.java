/*
 * Connection built on BaseJSONConnection for the history request; it keeps its own parameter set,
 * adds FlipcatModel's stamp when one exists, and sends through sendRequestWithCheck, casting the
 * result to HistoryResponse. HistoryTask sets sid, limit and offset before request runs.
 */
package ru.ellenia.in.net.history;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseJSONConnection;
import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class HistoryConnection<T extends HistoryResponse> extends BaseJSONConnection {

    DefaultParams params = new DefaultParams();

    public HistoryConnection(CommonActivity activity) {

        // super(activity) runs first and the field initializers follow, so params already exists
        // when setParam is called below.
        super(activity);

        String stamp = FlipcatModel.getInstance().stamp;

        if (stamp != null)
            setParam("stamp", stamp);
    }

    public HistoryResponse request(String path, HistoryResponse dest) throws NetworkException, NotModifiedException {
        // The cast holds because decoding targets dest's class, which is a HistoryResponse.
        return (HistoryResponse) sendRequestWithCheck(params, path, dest.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }


}
