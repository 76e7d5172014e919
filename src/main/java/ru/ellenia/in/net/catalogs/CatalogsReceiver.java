/*
 * Applies a catalogs page result to the scopes activity and its catalogs fragment. Success appends
 * the page's catalogs, stops loading, refreshes the views and advances the offset by one limit.
 * Failure clears the activity's response and empties the list only if the first page failed.
 */
package ru.ellenia.in.net.catalogs;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.ScopesActivity;
import ru.ellenia.in.ui.fragments.NewCatalogsFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class CatalogsReceiver<T extends CatalogsResponse> extends CommonResultReceiver<T> implements NetConstants {
    private final ScopesActivity activity;
    private final NewCatalogsFragment fragment;

    public CatalogsReceiver(@NotNull Context context, final NewCatalogsFragment please_fragment) {
        super(context);
        // The context must be a ScopesActivity, or this cast throws at construction.
        activity = (ScopesActivity) context;
        fragment = please_fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("flipcat", "onSuccess (CatalogsReceiver)");

        activity.setCatalogsResponse(response);
        // addAll returns a new array and treats a null current array as empty, so a first page of
        // 20 becomes the whole list and a second makes it 40.
        fragment.setCatalogsArray((CatalogsResponse.Catalog[]) ArrayUtils.addAll(fragment.getCatalogsArray(), response.getCatalogs()));

        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.updateViews();

        fragment.setOffset(fragment.getOffset() + fragment.getLimit());

    }

    @Override
    public void onFailure(String error_message) {
        AppLog.d("flipcat", "onFailure (CatalogsReceiver)");

        fragment.getWaitLoadingView().stopLoadingAnimation();

        activity.setCatalogsResponse(null);
        // When a later page fails, the catalogs already shown are kept.
        if (fragment.getOffset() == 0) {
            fragment.setCatalogsArray(null);
        }
        fragment.getWaitLoadingView().stopLoadingAnimation();
        fragment.updateViews();

    }

}
