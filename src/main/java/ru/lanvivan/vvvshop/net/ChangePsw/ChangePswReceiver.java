/*
 * Delivers a finished password-change result to the password-change screen. On success it hands
 * the response to that fragment. On failure it clears the response and passes the error text. Both
 * paths end by asking the fragment to redraw. A receiver built with a settings fragment stores it,
 * but both callbacks act only when a password-change fragment was given.
 */
package ru.lanvivan.vvvshop.net.ChangePsw;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.ChangePswFragment;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;

public class ChangePswReceiver<T extends ChangePswResponse> extends CommonResultReceiver<T> implements NetConstants  {

    private SettingsFragment fragment;
    /**
     * Set only by the second constructor and null otherwise, which is what the callbacks' null
     * checks test.
     */
    private ChangePswFragment cp_fragment;

    public ChangePswReceiver(@NotNull final Context context, SettingsFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    public ChangePswReceiver(@NotNull final Context context, ChangePswFragment fragment) {
        super(context);
        this.cp_fragment = fragment;
    }

    @Override
    public void onSuccess(final T result) {
        AppLog.d("flipcat", "onSuccess (ChangePswReceiver)");
        if (cp_fragment!=null) {
            cp_fragment.setCHPR_Response(result);
            cp_fragment.updateViews();
        }
    }

    @Override
    public void onFailure(String error) {
        AppLog.d("flipcat", "onFailure (ChangePswReceiver)");
        if (cp_fragment!=null) {
            // The response is cleared along with setting the error, so that updateViews sees the
            // failure state rather than a result left from an earlier call.
            cp_fragment.setCHPR_Response(null);
            cp_fragment.setError(error);
            cp_fragment.updateViews();
        }
    }
}
