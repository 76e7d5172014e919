/*
 * Receives the outcome of the init task. On success the response is stored in the shared
 * FlipcatModel and the launch screen is told the stamp arrived with true. On failure the stored
 * response is cleared and the base failure handling runs before the screen is told false.
 */
package ru.lanvivan.vvvshop.net.init;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.LaunchActivity;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class InitReceiver<T extends InitResponse> extends CommonResultReceiver<T> implements NetConstants {

    private LaunchActivity activity;

    /**
     * The context must be a LaunchActivity, or the cast throws ClassCastException.
     */
    public InitReceiver(@NotNull Context context) {
        super(context);
        activity = (LaunchActivity) context;
    }

    @Override
    public void onSuccess(T response) {
        AppLog.d("flipcat", "onSuccess (PopularReceiver)");
        FlipcatModel.getInstance().setInitResponse(response);
        activity.stampIsReceived(true);
    }

    @Override
    public void onFailure(String msg) {
        AppLog.d("flipcat", "onFailure (PopularReceiver)");
        FlipcatModel.getInstance().setInitResponse(null);
        super.onFailure(msg);
        activity.stampIsReceived(false);
    }


}
