/*
 * Runs one store request off the UI thread. The constructor puts the text into the connection's
 * parameters and hands the receiver and error message id to the inherited LoadingTask.
 * doInBackground then opens a GET connection to the store host and requests the store path,
 * returning the parsed StoreResponse or null.
 */
package ru.ellenia.in.net.store;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class StoreTask extends LoadingTask<StoreResponse> implements NetConstants {
	private final StoreConnection connection;
	private final Context context;
	public final StoreReceiver receiver;
	public final int messageId;

	public StoreTask (Context context, StoreReceiver receiver, int errorMessageId, String text) {
		super(new WeakReference<Context>(context), receiver, errorMessageId);
		this.receiver = receiver;
		this.messageId = errorMessageId;
		this.context = context;
		connection = new StoreConnection<StoreResponse>();
		// The text is set once here, so each task sends the text it was built with.
		connection.setParam("text",text);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(StoreResponse result) {
		super.onPostExecute(result);
	}

	@Override
	protected StoreResponse doInBackground(com.evtato.android.commons.auth.Params... params) {

		return doTask(new StoreReader(), connection, new StoreResponse());
	}

	protected StoreResponse doTask(StoreReader reader, StoreConnection connection, StoreResponse responseParam) {
		if (connection != null) {
			try {
				// open must come before request, because the reader and host given here are what
				// the request goes through.
				connection.open(reader, "backend.shopnet.example", "GET", false);
				return connection.request("/api/store_text", responseParam);
			} catch (NetworkException e) {
				// Network failures get the localized network_error text; any other exception
				// passes on its own message.
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat", e.getMessage());
			}
		}
		// Reached when the request threw or no connection was given; the caller sees null and the
		// error message set above.
		return null;
	}

}
