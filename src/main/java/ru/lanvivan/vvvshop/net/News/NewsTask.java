/*
 * Fetches the news list in the background. The constructor sets the owner parameter.
 * doInBackground opens a GET connection and requests the aggregated news into a context-bound
 * response. onPostExecute saves a successful reply's JSON to a local file, or on failure loads a
 * stored response and attaches the error text, before handing the result to the receiver.
 */
package ru.lanvivan.vvvshop.net.News;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class NewsTask extends LoadingTask<NewsResponse> implements NetConstants {

	private final Context context;
	private final NewsConnection connection;
	public final NewsReceiver receiver;
	public final int messageId;
	
	public NewsTask(final Context context, 
			            final NewsReceiver receiver,
			            final int messageId) {
		super(new WeakReference<Context>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		connection = new NewsConnection();
        connection.setParam("owner", "vvvshop");

	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(final NewsResponse response) {

		NewsResponse res = response;
		// Null comes from doTask after it caught an exception. The stored copy loaded here lets
		// the screen still get a response object, marked with the saved error.
		if (res == null) {
			res = NewsResponse.load(context);
			res.setError(getErrorMsg());
			res.setMessage(getErrorMsg());
		} else {
			FlipcatUtils.writeToFile(response.getJsonString() , "news.json", context);
		}
		super.onPostExecute(res);
	}

	@Override
	protected NewsResponse doInBackground(final Params... params) {
		return doTask(new NewsReader(), connection, new NewsResponse(context));
	}

	protected NewsResponse doTask(final NewsReader reader, final NewsConnection connection, final NewsResponse response) {
		NewsResponse result = null;
		if (connection != null) {
			try {

	            // Unlike the other calls here this one uses GET, so the owner parameter goes with
	            // a read-only request.
	            connection.open(reader, "api.shop.example", "GET", false);
	            result = connection.request("/api/agregate_news", response);

			} catch (NetworkException e) {
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());
			} catch (Exception e) {
				// Non-network failures keep the exception's own message, which may be null, rather
				// than a fixed string.
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat", e.getMessage());
			}
		}

		return result;
	}
}
