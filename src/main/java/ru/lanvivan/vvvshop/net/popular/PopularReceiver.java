/*
 * Receives the popular-catalog result and, on success, asks the attached HomeFragment to update
 * its views. Failures are logged and passed on to the base receiver.
 */
package ru.lanvivan.vvvshop.net.popular;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

public class PopularReceiver<T extends PopularResponse> extends CommonResultReceiver<T> implements NetConstants {
    private HomeFragment fragment;

    public PopularReceiver(@NotNull Context context) {
        super(context);
    }

    /**
     * Must be called before a success arrives, because onSuccess calls updateViews on this
     * fragment with no null check.
     */
    public void setFragment(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T popularResponse) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        fragment.updateViews();
    }

    @Override
    public void onFailure(String error) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        super.onFailure(error);
    }
}
