/*
 * Result receiver that pushes a finished load into a FavoritesFragment: on success it stores the
 * response in the fragment and then refreshes its views, and on failure it refreshes the views
 * before letting the base class handle the error message.
 */
package ru.ellenia.in.net.favorites;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.fragments.FavoritesFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FavoritesReceiver <T extends FavoritesResponse> extends CommonResultReceiver<T> implements NetConstants
{
    private FavoritesFragment fragment;

    public FavoritesReceiver(@NotNull Context context) {
        super(context);
    }

    /**
     * Must be called before any result arrives, because both callbacks dereference fragment
     * directly.
     */
    public void setFragment(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("shopapp", "onSuccess (PopularReceiver)");
        // The response is stored before updateViews so the refresh sees the new data.
        fragment.setFavoritesResponse(response);
        fragment.updateViews();
    }

    @Override
    public void onFailure(String errorMsg) {
        AppLog.d("shopapp", "onFailure (PopularReceiver)");
        fragment.updateViews();
        super.onFailure(errorMsg);
    }

}
