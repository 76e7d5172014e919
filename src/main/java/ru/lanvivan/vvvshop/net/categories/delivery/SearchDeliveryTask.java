/*
 * Runs a text search for shops as a LoadingTask that is tied only to a Context, with no fragment
 * and no loading animation. Each constructor fills a ShopSearchCategoryConnection with stamp, term
 * and sort, and the second one also adds scope. doInBackground then adds the current lat, lng and
 * country id from the FlipcatModel singleton and sends a GET to "/api/companies". A null country
 * gives an empty catalog without a request, and any exception gives null after an error message is
 * set.
 */
package ru.lanvivan.vvvshop.net.categories.delivery;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategory;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryConnection;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryReader;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryReceiver;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryResponse;
import ru.lanvivan.vvvshop.net.country.Country;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class SearchDeliveryTask extends LoadingTask<ShopSearchCategoryResponse> implements NetConstants {

    public final ShopSearchCategoryReceiver receiver;
    public final int messageId;
    private final Context context;
    private final ShopSearchCategoryConnection connection;

    public SearchDeliveryTask(final Context context,
                              final ShopSearchCategoryReceiver receiver,
                              final int messageId,
                              final String query,
                              final String sort) {
        // The base task holds the context through a WeakReference. The field below keeps it so
        // resources can be read in doTask.
        super(new WeakReference(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new ShopSearchCategoryConnection();
        // The stamp is read once, at construction. sort is set even when it is empty, and query
        // and sort go to setParam exactly as they are given.
        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        connection.setParam("term", query);
        connection.setParam("sort", sort);
    }

    /**
     * Same as the constructor above, with a scope value added as one more parameter.
     */
    public SearchDeliveryTask(final Context context,
                              final ShopSearchCategoryReceiver receiver,
                              final int messageId,
                              final String query,
                              final String sort,
                              final String scope
    ) {
        super(new WeakReference(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new ShopSearchCategoryConnection();
        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        connection.setParam("term", query);
        connection.setParam("sort", sort);
        connection.setParam("scope", scope);
    }

    /**
     * Searches start no loading indicator.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(final ShopSearchCategoryResponse result) {
        // Both branches forward the result unchanged, null included.
        if (result == null) {
            super.onPostExecute(result);
        } else {
            super.onPostExecute(result);
        }
    }

    @Override
    protected ShopSearchCategoryResponse doInBackground(final com.evtato.android.commons.auth.Params... params) {
        final ShopSearchCategoryReader reader = new ShopSearchCategoryReader();
        return doTask(reader, connection, new ShopSearchCategoryResponse());
    }

    protected ShopSearchCategoryResponse doTask(ShopSearchCategoryReader reader,
                                                ShopSearchCategoryConnection connection,
                                                ShopSearchCategoryResponse response) {
        // The connection argument shadows the field. When it is null, nothing runs and the method
        // returns null.
        if (connection != null) {
            try {
                // The country is asked for after startCountryTask, and it may still be null.
                FlipcatModel.getInstance().startCountryTask();
                Country country = FlipcatModel.getInstance().getCountry();
                if (country != null) {
                    // Coordinates are sent on every search that has a country, with no location
                    // flag, and are formatted by concatenation, e.g. 55.75 becomes "55.75".
                    connection.setParam("lat", "" + FlipcatModel.getInstance().getLattitude());
                    connection.setParam("lng", "" + FlipcatModel.getInstance().getLongitude());
                    connection.setParam("country", country.getId());
                    // The GET uses the reader to parse the reply, and request() returns the filled
                    // response.
                    connection.open(reader, "api.store.example", "GET", false);
                    response = connection.request("/api/companies", response);
                } else {
                    // No country means no network call. The caller still receives a non-null
                    // response with an empty catalog array.
                    response.setCatalogs(new ShopSearchCategory[]{});
                }
                return response;
            } catch (NetworkException ne) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", ne.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }

}
