/*
 * Receives the result of a catalog load for the main activity. A successful response is handed to
 * the activity as is, and a failure is left to the base receiver's own handling.
 */
package ru.ellenia.in.net.catalog;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.CatalogFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class CatalogReceiver<T extends CatalogResponse> extends CommonResultReceiver<T> implements NetConstants {
    private final MainActivity activity;
    private final CatalogFragment catalogFragment;

    public CatalogReceiver(@NotNull Context context, final CatalogFragment fragment) {
        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException as soon as
        // the receiver is built.
        activity = (MainActivity) context;
        catalogFragment = fragment;
    }

    @Override
    public void onSuccess(T response) {

        activity.setCatalogResponse(response);

    }

    @Override
    public void onFailure(String errorMessage) {
        super.onFailure(errorMessage);
    }

}
