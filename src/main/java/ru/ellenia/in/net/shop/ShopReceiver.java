/*
 * Applies a freshly loaded shop to the main screen. On success it stores the response in the
 * activity and the shared model, switches to the home tab, and refreshes the shop fragment and
 * action bar. It then opens a pending news item if one is set, caches the JSON per shop sid, and
 * records the last update and a history entry. Finally it registers the shop for push, schedules
 * the notification alarm and applies the shop's button colour. On failure, the error dialog's OK
 * button steps back three times.
 */
package ru.ellenia.in.net.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.ShopFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.NotifyBroadcastReceiver;

public class ShopReceiver<T extends ShopResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final MainActivity activity;

	public ShopReceiver(@NotNull final Context context) {
		super(context);
		activity = (MainActivity) context;
	}

	@Override
	public void onSuccess(final T result) {

		activity.setShopResponse(result);
		activity.setSelectedTab(MainActivity.TAB_HOME);
		// Set before the last-update value is saved below, which reads the shop id back from the
		// activity; the numeric id becomes text, e.g. 42 gives "42".
		activity.setShopId(result.getInfo().getShop_id() + "");
		activity.checkVersion();
		ShopFragment shopFragment = activity.getShopFragment();
		shopFragment.setImageUrls(result);
		shopFragment.updateViews();
		activity.updateActionBar(false, false, true, true, false, false, false, false);
		FlipcatModel.getInstance();
		FlipcatModel.setShopResponse(result);

		if (activity.getNewsId() != null) {
			// A news id of null, empty or "0" means none is pending; otherwise the news fragment
			// opens and the news tab replaces the home tab selected above.
			if (!activity.getNewsId().isEmpty() && !activity.getNewsId().equals("0")) {
				activity.showNewsFragment(activity.getNewsId(), true);
				activity.setSelectedTab(MainActivity.TAB_NEWS);
			}
		}

		FlipcatUtils.writeTextFile(activity.getFullJSONPath("shop.json_" + activity.getShopSid()), result.getJsonString());
		activity.getPreferences().setLastUpdate(result.getLast_update(), activity.getShopId());
		activity.getHistory().saveToHistory(result.getInfo().getSid(), result.getInfo().getCompany_name(), result.getInfo().getCompany_url(), result.getInfo().getLogotype_thumbnail(), result.getInfo().getLogotype_url());

		activity.addToPushList(result.getInfo().getSid());
		NotifyBroadcastReceiver.setAlarmManager(activity);

		String buttonColor = result.getInfo().getParams().getButton_color();
		if (buttonColor != null && !buttonColor.isEmpty()) {
			try {
				int color = Color.parseColor(buttonColor);
				activity.setButtonColor(color);
			} catch (IllegalArgumentException e) {
				// keep the current button colour
			}
		}
	}

	@Override
	public void onFailure(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.error);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				activity.goBack();
				activity.goBack();
				activity.goBack();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
}
