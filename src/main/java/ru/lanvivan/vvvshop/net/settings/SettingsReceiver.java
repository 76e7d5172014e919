/*
 * Delivers the settings task's result to the SettingsFragment given at construction. A success
 * stores the response and a failure stores null, and in either case the fragment then redraws.
 */
package ru.lanvivan.vvvshop.net.settings;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.SettingsFragment;

public class SettingsReceiver<T extends SettingsResponse> extends CommonResultReceiver<T> implements NetConstants {


    private SettingsFragment fragment;

    public SettingsReceiver(@NotNull Context context, SettingsFragment fragment) {

        super(context);
        this.fragment = fragment;

    }
    @Override
    public void onSuccess(T response) {

        AppLog.d("flipcat", "onSuccess (PopularReceiver)");

        fragment.setResponse(response);
        fragment.updateViews();

    }

    @Override
    public void onFailure(String response) {

        AppLog.d("flipcat", "onFailure (SettingsReceiver)");

        // On failure the fragment is given null instead of a response, so updateViews has to
        // handle a missing response.
        fragment.setResponse(null);
        fragment.updateViews();

    }
}
