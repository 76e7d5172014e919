/*
 * Receives the outcome of a search task. A successful PopularResponse goes to the HomeFragment set
 * through setFragment, and a failure is logged and handed to the base receiver.
 */
package ru.lanvivan.vvvshop.net.search;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.PopularResponse;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

public class SearchReceiver<T extends PopularResponse> extends CommonResultReceiver<T> implements NetConstants {


    private HomeFragment fragment;

    public SearchReceiver(@NotNull Context context) {
        super(context);
    }

    public void setFragment(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T response) {

        AppLog.d("flipcat", "onSuccess (SearchReceiver)");

        // setFragment must be called before the task finishes. The response is stored first, and
        // updateSearch then redraws the fragment from it.
        fragment.setSearchResponse(response);
        fragment.updateSearch(response);

    }

    @Override
    public void onFailure(String response) {

        AppLog.d("flipcat", "onFailure (SearchReceiver)");

        super.onFailure(response);

    }
}
