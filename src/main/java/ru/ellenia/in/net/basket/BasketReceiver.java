/*
 * Forwards basket loading results to a fragment. onSuccess passes the result, and onFailure passes
 * null before the superclass's failure handling runs. setFragment must be called before any result
 * arrives, because fr is used without a null check.
 */
package ru.ellenia.in.net.basket;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.fragments.BasketFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class BasketReceiver<T extends BasketResponse> extends CommonResultReceiver<T> implements NetConstants {
    private BasketFragment fr;

    public BasketReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(BasketFragment fr) {
        this.fr = fr;
    }

    @Override
    public void onSuccess(T result) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        fr.setItemsResponse(result);
    }

    @Override
    public void onFailure(String errorMessage) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        fr.setItemsResponse(null);
        super.onFailure(errorMessage);
    }
}
