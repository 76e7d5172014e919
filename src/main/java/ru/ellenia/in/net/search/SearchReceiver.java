/*
 * Receives search results for a FlipcatActivity. A success is only logged, and a failure is logged
 * before passing on to the default handling in CommonResultReceiver.
 */
package ru.ellenia.in.net.search;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.popular.PopularResponse;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class SearchReceiver<T extends PopularResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final FlipcatActivity activity;

    public SearchReceiver(@NotNull Context context) {
        super(context);
        // The cast throws ClassCastException unless the receiver is created with a FlipcatActivity
        // as its Context.
        activity = (FlipcatActivity) context;
    }

    @Override
    public void onSuccess(T s) {
    	AppLog.d("flipcat", "onSuccess (SearchReceiver)" );
    }
    
    @Override
    public void onFailure(String errorMsg) {
    	AppLog.d("flipcat", "onFailure (SearchReceiver)" );
    	super.onFailure(errorMsg);
    }
}
