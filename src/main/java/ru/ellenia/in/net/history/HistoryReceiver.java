/*
 * Result receiver for the history load: on success it stores the response on the BasketActivity
 * and passes that same response to HistoryFragment.updateViews; on failure it logs and leaves
 * handling to CommonResultReceiver without touching the fragment.
 */
package ru.ellenia.in.net.history;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.HistoryFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class HistoryReceiver<T extends HistoryResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final BasketActivity activity;
    private final HistoryFragment historyFragment;

    /**
     * context must be a BasketActivity, as it is cast here; any other Context type throws
     * ClassCastException at construction.
     */
    public HistoryReceiver(@NotNull Context context, HistoryFragment historyFragment) {
        super(context);
        activity = (BasketActivity) context;
        this.historyFragment = historyFragment;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("shopapp", "onSuccess (HistoryReceiver)");
        // Stored on the activity before the fragment is refreshed with the same object.
        activity.setHistoryResponse(response);
        historyFragment.updateViews(response);
    }

    @Override
    public void onFailure(String errorMsg) {
        AppLog.d("shopapp", "onFailure (HistoryReceiver)");
        super.onFailure(errorMsg);
    }

}
