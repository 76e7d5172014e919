/*
 * Result receiver for the filters load: on success it hands the response to the MainActivity and
 * then refreshes the FilterFragment; on failure it logs and defers to the base class, leaving the
 * fragment untouched.
 */
package ru.ellenia.in.net.filters;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.FilterFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FiltersReceiver<T extends FiltersResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final MainActivity activity;
    private final FilterFragment filterFragment;

    /**
     * context must be a MainActivity, since it is cast here and any other Context type throws
     * ClassCastException at construction.
     */
    public FiltersReceiver(@NotNull Context context, FilterFragment filterFragment) {
        super(context);
        activity = (MainActivity) context;
        this.filterFragment = filterFragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("shopapp", "onSuccess (FiltersReceiver)");
        // Stored on the activity first, so the activity holds the new data by the time the
        // fragment refreshes.
        activity.setFilterResponse(response);
        filterFragment.updateViews();
    }

    @Override
    public void onFailure(String errorMsg) {
        AppLog.d("shopapp", "onFailure (FiltersReceiver)");
        super.onFailure(errorMsg);
    }

}
