/*
 * Background task that loads filters for one catalog: the constructor builds a FiltersConnection,
 * which may add the stored stamp, and sets the "catalog" parameter, and doInBackground opens a GET
 * connection and requests "/api/filters". Results reach the FiltersReceiver through LoadingTask;
 * any failure is logged, stored with setErrorMsg, and yields null.
 */
package ru.ellenia.in.net.filters;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FiltersTask extends LoadingTask<FiltersResponse> implements NetConstants {

    public final FiltersReceiver receiver;
    public final int messageId;
    private final Context context;
    private final FiltersConnection connection;

    public FiltersTask(Context context, FiltersReceiver receiver, int messageId, String catalog)
    {
        super(new WeakReference<Context>(context), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        connection = new FiltersConnection((MainActivity) context);

        connection.setParam("catalog", catalog);
    }

    /**
     * onPreExecute and onPostExecute only delegate to the LoadingTask versions.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(FiltersResponse response) {
        super.onPostExecute(response);
    }

    @Override
    protected FiltersResponse doInBackground(Params... params) {
        FiltersResponse response = null;
        // A new FiltersResponse only supplies the target class for decoding.
        response = doTask( new FiltersReader(), connection, new FiltersResponse() );

        return response;
    }


    protected FiltersResponse doTask(FiltersReader reader, FiltersConnection connection, FiltersResponse response) {
        FiltersResponse ret = null;
        // A null connection argument skips the request and returns null without setting an error
        // message.
        if( connection != null )
        {
            try {
                connection.open(reader, "api.store.example", "GET", false);
                ret = connection.request("/api/filters", response);
            } catch (NetworkException e) {
                // Network errors show the localized network_error text and other exceptions their
                // own message; both are logged.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        return ret;
    }
}
