/*
 * Shows the result of a review submission. On success it opens a dialog with the server's success
 * text, and pressing OK marks the review complete on the fragment and leaves the screen through
 * the activity's back action. Failures go straight to the parent handler.
 */
package ru.lanvivan.vvvshop.net.order_review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.fragments.ReviewOrderFragment;

public class OrderReviewReceiver<T extends OrderReviewResponse> extends CommonResultReceiver<T>  implements NetConstants {

    private final Activity activity;
    private ReviewOrderFragment fragment;

    public OrderReviewReceiver(@NotNull Context context) {
        super(context);
        // The context must be an Activity, because any other Context throws ClassCastException
        // here.
        this.activity = (Activity) context;
    }

    public void setFragment(ReviewOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(T result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage(result.getSuccess())
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The fragment must be set by the time the user taps OK, since it
                                // is read only inside this click handler.
                                fragment.isReviewComplete();
                                activity.onBackPressed();
                            }
                        }
                );
        builder.create().show();
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

}
