/*
 * Receives the outcome of a scopes load for ScopesActivity. A result is passed to the activity
 * through setScopesResponse, and a failure shows an error dialog whose OK button finishes the
 * activity.
 */
package ru.ellenia.in.net.scopes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.ScopesActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class ScopesReceiver<T extends ScopesResponse> extends CommonResultReceiver<T> implements NetConstants {

    private final ScopesActivity activity;

    public ScopesReceiver(@NotNull Context context) {
        super(context);
        // Any Context that is not a ScopesActivity makes this cast throw ClassCastException, so
        // the receiver has to be created from that activity.
        activity = (ScopesActivity) context;
    }

    @Override
    public void onSuccess(T s) {
    	AppLog.d("flipcat", "onSuccess (ScopesReceiver)" );
        activity.setScopesResponse(s);
    }

    @Override
    public void onFailure(String errorMsg) {
    	AppLog.d("flipcat", "onFailure (ScopesReceiver)" );
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error);
        builder
        	.setMessage( errorMsg )
            .setPositiveButton( android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After a failed load the screen stays up only until the user
                            // acknowledges the error.
                            activity.finish();
                        }
                    }
            );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
