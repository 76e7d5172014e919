/*
 * Takes a finished news-list result, stores it on the main activity and makes the list news
 * fragment redraw from it. Failure messages go straight to the base receiver.
 */
package ru.ellenia.in.net.listnews;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.ListNewsFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ListNewsReceiver<T extends ListNewsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;

    public ListNewsReceiver(@NotNull Context context) {
	super(context);
	// The cast requires a MainActivity. Any other context throws ClassCastException here.
	this.activity = (MainActivity) context;
    }

    @Override
    public void onSuccess(T result) {
	// Stored first so updateViews reads the new response.
	activity.setListNewsResponse(result);
	// update after getting
	ListNewsFragment listNewsFragment = activity.getListNewsFragment();
	listNewsFragment.updateViews();
    }

    @Override
    public void onFailure(String errorMsg) {
	super.onFailure(errorMsg);
    }

}
