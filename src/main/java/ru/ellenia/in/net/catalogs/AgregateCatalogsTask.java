/*
 * Loads one page of aggregated catalogs for a scope in the background and caches each page in a
 * file keyed by scope and offset. The constructor fixes scope, offset, limit and an optional sort
 * on the connection. doInBackground may add location before requesting the page. onPostExecute
 * either stores a successful response or, after a failure, substitutes the stored copy before
 * passing the result to the base task.
 */
package ru.ellenia.in.net.catalogs;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.country.Country;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class AgregateCatalogsTask extends LoadingTask<AgregateCatalogsResponse> implements NetConstants {

    public final AgregateCatalogsReceiver receiver;
    public final int messageId;

    private final Context context;
    private boolean showMapNeeded;
    private final boolean showLoading;
    private final AgregateCatalogsConnection connection;
    private String scope, offset;

    public AgregateCatalogsTask(Context context, AgregateCatalogsReceiver connectionReceiver, int messageId, int scope, int offset, int limit, boolean showMapNeeded, boolean showLoading, String sort) {
        super(new WeakReference<>(context), connectionReceiver, messageId);

        this.receiver = connectionReceiver;
        this.messageId = messageId;
        this.context = context;
        this.showMapNeeded = showMapNeeded;
        this.showLoading = showLoading;

        connection = new AgregateCatalogsConnection();

        // Scope and offset are kept as strings to build the cache file name; scope 3 with offset
        // 40 gives s3o40categories.json.
        this.scope = "" + scope;
        this.offset = "" + offset;

        connection.setParam("scope", "" + scope);
        connection.setParam("offset", "" + offset);
        connection.setParam("limit", "" + limit);

        // sort must not be null, since isEmpty is called on it. An empty string sends no sort
        // parameter.
        if (!sort.isEmpty()) {
            connection.setParam("sort", sort);
        }
    }

    @Override
    protected void onPreExecute(){
        // With showLoading false the base onPreExecute is skipped, so nothing it starts happens
        // for this task.
        if (showLoading) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(AgregateCatalogsResponse response) {

        // On failure fall back to the cached copy; on success refresh the cache
        if (response == null) {

            AgregateCatalogsResponse categories = null;
            String text = FlipcatUtils.readFromFile("s" + scope + "o" + offset + "categories.json", context);

            // When the read returns an empty string, response stays null and is passed on as a
            // failure result.
            if (!text.equals("")) {
                categories = new AgregateCatalogsResponse();
                categories = categories.fromJsonString(text);

                response = categories;
            }

        } else {
            String json = response.getJsonString();
            FlipcatUtils.writeToFile(json, "s" + scope + "o" + offset + "categories.json", context);

        }

        super.onPostExecute(response);
    }

    @Override
    protected AgregateCatalogsResponse doInBackground(com.evtato.android.commons.auth.Params... args) {
        return doTask(new AgregateCatalogsReader(), connection, new AgregateCatalogsResponse());
    }

    protected AgregateCatalogsResponse doTask(AgregateCatalogsReader reader, AgregateCatalogsConnection connection, AgregateCatalogsResponse response) {

        AgregateCatalogsResponse object = null;

        if (null != connection) {
            try {

                // Location is added only when showMapNeeded is set and the model has a country
                // after startCountryTask is called. The coordinates go as strings in lat and lng,
                // set on the background thread just before the request.
                if (showMapNeeded == true) {
                    FlipcatModel.getInstance().startCountryTask();

                    Country country = FlipcatModel.getInstance().getCountry();
                    if (country != null) {
                        connection.setParam("lat", FlipcatModel.getInstance().getLattitude() + "");
                        connection.setParam("lng", FlipcatModel.getInstance().getLongitude() + "");
                    }
                }

                connection.open(reader, "api.catalog-host.example", "GET", false);
                // The scope travels twice, in the path's query string and as a parameter.
                object = connection.request("/api/companies?scope=" + scope, response);

            } catch (NetworkException e) {
                // A network failure gets the localized generic message, and any other exception
                // forwards its own message. In both cases null is returned, which triggers the
                // cache fallback.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return object;
    }

}
