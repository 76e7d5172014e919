/*
 * Delivers a catalog response to the given buy fragment for display; failures go to the base
 * receiver's handling unchanged.
 */
package ru.ellenia.in.net.items;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.BuyFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

/**
 * Обработчик запроса на получение каталогов - для покупки товаров
 */

public class ItemsReceiverForBuyFragment<T extends ItemsResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;
    private final BuyFragment buyFragment;

    public ItemsReceiverForBuyFragment(@NotNull Context context,BuyFragment fragment) {

        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) context;
        this.buyFragment = fragment;
    }

    @Override
    public void onSuccess(T response) {

        // Unlike ItemsReceiver, nothing is stored on the activity and no search counter changes.
        buyFragment.updateViews(response);
    }

    @Override
    public void onFailure(String errorMsg) {

        super.onFailure(errorMsg);
    }

}
