/*
 * Loads scopes for one owner in the background, falling back to a per-owner cache file when the
 * request fails. The owner given to the constructor becomes the request parameter. doInBackground
 * calls doTask, which opens the connection and requests the scopes JSON; on any exception it
 * records an error message, logs it and returns null. onPostExecute writes a fresh result to the
 * cache, or for a null result reads the cache back, then hands the outcome to LoadingTask.
 * AgregateScopesTask uses the same cache file name for the same owner.
 */
package ru.ellenia.in.net.scopes;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class ScopesTask extends LoadingTask<ScopesResponse> implements NetConstants {
	public final ScopesReceiver receiver;
    public final int messageId;

    private final Context context;
    private final ScopesConnection connection;
    private final String owner;

    public ScopesTask(Context appContext, ScopesReceiver receiver, int messageId, String owner) {
        super(new WeakReference<Context>(appContext), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = appContext;
        this.connection = new ScopesConnection();
        this.connection.setParam("owner", owner);
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ScopesResponse scopesResponse) {
    	// On failure fall back to the cached copy, otherwise refresh the cache
    	if (scopesResponse == null) {
    		String responseString = FlipcatUtils.readFromFile(owner+"_scope.json", context);
    		// For owner "shop1" the file read is "shop1_scope.json". An empty string is taken as
    		// no cached copy, which leaves the null result in place.
    		if (!responseString.equals("")) {
		    	scopesResponse = new ScopesResponse();
		    	// The value returned by fromJsonString replaces the fresh instance, which exists
		    	// only to call it on.
		    	scopesResponse = scopesResponse.fromJsonString(responseString);
    		}
    	} else {
    		FlipcatUtils.writeToFile(scopesResponse.getJsonString(), owner+"_scope.json", context);
    	}
    	
    	super.onPostExecute(scopesResponse);
    }

    @Override
    protected ScopesResponse doInBackground(Params... params) {
        return doTask(new ScopesReader(), connection, new ScopesResponse());
    }

    @SuppressWarnings("unchecked")
	protected ScopesResponse doTask(ScopesReader reader, ScopesConnection connection,
                                         ScopesResponse scopesResponse) {
        if (connection != null) {
        	try
            {
	            connection.open(reader, "api.backend.example", "GET", false);
	           
                return connection.request("/api/scopes.json", scopesResponse);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text rather than the exception
                // message. Other exceptions pass their own message, which may be null.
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
