/*
 * Delivers the outcome of a push-settings request to the settings fragment, which stores it and
 * redraws.
 */
package ru.lanvivan.vvvshop.net.PushNotify;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;

public class PushReceiver<T extends PushResponse> extends CommonResultReceiver<T> implements
        NetConstants
{
    private SettingsFragment frag;

    public PushReceiver(@NotNull Context context, SettingsFragment frag)
    {
        super(context);
        this.frag = frag;
    }

    @Override
    public void onSuccess(T result)
    {
        AppLog.d("flipcat", "onSuccess (RegReceiver)");
        // The response is stored before updateViews so the redraw reads the new state rather than
        // the previous one.
        frag.setPushResponse(result);
        frag.updateViews();
    }

    @Override
    public void onFailure(String error)
    {
        AppLog.d("flipcat", "onFailure (RegReceiver)");
        // Dropping the earlier response means the fragment is left with only the error text, not
        // stale data.
        frag.setPushResponse(null);
        frag.setError(error);
        frag.updateViews();
    }
}
