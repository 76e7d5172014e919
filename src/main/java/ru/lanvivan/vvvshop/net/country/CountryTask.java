/*
 * Runs one background load of the country list. doInBackground makes a fresh reader and an empty
 * response scheme and calls doTask, which opens the connection built in the constructor and sends
 * a GET for the countries path. Failures become an error message on the base task and a null
 * result, and onPostExecute passes the result, null or not, to the base class.
 */
package ru.lanvivan.vvvshop.net.country;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class CountryTask extends LoadingTask<CountryResponse> implements NetConstants {

    public final CountryReceiver receiver;
    public final int messageId;
    private final Context context;
    private final CountryConnection connection;

    public CountryTask(Context context, CountryReceiver receiver, int messageId) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new CountryConnection<>();
    }

    /**
     * Left empty, so the base class pre-execute step never runs for this task.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(CountryResponse response) {
        if (response == null) {
            super.onPostExecute(response);
            return;
        }
        else
            super.onPostExecute(response);
    }

    @Override
    protected CountryResponse doInBackground(Params... params) {
        return doTask(new CountryReader(), connection, new CountryResponse());
    }

    protected CountryResponse doTask(CountryReader converter, CountryConnection connection,
                                   CountryResponse scheme) {
        CountryResponse response = null;
        // A null connection skips the request entirely, and null is returned without any error
        // message.
        if (connection != null) {
            try {
                connection.open(converter, "api.catalog.example", "GET", false);
                response = connection.request("/api/countries", scheme);
            } catch (NetworkException e) {
                // Network failures get the localized network error string instead of the exception
                // text; other exceptions pass their own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return response;
    }

}
