/*
 * Handles the result of the store request inside a QuestionActivity. A success shows the
 * response's success text in a short toast and closes the activity. A failure is logged and passed
 * to the base receiver.
 */
package ru.lanvivan.vvvshop.net.store;

import android.content.Context;
import android.widget.Toast;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.QuestionActivity;

public class StoreReceiver<T extends StoreResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final QuestionActivity activity;

    public StoreReceiver(@NotNull Context context) {
        super(context);
        // The constructing context must be a QuestionActivity, or this cast throws
        // ClassCastException.
        this.activity = (QuestionActivity) context;
    }

    @Override
    public void onSuccess(T response) {

        Toast.makeText(activity, response.getSuccess(), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onFailure(String response) {

        AppLog.d("flipcat", "onFailure (StoreReceiver)");

        super.onFailure(response);

    }
}
