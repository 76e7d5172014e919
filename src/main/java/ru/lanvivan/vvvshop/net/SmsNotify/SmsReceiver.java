/*
 * Passes the outcome of an SMS-notification request to a SettingsFragment. On success the response
 * is stored; on failure it is cleared and the error text set. Both paths then refresh the
 * fragment's views.
 */
package ru.lanvivan.vvvshop.net.SmsNotify;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;

public class SmsReceiver<T extends SmsResponse> extends CommonResultReceiver<T> implements NetConstants
{
	private SettingsFragment fragment;

	public SmsReceiver(@NotNull Context context, SettingsFragment fragment) {
		super(context);
		this.fragment = fragment;
	}



	@Override
	public void onSuccess(T result) {

		AppLog.d("flipcat", "onSuccess (RegReceiver)");

		fragment.setSmsResponse(result);
		fragment.updateViews();

	}

	@Override
	public void onFailure(String result) {

		AppLog.d("flipcat", "onFailure (RegReceiver)");

		// The response is cleared before updateViews runs, so the fragment cannot show an earlier
		// response next to the new error.
		fragment.setSmsResponse(null);
		fragment.setError(result);
		fragment.updateViews();

	}


}
