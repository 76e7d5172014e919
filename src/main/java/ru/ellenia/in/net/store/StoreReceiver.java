/*
 * Handles the outcome of a store request made from a QuestionActivity. On success it shows a
 * dialog with the response's success text, and pressing OK closes both the dialog and the
 * activity. On failure it logs and then runs the inherited handling.
 */
package ru.ellenia.in.net.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.QuestionActivity;
import ru.lanvivan.vvvshop.net.NetConstants;

public class StoreReceiver<T extends StoreResponse> extends CommonResultReceiver<T> implements NetConstants {
	private final QuestionActivity activity;

	public StoreReceiver(@NotNull Context context) {
		super(context);
		// The cast throws ClassCastException unless the context is a QuestionActivity, so this
		// receiver can only be built from that screen.
		activity = (QuestionActivity) context;
	}

	@Override
	public void onSuccess(T result) {
		AppLog.d("flipcat", "onSuccess (StoreReceiver)");
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("");
		b.setMessage(result.getSuccess());
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		b.create().show();
	}

	@Override
	public void onFailure(String errorMsg) {
		AppLog.d("flipcat", "onFailure (StoreReceiver)");
		super.onFailure(errorMsg);
	}

}
