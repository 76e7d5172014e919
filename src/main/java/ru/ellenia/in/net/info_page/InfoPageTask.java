/*
 * Loads one info page by numeric id in the background and falls back to a cached copy when the
 * request yields nothing. The constructor builds a connection with the id parameter;
 * doInBackground sends a GET to a fixed info page endpoint, turning errors into the task's error
 * message and a null result. onPostExecute then reads the file InfoPageReceiver wrote for the same
 * id and, if it holds text, parses it and delivers that instead.
 */
package ru.ellenia.in.net.info_page;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.CommonActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class InfoPageTask extends LoadingTask<InfoPageResponse>  implements NetConstants {

	private final InfoPageConnection connection;
	public final InfoPageReceiver receiver;
	public final int messageId;
	private final Context context;

	private final int id;
	
	public InfoPageTask(Context context, InfoPageReceiver receiver, int messageId, int id) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.id = id;
		connection = new InfoPageConnection<InfoPageResponse>((CommonActivity) context);
		// The id is sent as a decimal string, so 42 becomes "42".
		connection.setParam("id", "" + id);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(InfoPageResponse response) {

		MainActivity activity = (MainActivity) context;
		if (response == null) {
			// fall back to the cached copy of the page
			String jsonString = activity.readFromFile("info_page.json_" + id);
			// An empty read means there is no cached copy, so the null response is passed on
			// unchanged.
			if (!jsonString.equals("")) {
				InfoPageResponse fileResponse = new InfoPageResponse();
				fileResponse = fileResponse.fromJsonString(jsonString);
				super.onPostExecute(fileResponse);
			} else {
				super.onPostExecute(response);
			}
		} else {
			super.onPostExecute(response);
		}
	}
	
	@Override
	protected InfoPageResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
		return doTask(new InfoPageReader(), connection, new InfoPageResponse());
	}

	protected InfoPageResponse doTask(InfoPageReader reader, InfoPageConnection conn, InfoPageResponse infoPageResponse) {
		if (conn != null) {
			try {
                // Host and path are fixed here, unlike ImageTask, which takes them from the URL.
                conn.open(reader, "api.storefront.example", "GET", false);
                return conn.request("/api/infoPageById", infoPageResponse);
			} catch (NetworkException e) {
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat", e.getMessage());
			}
		}
        return null;
	}

}
