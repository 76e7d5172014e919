/*
 * Background task that asks the server for items by id: the constructor joins the ids of the given
 * FavoriteItem list into one "id" parameter, fixes "parent" to "0" and sets the path, and
 * doInBackground then opens a GET connection and sends the request. The result goes back through
 * LoadingTask to the FavoritesReceiver given at construction. Failures record an error message and
 * return null instead of throwing.
 */
package ru.ellenia.in.net.favorites;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.ellenia.in.db.FavoriteItem;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.Catalog;

public class FavoritesTask extends LoadingTask<FavoritesResponse> implements NetConstants {

    public enum Command { DELETE, ADD }

    public final FavoritesReceiver receiver;
    public final int messageId;
    private final Context context;
    private final FavoritesConnection connection;

    private String path;

    private Catalog catalog;
    private Command command;

    /**
     * messages must be non-null, and each item's getId() must be non-null because toString is
     * called on it.
     */
    public FavoritesTask( Context context, FavoritesReceiver receiver, List<FavoriteItem> messages, int messageId )
    {
        super(new WeakReference<Context>(context), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        connection = new FavoritesConnection();

        // comma-separated list of the favorite item ids
        String value = "";
        // Example: ids 3, 7 and 12 give "3,7,12", with no comma after the last element; an empty
        // list leaves the value as "".
        for (int i = 0; i < messages.size(); i ++) {
            FavoriteItem message = messages.get(i);
            value += message.getId().toString();

            if (i != (messages.size() - 1)) value += ",";
        }

        connection.setParam("id", value);
        connection.setParam("parent", "0");

        path = "/api/item";
    }

    @Override
    protected FavoritesResponse doInBackground(Params... params) {
        FavoritesResponse response = null;
        // A fresh FavoritesResponse is passed only so the connection knows which class to decode
        // into.
        response = doTask( new FavoritesReader(), connection, new FavoritesResponse() );

        return response;
    }


    protected FavoritesResponse doTask(FavoritesReader reader, FavoritesConnection connection, FavoritesResponse response) {
        FavoritesResponse ret = null;
        // With a null connection argument the method returns null and sets no error message.
        if( connection != null )
        {
            try {
                // open is given the reader and the GET method, so it has to run before request.
                connection.open(reader, "api.store.example", "GET", false);
                ret = connection.request(path, response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        return ret;
    }
}
