/*
 * Loads aggregate scopes for one owner in the background and keeps a per-owner file cache to fall
 * back on. The constructor fixes the owner as the request parameter. doInBackground runs doTask,
 * which opens the connection and requests the scopes JSON; on any exception it records an error
 * message and returns null. onPostExecute then either saves a fresh result to the cache or, after
 * a failure, replaces null with the cached copy before passing it on to LoadingTask. ScopesTask
 * writes the same cache file name for the same owner.
 */
package ru.ellenia.in.net.scopes;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class AgregateScopesTask extends LoadingTask<AgregateScopesResponse> implements NetConstants {
	public final AgregateScopesReceiver receiver;
    public final int messageId;

    private final Context context;
    private final AgregateScopesConnection connection;
    private final String owner;

    public AgregateScopesTask(Context appContext, AgregateScopesReceiver receiver, int messageId, String owner) {
        super(new WeakReference<Context>(appContext), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = appContext;
        this.connection = new AgregateScopesConnection();
        this.connection.setParam("owner", owner);
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AgregateScopesResponse scopesResponse) {
    	// On failure fall back to the cached copy, otherwise refresh the cache
    	if (scopesResponse == null) {
    		// With owner "shop1" the file read is "shop1_scope.json". An empty string from
    		// readFromFile is taken as nothing cached, so scopesResponse stays null.
    		String responseString = FlipcatUtils.readFromFile(owner+"_scope.json", context);
    		if (!responseString.equals("")) {
		    	scopesResponse = new AgregateScopesResponse();
		    	// The value returned by fromJsonString replaces the empty instance, which only
		    	// serves as the object to call it on.
		    	scopesResponse = scopesResponse.fromJsonString(responseString);
    		}
    	} else {
    		FlipcatUtils.writeToFile(scopesResponse.getJsonString(), owner+"_scope.json", context);
    	}
    	
    	super.onPostExecute(scopesResponse);
    }

    @Override
    protected AgregateScopesResponse doInBackground(Params... params) {
        return doTask(new AgregateScopesReader(), connection, new AgregateScopesResponse());
    }

    @SuppressWarnings("unchecked")
	protected AgregateScopesResponse doTask(AgregateScopesReader reader, AgregateScopesConnection connection,
                                         AgregateScopesResponse scopesResponse) {
        if (connection != null) {
        	try
            {
	            connection.open(reader, "api.backend.example", "GET", false);
	           
                return connection.request("/api/agregate_scopes.json", scopesResponse);
            } catch (NetworkException e) {
                // Network failures get the localized network_error text instead of the exception
                // message. Any other exception passes its own message, which may be null.
                this.setErrorMsg(context.getResources().getString(R.string.network_error));
            } catch (Exception e) {
                this.setErrorMsg(e.getMessage());
            }
        }
        return null;
    }
}
