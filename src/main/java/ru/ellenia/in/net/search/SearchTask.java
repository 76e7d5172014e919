/*
 * Runs a term search in the background. The constructor stores the term as the request parameter.
 * doInBackground calls doTask, which opens the connection and requests the search JSON; on failure
 * it records an error message, logs it and returns null. onPostExecute passes the result, null
 * included, to LoadingTask with no caching. onPreExecute is left empty, so LoadingTask's own
 * pre-execute step is not called.
 */
package ru.ellenia.in.net.search;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.net.popular.PopularResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class SearchTask extends LoadingTask<PopularResponse> implements NetConstants {
	public final SearchReceiver receiver;
    public final int messageId;

    private final Context context;
    private final SearchConnection connection;

    public SearchTask(Context appContext, SearchReceiver receiver, int messageId, String term) {
        super(new WeakReference<Context>(appContext), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = appContext;
        this.connection = new SearchConnection(appContext);
        this.connection.setParam("term", term);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(PopularResponse popularResponse) {
    	super.onPostExecute(popularResponse);
    }

    @Override
    protected PopularResponse doInBackground(Params... params) {
        return doTask(new SearchReader(), connection, new PopularResponse());
    }

    @SuppressWarnings("unchecked")
	protected PopularResponse doTask(SearchReader reader, SearchConnection connection,
                                         PopularResponse popularResponse) {
        if (connection != null) {
        	try
            {
	            // open is called before request each time, with the host, GET and the reader that
	            // parses the reply.
	            connection.open(reader, "api.backend.example", "GET", false);
                return connection.request("/api/search.json", popularResponse);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text. Any other exception
                // passes its own message, which may be null.
                this.setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                this.setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }
}
