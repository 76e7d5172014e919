/*
 * Background task that loads one page of catalog items. The constructor turns the caller's
 * catalog, paging, price, parameter-filter and ordering choices into parameters on one
 * ItemsConnection. doInBackground opens that connection with an ItemsReader and sends the GET. On
 * failure it returns null after setting an error message.
 */
package ru.ellenia.in.net.items;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

/**
 * Таск для выполнения запроса на получение каталогов
 */

public class ItemsTask extends LoadingTask<ItemsResponse> implements NetConstants {

    private final ItemsConnection connection;
    private final MainActivity context;
    private final boolean animation;

    public final CommonResultReceiver receiver;
    public final int messageId;

    public ItemsTask(MainActivity context, CommonResultReceiver receiver, int messageId, String catalogId,
                     String offset,
                     String limit,
                     String order,
                     String sort,
                     boolean animation,
                     Float filterPriceStart,
                     Float filterPriceEnd,
                     HashMap<String, HashMap<String, Boolean>> paramsFilter){

        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.animation = animation;

        connection = new ItemsConnection<>(context);

        // A null or empty catalog id falls back to "0" as the parent.
        if(catalogId != null && !catalogId.isEmpty()) {
            connection.setParam("parent",catalogId);
        } else {
            connection.setParam("parent","0");
        }

        connection.setParam("offset",offset);

        if(filterPriceStart != null) {
            // The Float becomes text by string concatenation, so 100f is sent as "100.0" and 9.5f
            // as "9.5".
            connection.setParam("price_filter[start]",""+filterPriceStart);
        }

        if(filterPriceEnd != null) {
            connection.setParam("price_filter[end]",""+filterPriceEnd);
        }

        String allFilter = context.getString(R.string.all);
        if(paramsFilter != null) {
            for(String paramId : paramsFilter.keySet()) {
                HashMap<String, Boolean> filterParam = paramsFilter.get(paramId);
                int i = 0;
                // A parameter whose current text on the activity equals the localized "all" string
                // sends no filter at all.
                if (!allFilter.equals(context.getParamsString(paramId))) {
                    for (String value : filterParam.keySet()) {
                        if (filterParam.get(value)) {
                            connection.setParam("param_filter" + "[" + paramId + "]" + "[" + i + "]", value);
                        }
                        // The index advances for every value, selected or not, so sent indices can
                        // skip. With three values where only the first and third are true in
                        // iteration order, the keys end in [0] and [2]. HashMap order is
                        // unspecified, so a given value's index is not fixed.
                        ++i;
                    }
                }
            }
        }

        if(limit != null) {
            connection.setParam("limit",limit);
        } else {
            // A missing limit is sent as "0".
            connection.setParam("limit","0");
        }

        if(order != null) {
            connection.setParam("order", order);
        }
        if(sort != null) {
            connection.setParam("sort", sort);
        }
    }

    @Override
    protected void onPreExecute() {

        // The base pre-execute step runs only when animation was requested.
        if(animation) super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ItemsResponse response) {

        super.onPostExecute(response);
    }

    @Override
    protected ItemsResponse doInBackground(Params... params) {

        // A new reader and an empty response are made on each run; the response serves only as the
        // type to parse into.
        return doTask(new ItemsReader(), connection, new ItemsResponse());
    }

    protected ItemsResponse doTask( ItemsReader reader, ItemsConnection connection, ItemsResponse itemsResponse) {

        if (connection != null) {
            try {
                connection.open(reader, "api.store.example", "GET", false );
                return connection.request("/api/items.json", itemsResponse);
            }catch ( NetworkException e) {
                // Network failures get the localized network-error text. Any other exception
                // passes on its own message and is logged.
                setErrorMsg(context.getResources().getString(R.string.network_error));
            } catch ( Exception e){
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat",e.getMessage());
            }
        }

        return null;
    }

}
