/*
 * Runs one search request off the UI thread. The constructor builds a SearchConnection with the
 * query under the term parameter. doInBackground hands a fresh SearchReader, that connection and
 * an empty PopularResponse to doTask. The decoded response, or null after an error message is
 * recorded, then goes to the base task's onPostExecute.
 */
package ru.lanvivan.vvvshop.net.search;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.PopularResponse;

public class SearchTask extends LoadingTask<PopularResponse> implements NetConstants
{
    public final SearchReceiver receiver;
    public final int messageId;
    private final Context context;
    private final SearchConnection connection;

    /**
     * The context is kept here as well as weakly in the base task, because doTask reads the
     * network error text from its resources.
     */
    public SearchTask (final Context context, final SearchReceiver receiver, final int messageId, String text)
    {
        super (new WeakReference (context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        this.connection = new SearchConnection();
        this.connection.setParam("term", text);
    }


    /**
     * This override is empty and does not call super.onPreExecute, unlike the settings and store
     * tasks, so the base class's pre-run step is skipped.
     */
    protected void onPreExecute()
    {

    }

    protected void onPostExecute (PopularResponse response)
    {
        super.onPostExecute (response);
    }

    protected PopularResponse doInBackground (Params... params)
    {
        return this.doTask (new SearchReader(), this.connection, new PopularResponse ());
    }

    protected PopularResponse doTask(SearchReader reader, SearchConnection connection, PopularResponse response) {

        if (connection != null)
            try {
                // The connection is opened for GET on the fixed host before request sends the term
                // parameter set in the constructor.
                connection.open(reader, "api.shop.example", "GET", false);
                PopularResponse pr =  connection.request("/api/search.json", response);

                return pr;

            } catch (NetworkException e) {
                // A network failure records a localized message. Any other exception records its
                // own message, which may be null.
                setErrorMsg(this.context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());

            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }

        return null;

    }

}
