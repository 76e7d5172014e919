/*
 * Background task that loads basket items. The constructor joins the goods' ids with commas and
 * stores them, together with parent "0", as request parameters. doInBackground then sends a GET
 * over HTTPS to the item path. A NetworkException becomes the localized network error message, and
 * any other exception passes its own message on. In both cases the result is null.
 */
package ru.ellenia.in.net.basket;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.ellenia.in.other.BasketData;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class BasketTask extends LoadingTask<BasketResponse> implements NetConstants {
    public final BasketReceiver receiver;
    public final int messageId;
    private final Context context;
    private final BasketConnection connection;

    public BasketTask(Context context, BasketReceiver receiver, List<BasketData.GoodItem> catalogs, int messageId)
    {
        super(new WeakReference<Context>(context), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        connection = new BasketConnection();

        // comma-separated list of good ids
        String idsStr = "";
        // Goods with ids 3, 7 and 9 give "3,7,9", with no comma after the last id. An empty list
        // gives an empty string.
        for(int i = 0; i < catalogs.size(); i++) {
            BasketData.GoodItem item = catalogs.get(i);
            idsStr += item.getGoodId();

            if(i != (catalogs.size()-1)) idsStr += ",";
        }

        connection.setParam("id", idsStr);
        connection.setParam("parent", "0");
    }

    @Override
    protected BasketResponse doInBackground(Params... params)
    {
        // A new reader and an empty BasketResponse are made on each run. The response instance
        // only supplies its class.
        return doTask(new BasketReader(), connection, new BasketResponse());
    }

    protected BasketResponse doTask(BasketReader reader, BasketConnection connection, BasketResponse responseClass) {
        if (connection != null) {

            try {
                // Passing true selects the https scheme when the connection builds the URL.
                connection.open(reader, "api.shop.example", "GET", true);
                return connection.request("/api/item", responseClass);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }
}
