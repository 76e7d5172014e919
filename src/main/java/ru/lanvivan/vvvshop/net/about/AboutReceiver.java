/*
 * Passes the public-info result to an AboutFragment. It stops the loading animation that
 * AboutTask.onPreExecute started, stores the response or clears it and records the error, and then
 * refreshes the fragment's views in both cases.
 */
package ru.lanvivan.vvvshop.net.about;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.AboutFragment;

public class AboutReceiver<T extends AboutResponse> extends CommonResultReceiver<T> implements NetConstants
{
	private AboutFragment fragment;

	public AboutReceiver(@NotNull Context context, AboutFragment fragment) {
		super(context);
		this.fragment = fragment;
	}



	@Override
	public void onSuccess(T result) {

		AppLog.d("flipcat", "onSuccess (PopularReceiver)");

		fragment.setAboutResponse(result);
		fragment.getWaitLoadingView().stopLoadingAnimation();
		fragment.updateViews();

	}

	@Override
	public void onFailure(String result) {

		AppLog.d("flipcat", "onFailure (PopularReceiver)");


		// The animation is stopped before the views refresh, so a failure does not leave the
		// spinner running.
		fragment.getWaitLoadingView().stopLoadingAnimation();
		fragment.setAboutResponse(null);
		fragment.setError(result);
		fragment.updateViews();

	}


}
