/*
 * Delivers the fetched news to the news list screen. On success it passes the response straight to
 * that list fragment's updateViews. Failure is left entirely to the base receiver.
 */
package ru.lanvivan.vvvshop.net.News;

import android.app.Activity;
import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.List_NewsFragment;
import ru.lanvivan.vvvshop.ui.fragments.News_Fragment;

public class NewsReceiver<T extends NewsResponse> extends CommonResultReceiver<T> implements NetConstants {

	private News_Fragment fragment;
    private List_NewsFragment list_newsFragment;
	private final Activity activity;

    public NewsReceiver(@NotNull final Context context, List_NewsFragment fragment) {
		super(context);
        // The context must be an Activity, or this cast throws ClassCastException when the
        // receiver is built.
        this.activity = (Activity) context;
        this.list_newsFragment = fragment;
    }

	public void setFragment(News_Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(final T response) {
        // The list fragment is called without a null check, so a receiver built with a null
        // fragment fails here on success.
        list_newsFragment.updateViews(response);
    }

	@Override
	public void onFailure(String error) {
		super.onFailure(error);
	}
}
