/*
 * Takes a finished news-list result, stores it on the main activity and makes the news fragment
 * redraw from it. Failures go to the base receiver unchanged.
 */
package ru.ellenia.in.net.listnews;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.NewsFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ListNewsFragmentReceiver<T extends ListNewsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;

    public ListNewsFragmentReceiver(@NotNull Context context) {
	super(context);
	// The cast requires a MainActivity. Any other context throws ClassCastException at
	// construction.
	this.activity = (MainActivity) context;
    }

    @Override
    public void onSuccess(T result) {
	// Stored before updateViews so the fragment redraws from the new response.
	activity.setListNewsResponse(result);
	// update after getting
	NewsFragment newsFragment = activity.getNewsFragment();
	newsFragment.updateViews();
    }

    @Override
    public void onFailure(String errorMsg) {
	super.onFailure(errorMsg);
    }


}
