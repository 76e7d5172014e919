/*
 * Runs one catalog fetch for a given id as a background loading task. The constructor prepares the
 * connection, and doInBackground opens it and requests the catalog JSON. The base task then
 * receives either the parsed response or null with an error message recorded through setErrorMsg.
 */
package ru.ellenia.in.net.catalog;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class CatalogTask extends LoadingTask<CatalogResponse> implements NetConstants {

    public final CatalogReceiver receiver;
    public final int messageId;

    private final Context context;
    private final CatalogConnection connection;

    public CatalogTask(Context context, CatalogReceiver connectionReceiver, int messageId, String id) {
        super(new WeakReference<>(context), connectionReceiver, messageId);

        this.receiver = connectionReceiver;
        this.messageId = messageId;
        this.context = context;

        // The context is cast to MainActivity here, so any other context fails at construction.
        // The id parameter is fixed before the task runs.
        connection = new CatalogConnection<>((MainActivity) context);
        connection.setParam("id", id);

    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(CatalogResponse response){
        super.onPostExecute(response);
    }

    @Override
    protected CatalogResponse doInBackground(com.evtato.android.commons.auth.Params... args) {
        return doTask(new CatalogReader(), connection, new CatalogResponse());
    }

    protected CatalogResponse doTask(CatalogReader reader, CatalogConnection connection, CatalogResponse response) {

        CatalogResponse object = null;

        if (null != connection) {
            try {

                connection.open(reader, "api.catalog-host.example", "GET", false);
                object = connection.request("/api/catalog.json", response);

            } catch (NetworkException e) {
                // A network failure is reported with the localized generic message rather than the
                // exception text. Any other exception forwards its own message, which may be null,
                // and in both cases object stays null.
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
