/*
 * Handles the result of a shop load that refreshes data without touching the UI. On success it
 * stores the response in the activity, caches its JSON text in a per-shop file and records the
 * last-update value. On failure it shows an error dialog whose OK button closes the activity.
 */
package ru.ellenia.in.net.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ShopBackgroundReceiver<T extends ShopResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final MainActivity activity;

	public ShopBackgroundReceiver(@NotNull final Context context) {
		super(context);
		// The context must be a MainActivity, otherwise this cast throws ClassCastException.
		activity = (MainActivity) context;
	}

	@Override
	public void onSuccess(final T result) {
		AppLog.d("flipcat", "ShopBackgroundReceiver (onSuccess)");
		activity.setShopResponse(result);

		FlipcatUtils.writeTextFile(activity.getFullJSONPath("shop.json_" + activity.getShopSid()), result.getJsonString());
		// Keyed by the activity's shop id, while the cache file above is keyed by its shop sid.
		activity.getPreferences().setLastUpdate(result.getLast_update(), activity.getShopId());
	}

	@Override
	public void onFailure(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.error);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				activity.finish();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
}
