/*
 * Forwards a shop search category result to the SearchCategoryResult callback given at
 * construction. It passes the response on success and null on failure, after which a failure
 * continues to the base receiver handling.
 */
package ru.lanvivan.vvvshop.net.categories;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;

@SuppressWarnings("unchecked")
public class ShopSearchCategoryReceiver<T extends ShopSearchCategoryResponse> extends CommonResultReceiver<T> implements NetConstants {
    private SearchCategoryResult searchCategoryResult;

    public ShopSearchCategoryReceiver(@NotNull Context context, SearchCategoryResult searchCategoryResult) {
        super(context);
        this.searchCategoryResult = searchCategoryResult;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        searchCategoryResult.setShopSearchCategoryResponse(result);
    }

    @Override
    public void onFailure(String errorMessage) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        // The callback is notified before the base failure handling runs.
        searchCategoryResult.setShopSearchCategoryResponse(null);
        super.onFailure(errorMessage);
    }

    /**
     * Implemented by the requester to receive the result; a null argument signals that the load
     * failed.
     */
    public interface SearchCategoryResult {
        void setShopSearchCategoryResponse(ShopSearchCategoryResponse response);
    }

}
