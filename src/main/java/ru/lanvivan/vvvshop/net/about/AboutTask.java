/*
 * Background task that fetches the public shop info over GET. It shows the response through the
 * receiver and keeps a copy in about.json. A fresh response overwrites the cached file. When the
 * request yields null, the cached file is parsed instead, if it is not empty, so the fragment can
 * still show the last known data while offline.
 */
package ru.lanvivan.vvvshop.net.about;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.fragments.AboutFragment;

public class AboutTask extends LoadingTask<AboutResponse> implements NetConstants
{
	private final Context context;
	private final AboutConnection connection;
	public final AboutReceiver receiver;
	public final int messageId;
	private Catalog catalog;
	private AboutFragment fragment;

	public AboutTask(Context context, AboutFragment fragment, AboutReceiver receiver, int messageId) {
		super(new WeakReference<>(context), receiver, messageId);
		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.fragment = fragment;
		connection = new AboutConnection<>();
	}

	@Override
	protected void onPreExecute() {

		// Starts the animation that both AboutReceiver callbacks stop.
		fragment.getWaitLoadingView().startLoadingAnimation();

	}

	@Override
	protected void onPostExecute(AboutResponse result) {

		if (result == null) {

			String str = FlipcatUtils.readFromFile("about.json", context);
			// An empty cache string leaves result null when it is passed to super.
			if (!str.equals("")) {
				result = new AboutResponse();
				// fromJsonString returns the parsed object, so its return value replaces the empty
				// instance.
				result = result.fromJsonString(str);
			}

		}else{
			FlipcatUtils.writeToFile(result.getJsonString(), "about.json", context);
		}

		super.onPostExecute(result);

	}

	@Override
	protected AboutResponse doInBackground(Params... params) {
		return doTask(new AboutReader(), connection, new AboutResponse());
	}

	protected AboutResponse doTask(AboutReader reader, AboutConnection connection, AboutResponse container) {

		AboutResponse result = null;

		if (connection != null) {
			try {

				// Plain GET without SSL; the owner query is part of the path passed to request.
				connection.open(reader, "api.shopservice.example", "GET", false);
				result = connection.request("/api/agregate_public_info.json?owner=vvvshop", container);

			} catch (NetworkException e) {
				setErrorMsg(context.getResources().getString(R.string.network_error));
				AppLog.e("flipcat", e.getMessage());
			} catch (Exception e) {
				// Unlike the SMS task, any non-network failure keeps the raw exception message as
				// the error text.
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat", e.getMessage());
			}
		}
		return result;
	}
}
