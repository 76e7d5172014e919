/*
 * Background task for a search query over catalog items. The constructor always sets offset, limit
 * and term on a SearchItemsConnection, and adds catalog id, filter, order and sort only when
 * given. doInBackground opens the connection with an ItemsReader and sends a GET to the search
 * path. On failure it returns null with an error message.
 */
package ru.ellenia.in.net.items;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

/**
 * Таск для выполнения запроса на получение отфильтрованных каталогов
 */

public class SearchItemsTask extends LoadingTask<ItemsResponse> implements NetConstants {

    private final SearchItemsConnection connection;
    private final Context context;

    public final ItemsReceiver receiver;
    public final int messageId;

    public SearchItemsTask(Context context,
                     ItemsReceiver receiver,
                     int messageId,
                     String term,
                     String catalogId,
                     String filterId,
                     String offset,
                     String limit,
                     String order,
                     String sort){

        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        // The context must be a CommonActivity, or this cast throws ClassCastException.
        connection = new SearchItemsConnection<>((CommonActivity)context);
        connection.setParam("offset", offset);
        connection.setParam("limit", limit);
        connection.setParam("term", term);
        if(catalogId != null) {
            connection.setParam("id", catalogId);
        }
        if(filterId != null) {
            connection.setParam("filter", filterId);
        }
        if(order != null) {
            connection.setParam("order", order);
        }
        if(sort != null) {
            connection.setParam("sort", sort);
        }
    }

    /**
     * Left empty, so the base pre-execute step never runs for searches.
     */
    @Override
    protected void onPreExecute() {}

    @Override
    protected void onPostExecute(ItemsResponse response) {

        super.onPostExecute(response);
    }

    @Override
    protected ItemsResponse doInBackground(Params... params) {

        // A fresh reader and an empty response are made on each run; the response only supplies
        // the class to parse into.
        return doTask(new ItemsReader(), connection, new ItemsResponse());
    }

    protected ItemsResponse doTask( ItemsReader reader, SearchItemsConnection connection, ItemsResponse itemsResponse) {

        if (connection != null) {
            try {
                connection.open(reader, "api.store.example", "GET", false );
                return connection.request("/api/search_items", itemsResponse);
            }catch ( NetworkException e) {
                // Network failures show the localized network-error text and, unlike in ItemsTask,
                // are also logged. Other exceptions pass on their own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat",e.getMessage());
            } catch ( Exception e){
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat",e.getMessage());
            }
        }

        // Reached after an exception or with no connection; since the constructor always assigns
        // one, in practice only after an exception.
        return null;
    }

}
