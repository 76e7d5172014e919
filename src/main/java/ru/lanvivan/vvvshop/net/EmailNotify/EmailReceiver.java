/*
 * Passes the email-notification outcome to the settings screen. Success hands over the response.
 * Failure clears the response and sets the error text. Both paths then ask the fragment to redraw.
 */
package ru.lanvivan.vvvshop.net.EmailNotify;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;

public class EmailReceiver<T extends EmailResponse> extends CommonResultReceiver<T> implements NetConstants  {

    private SettingsFragment fragment;

    public EmailReceiver(@NotNull final Context context, SettingsFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final T result) {
        AppLog.d("flipcat", "onSuccess (RegReceiver)");
         fragment.setEmailResponse(result);
         fragment.updateViews();
    }

    @Override
    public void onFailure(String error) {
        AppLog.d("flipcat", "onFailure (RegReceiver)");
        // Both callbacks dereference the fragment without a check, so the constructor must be
        // given a non-null one.
        fragment.setEmailResponse(null);
        fragment.setError(error);
        fragment.updateViews();
    }
}
