/*
 * Receives the popular-catalogs result: success is only logged, while failure is logged and then
 * handed to the parent receiver.
 */
package ru.ellenia.in.net.popular;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class PopularReceiver<T extends PopularResponse> extends CommonResultReceiver<T> implements
    NetConstants {

  private final FlipcatActivity activity;

  public PopularReceiver(@NotNull Context context) {
    super(context);

    // The context must be a FlipcatActivity, or this cast throws ClassCastException at
    // construction.
    activity = (FlipcatActivity) context;
  }

  @Override
  public void onSuccess(T result) {
    AppLog.d("flipcat", "onSuccess (PopularReceiver)");
  }

  @Override
  public void onFailure(String msg) {
    AppLog.d("flipcat", "onFailure (PopularReceiver)");
    // The parent's failure handling still runs after the log line.
    super.onFailure(msg);
  }
}
