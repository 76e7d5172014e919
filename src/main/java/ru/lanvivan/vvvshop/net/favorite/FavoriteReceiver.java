/*
 * Takes the outcome of a favorites request, stores it in the shared FlipcatModel singleton and, if
 * a DetailFragment was attached with setFragment, asks it to refresh its views. A failure stores
 * null and refreshes the fragment the same way. It does not pass the error message on to the base
 * class.
 */
package ru.lanvivan.vvvshop.net.favorite;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class FavoriteReceiver<T extends FavoriteResponse> extends CommonResultReceiver<T>
        implements NetConstants {

    /**
     * Optional; while it is null, results still reach the model but no view is refreshed.
     */
    private DetailFragment fragment;

    public FavoriteReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        FlipcatModel.getInstance().setFavoriteResponse(response);
        if (fragment != null) {
            fragment.updateViews();
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        FlipcatModel.getInstance().setFavoriteResponse(null);
        if (fragment != null) {
            fragment.updateViews();
        }
    }

}
