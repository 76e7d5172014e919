/*
 * Loads one page of consultant messages in the background and falls back to a disk cache. The
 * constructor fixes the shop sid, the offset and a limit of 20 on the connection. doInBackground
 * opens a GET and sends the request; on any caught exception it logs, may set an error text, and
 * returns null. onPostExecute then either caches a fresh response or, on null, reads the cached
 * page for the same shop and offset before passing the result on to LoadingTask.
 */
package ru.ellenia.in.net.consultant.consultant_messages;

import android.app.ProgressDialog;
import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class ConsultantMessagesTask extends LoadingTask<ConsultantMessagesResponse> implements NetConstants {

	public final CommonResultReceiver receiver;
	public final int messageId;
	private final ConsultantMessagesConnection connection;
	private ProgressDialog dialog;
    private final Context context;
    private final String cacheFile;

	public ConsultantMessagesTask(Context context, CommonResultReceiver receiver, int messageId, String shopSid, int offset) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		// There is one cache file per shop and offset; for example, sid "12" with offset 40 gives
		// "consultant_12_40.json".
		this.cacheFile = "consultant_" + shopSid + "_" + offset + ".json";
        // The context must be a CommonActivity, or this cast throws ClassCastException.
        connection = new ConsultantMessagesConnection((CommonActivity) context);
        connection.setParam("sid", shopSid);
        connection.setParam("offset", offset+"");
        connection.setParam("limit", "20");
	}


    @Override
	protected void onPreExecute() {
	}

    @Override
    protected void onPostExecute(ConsultantMessagesResponse response) {
        if (response==null) {
            // Fall back to the last cached response when the request failed
            String responseString = FlipcatUtils.readFromFile(cacheFile, context);
            // If the cache read yields an empty string, response stays null and null is passed on.
            if (!responseString.equals("")) {
                response = new ConsultantMessagesResponse();
                response = response.fromJsonString(responseString);
            }

        } else {
            // Any non-null response is cached, including one whose error is set.
            FlipcatUtils.writeToFile(response.getJsonString(), cacheFile, context);
        }

        super.onPostExecute(response);
    }

    @Override
	protected ConsultantMessagesResponse doInBackground(Params... args) {
		ConsultantMessagesReader reader = new ConsultantMessagesReader();
		return doTask(reader, connection, new ConsultantMessagesResponse());
	}

	protected ConsultantMessagesResponse doTask(ConsultantMessagesReader reader, ConsultantMessagesConnection connection, ConsultantMessagesResponse response) {
		if (connection != null) {
			try {
				connection.open(reader, "api.shop.example", "GET", false);
				return connection.request("/api/consultant", response);
			} catch (NotModifiedException e) {
				// A not-modified reply sets no error text, and the method falls through to return
				// null.
				AppLog.e("flipcat", e.getMessage());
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
