/*
 * Delivers a shop category load result straight to the owning ShopCategoryFragment, whose activity
 * serves as the receiver's context. On success the fragment gets the response and, on failure,
 * null. In both cases its loading animation is stopped, and a failure then continues to the base
 * handling.
 */
package ru.lanvivan.vvvshop.net.categories;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.ShopCategoryFragment;

@SuppressWarnings("unchecked")
public class ShopCategoryReceiver<T extends ShopCategoryResponse> extends CommonResultReceiver<T> implements NetConstants {
    private ShopCategoryFragment context;

    public ShopCategoryReceiver(@NotNull ShopCategoryFragment context) {
        // The fragment must already be attached, since its activity is read here in the
        // constructor.
        super(context.getSherlockActivity());
        this.context = context;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        context.setShopCategoryResponse(result);
        context.getWaitLoadingView().stopLoadingAnimation();
    }

    @Override
    public void onFailure(String errorMessage) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        context.setShopCategoryResponse(null);
        // Stopping the animation on failure too ensures the loading view never keeps spinning
        // after an error.
        context.getWaitLoadingView().stopLoadingAnimation();
        super.onFailure(errorMessage);
    }



}
