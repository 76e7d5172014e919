/*
 * Loads one page of catalogs for a scope in the background and keeps a per-page file cache. The
 * constructor fixes scope, offset and limit on the connection, and doInBackground may add location
 * before requesting the catalogs JSON. onPostExecute writes a successful response to the cache, or
 * after a failure substitutes the cached page. Either way the result then goes to the base task
 * and on to the receiver.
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

public class CatalogsTask extends LoadingTask<CatalogsResponse> implements NetConstants {

    public final CatalogsReceiver receiver;
    public final int messageId;

    private final Context context;
    private boolean showMapNeeded;
    private final boolean showLoading;
    private final CatalogsConnection connection;
    private String scope, offset;

    public CatalogsTask(Context context, CatalogsReceiver connectionReceiver, int messageId, int scope, int offset, int limit, boolean showMapNeeded, boolean showLoading) {
        super(new WeakReference<>(context), connectionReceiver, messageId);

        this.receiver = connectionReceiver;
        this.messageId = messageId;
        this.context = context;
        this.showMapNeeded = showMapNeeded;
        this.showLoading = showLoading;

        connection = new CatalogsConnection();

        // Scope and offset are kept as strings for the cache file name; scope 2 with offset 0
        // gives s2o0categories.json. The cache uses the same names as the aggregated task, so
        // equal scope and offset share a file.
        this.scope = "" + scope;
        this.offset = "" + offset;

        connection.setParam("scope", "" + scope);
        connection.setParam("offset", "" + offset);
        connection.setParam("limit", "" + limit);
    }

    @Override
    protected void onPreExecute(){
        // With showLoading false the base onPreExecute is not called, so whatever it starts is
        // skipped for this task.
        if (showLoading) {
            super.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(CatalogsResponse response) {

        // On failure fall back to the cached copy; on success refresh the cache
        if (response == null) {

            CatalogsResponse categories = null;

            String text = FlipcatUtils.readFromFile("s" + scope + "o" + offset + "categories.json", context);

            // An empty read result leaves response null, and that null is passed on unchanged.
            if (!text.equals("")) {
                categories = new CatalogsResponse();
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
    protected CatalogsResponse doInBackground(com.evtato.android.commons.auth.Params... args) {
        return doTask(new CatalogsReader(), connection, new CatalogsResponse());
    }

    protected CatalogsResponse doTask(CatalogsReader reader, CatalogsConnection connection, CatalogsResponse response) {

        CatalogsResponse object = null;

        if (null != connection) {
            try {

                // Coordinates are added only when showMapNeeded is set and the model holds a
                // country after startCountryTask. They are sent as strings in lat and lng.
                if (showMapNeeded == true) {
                    FlipcatModel.getInstance().startCountryTask();

                    Country country = FlipcatModel.getInstance().getCountry();
                    if (country != null) {
                        connection.setParam("lat", FlipcatModel.getInstance().getLattitude() + "");
                        connection.setParam("lng", FlipcatModel.getInstance().getLongitude() + "");
                    }
                }

                connection.open(reader, "api.catalog-host.example", "GET", false);
                object = connection.request("/api/catalogs.json", response);

            } catch (NetworkException e) {
                // A network failure records the localized generic message, while any other
                // exception records its own message, possibly null. object stays null, so
                // onPostExecute falls back to the cache.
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
