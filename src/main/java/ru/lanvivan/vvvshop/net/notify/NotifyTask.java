/*
 * Background task that fetches notifications. It makes sure the shared model has a stamp, sends
 * that stamp as the "stamp" parameter in a GET to /api/notifies, and returns the parsed
 * NotifiesResponse. The NotifyReceiver passed in is handed to the LoadingTask base. Any exception
 * is turned into an error message, and the result is null.
 */
package ru.lanvivan.vvvshop.net.notify;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class NotifyTask extends LoadingTask<NotifiesResponse> implements NetConstants{

	private final NotifyConnection connection;
	public final NotifyReceiver receiver;
    public final int messageId;
    private final Context context;
    
    public NotifyTask(Context context, NotifyReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new NotifyConnection();
    }
    
    /**
     * The body is empty and super is not called, so the base class's pre-execute behaviour does
     * not run for this task.
     */
    @Override
	protected void onPreExecute() {
	}
    
    @Override
    protected void onPostExecute(NotifiesResponse result) { 
        super.onPostExecute(result);
    }
    
    @Override
    protected NotifiesResponse doInBackground(Params... arg0) {
        return doTask(new NotifyReader(), connection, new NotifiesResponse());
    }
    
    /**
     * Returns null without setting an error when connection is null. The stamp parameter is set
     * before the connection is opened and the request is sent.
     */
    protected NotifiesResponse doTask(NotifyReader reader, NotifyConnection connection, NotifiesResponse response) {
        NotifiesResponse ret = null;
        if (connection != null) {
            try {
                
                // The stamp is created lazily from the Context the first time it is needed; after
                // that the cached value is reused.
                if (FlipcatModel.getInstance().stamp == null) {
                    FlipcatModel.getInstance().initStamp(context);
                }
                
                connection.setParam("stamp", FlipcatModel.getInstance().stamp);
                connection.open(reader, "api.shop.example", "GET", false);
                ret = connection.request("/api/notifies", response);              
            } 
            catch (NetworkException e) {
                // Network failures get the localized network error text. Any other exception uses
                // its own message, which may be null.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } 
            catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        // Null whenever the request failed or there was no connection.
        return ret;
    }
}
