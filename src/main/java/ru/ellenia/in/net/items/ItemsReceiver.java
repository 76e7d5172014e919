/*
 * Handles the result of a catalog request on the main activity. A success stores the response and
 * refreshes the items fragment. A failure surfaces an error only when no searches remain pending.
 */
package ru.ellenia.in.net.items;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.ItemsFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

/**
 * Обработчик запроса на получение каталога
 */

public class ItemsReceiver<T extends ItemsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;

    public ItemsReceiver(@NotNull Context context) {

        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) context;
    }

    @Override
    public void onSuccess(T itemsResponse) {

        activity.setItemsResponse(itemsResponse);
        ItemsFragment fragment = activity.getItemsFragment();
        fragment.searchCounter--;
        fragment.updateViews(itemsResponse);
        fragment.stopRotateImageAnimation();
        fragment.showItemsListView(itemsResponse.getTitle() != null, fragment.getView());
    }

    @Override
    public void onFailure(String errorMsg) {

        ItemsFragment fragment = activity.getItemsFragment();
        fragment.searchCounter--;
        fragment.stopRotateImageAnimation();
        // Requests can overlap: with searchCounter at 2, the first failure drops it to 1 silently,
        // and only the second shows the error.
        if(fragment.searchCounter == 0) {
            super.onFailure(errorMsg);
        }
    }

}
