/*
 * Fetches one page of news for a given id in the background. The constructor builds the connection
 * with fixed paging, offset 0 and limit 14, plus the id. doInBackground opens it as a GET and
 * sends the news command. On error it records a message and returns null instead of a response.
 */
package ru.ellenia.in.net.listnews;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ListNewsTask extends LoadingTask<ListNewsResponse> implements NetConstants {

    public final CommonResultReceiver receiver;
    public final int messageId;
    private final Context context;
    private final ListNewsConnection connection;

    public ListNewsTask(Context context, CommonResultReceiver receiver, int messageId, String id) {
	super(new WeakReference<>(context), receiver, messageId);
	this.receiver = receiver;
	this.messageId = messageId;
	this.context = context;
	// The cast requires the context to be a CommonActivity. The connection adds the device stamp
	// itself.
	connection = new ListNewsConnection<>((CommonActivity) context);
	connection.setParam("offset", "0");
	connection.setParam("limit", "14");
	connection.setParam("id", id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
	super.onPreExecute();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(ListNewsResponse result) {
	super.onPostExecute(result);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected ListNewsResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
	return doTask(new ListNewsReader(), connection, new ListNewsResponse());
    }

    protected ListNewsResponse doTask(ListNewsReader reader, ListNewsConnection connection, ListNewsResponse result) {
	if (connection != null) {
	    try {
		connection.open(reader, "api.shop.example", "GET", false);
		return connection.request("/api/news", result);
	    } catch (NetworkException e) {
		// Network failures get a localised generic message. Other exceptions pass on their own
		// text, which may be null.
		setErrorMsg(context.getResources().getString(R.string.network_error));
		AppLog.e("flipcat", e.getMessage());
	    } catch (Exception e) {
		setErrorMsg(e.getMessage());
		AppLog.e("flipcat", e.getMessage());
	    }
	}
	// Reached after any caught error or a null connection, so null signals failure.
	return null;
    }

}
