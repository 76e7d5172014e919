/*
 * Applies an aggregated catalogs page result to one of two activity and fragment pairs, chosen in
 * the constructor by the fragment's type. Success appends the page, stores the total, stops
 * loading, refreshes the views and advances the offset. Failure clears the activity's response and
 * empties the list only when the first page failed.
 */
package ru.ellenia.in.net.catalogs;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.AgregateScopesActivity;
import ru.ellenia.in.ui.fragments.AgregateCatalogsFragment;
import ru.ellenia.in.ui.fragments.NewAgregateCatalogsFrag;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class AgregateCatalogsReceiver<T extends AgregateCatalogsResponse> extends CommonResultReceiver<T> implements NetConstants {
    private AgregateScopesActivity activity = null;
    private AgregateCatalogsFragment fragment = null;

    private FlipcatActivity f_activity = null;
    private NewAgregateCatalogsFrag n_fragment = null;

    /**
     * For an AgregateCatalogsFragment the context must be an AgregateScopesActivity. Otherwise the
     * context must be a FlipcatActivity and the fragment a NewAgregateCatalogsFrag, or the casts
     * throw. Only one pair is set, and the callbacks test fragment for null to pick it.
     */
    public AgregateCatalogsReceiver(@NotNull Context context, final DetailFragment please_fragment) {
        super(context);
        if (please_fragment instanceof AgregateCatalogsFragment) {
            activity = (AgregateScopesActivity) context;
            fragment = (AgregateCatalogsFragment) please_fragment;
            return;
        }

        f_activity = (FlipcatActivity) context;
        n_fragment = (NewAgregateCatalogsFrag) please_fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("flipcat", "onSuccess (CatalogsReceiver)");
        if (fragment != null) {
            activity.setCatalogsResponse(response);
            // ArrayUtils.addAll builds a new array and treats a null current array as empty, so
            // pages accumulate: 20 held plus 20 received gives 40.
            fragment.setCatalogsArray((AgregateCatalogsResponse.Catalog[]) ArrayUtils.addAll(fragment.getCatalogsArray(), response.getCatalogs()));
            fragment.setCatalogsTotalCount(response.getTotal_count());
            fragment.getWaitLoadingView().stopLoadingAnimation();
            fragment.updateViews();
            // Offset advances by limit, not by the count received, so offset 0 with limit 20
            // becomes 20.
            fragment.setOffset(fragment.getOffset() + fragment.getLimit());
            return;
        }

        f_activity.setCatalogsResponse(response);

        n_fragment.setCatalogsArray((AgregateCatalogsResponse.Catalog[]) ArrayUtils.addAll(n_fragment.getCatalogsArray(), response.getCatalogs()));
        n_fragment.setCatalogsTotalCount(response.getTotal_count());

        n_fragment.getWaitLoadingView().stopLoadingAnimation();
        n_fragment.updateViews();

        n_fragment.setOffset(n_fragment.getOffset() + n_fragment.getLimit());

    }

    @Override
    public void onFailure(String error_message) {
        AppLog.d("flipcat", "onFailure (CatalogsReceiver)");
        if (fragment != null) {
            activity.setCatalogsResponse(null);
            // A later page failing keeps the catalogs already loaded.
            if (fragment.getOffset() == 0) {
                fragment.setCatalogsArray(null);
            }
            fragment.getWaitLoadingView().stopLoadingAnimation();
            fragment.updateViews();
            return;
        }

        n_fragment.getWaitLoadingView().stopLoadingAnimation();

        f_activity.setCatalogsResponse(null);
        if (n_fragment.getOffset() == 0) {
            n_fragment.setCatalogsArray(null);
        }
        n_fragment.getWaitLoadingView().stopLoadingAnimation();
        n_fragment.updateViews();

    }

}
