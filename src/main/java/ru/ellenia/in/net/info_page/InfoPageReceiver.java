/*
 * Delivers a loaded info page to the main activity and its fragment. On success it stores the
 * response on the activity, refreshes the fragment's views, then caches the raw JSON in a file
 * named info_page.json_ plus the page id, which InfoPageTask reads back when a later request
 * fails. Failures are only logged before the default handling.
 */
package ru.ellenia.in.net.info_page;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.InfoPagesFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class InfoPageReceiver<T extends InfoPageResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final MainActivity activity;
	private final InfoPagesFragment fragment;
	private final String id;

	public InfoPageReceiver(@NotNull Context context, InfoPagesFragment fragment, String id) {
		super(context);
		this.activity = (MainActivity)context;
		this.fragment = fragment;
		this.id = id;
	}

	@Override
	public void onSuccess(T response) {
		AppLog.d("flipcat", "onSuccess (InfoPageReceiver)");
		activity.setInfoPageResponse(response);
		fragment.updateViews();
		FlipcatUtils.writeToFile(response.getJsonString(),
				"info_page.json_" + id, activity);
	}

	@Override
	public void onFailure(String message) {
		AppLog.d("flipcat", "onFailure (InfoPageReceiver)");
		super.onFailure(message);
	}

}
