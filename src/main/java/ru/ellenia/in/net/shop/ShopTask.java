/*
 * Loads one shop from the server as a background task and decides what to deliver when no parsed
 * response comes back. The constructor builds the request parameters. doInBackground performs the
 * request and records a status code or error message on failure. onPostExecute then decides
 * whether to substitute the cached JSON file before handing the result to the superclass. The
 * statusCode field carries the outcome of doTask into onPostExecute.
 */
package ru.ellenia.in.net.shop;

import android.app.ProgressDialog;
import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;

import java.io.File;
import java.lang.ref.WeakReference;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.CommonActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ShopTask extends LoadingTask<ShopResponse> implements NetConstants {

	private final ShopConnection connection;
	public final CommonResultReceiver receiver;
	public final int messageId;
	private final Context context;
	private ProgressDialog dialog;
	private final boolean showLoading;

	public ShopTask(Context context, CommonResultReceiver receiver, int messageId, String sid, String id, long last_update, boolean showLoading) {

		super(new WeakReference<Context>(context), receiver, messageId);

		this.receiver = receiver;
		this.messageId = messageId;
		this.context = context;
		this.showLoading = showLoading;

		connection = new ShopConnection((CommonActivity) context);
		// sid wins over id; with both null, neither is sent.
		if (sid != null) connection.setParam("sid", sid);
		else if (id != null) connection.setParam("id", id);

		// A value of 0 omits last_update; any other, e.g. 1500, is sent as the text "1500".
		if (last_update == 0) {
		} else
			connection.setParam("last_update", last_update + "");

		connection.setParam("card_payment", "1");
	}

	@Override
	protected void onPreExecute() {
		// With showLoading false, the superclass pre-execute step is skipped entirely.
		if (showLoading)
			super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ShopResponse shopResponse) {

		MainActivity activity = (MainActivity) context;
		if (shopResponse == null) {
			// Not modified on the server: fall back to the cached copy
			if (statusCode == 304) {
				shopResponse = new ShopResponse();
				String jsonStrLoad = FlipcatUtils.readTextFile(activity.getFullJSONPath("shop.json_" + activity.getShopSid()));
				shopResponse = shopResponse.fromJsonString(jsonStrLoad);
				super.onPostExecute(shopResponse);
			} else if (statusCode >= 200 && statusCode <= 299) {
				final String filename = activity.getFullJSONPath("shop.json_" + activity.getShopSid());
				final File f = new File(filename);
				if (f.exists()) {
					final String jsonStrLoad = FlipcatUtils.readTextFile(filename);
					if (!jsonStrLoad.equals("")) {
						shopResponse = new ShopResponse();
						shopResponse = shopResponse.fromJsonString(jsonStrLoad);
						super.onPostExecute(shopResponse);
					} else {
						super.onPostExecute(shopResponse);
					}
				} else {
					super.onPostExecute(shopResponse);
				}
			} else {
				super.onPostExecute(shopResponse);
			}
		} else {
			super.onPostExecute(shopResponse);
		}
	}

	@Override
	protected ShopResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
		return doTask(new ShopReader(), connection, new ShopResponse());
	}

	/**
	 * Only a NotModifiedException changes this; every other outcome leaves 200.
	 */
	private int statusCode = 200;

	protected ShopResponse doTask(final ShopReader reader, final ShopConnection connection, final ShopResponse response) {
		try {
			// A null connection skips the request and returns null without setting an error
			// message.
			if (connection != null) {
				connection.open(reader, "api.storefront.example", "GET", false);

				return connection.request("/api/shop", response);
			}
		} catch (NotModifiedException e) {
			statusCode = e.getStatusCode();
			AppLog.e("flipcat", e.getMessage());
		} catch (NetworkException e) {
			setErrorMsg(context.getResources().getString(R.string.network_error));
			AppLog.e("flipcat", e.getMessage());
		} catch (Exception e) {
			setErrorMsg(e.getMessage());
			AppLog.e("flipcat", e.getMessage());
		}
		return null;
	}
}
