/*
 * Abstract base for callbacks that receive a points result; subclasses supply the handling, and
 * the constructor only passes the context to the parent receiver.
 */
package ru.ellenia.in.net.points;

import android.content.Context;

import com.evtato.android.commons.async.CommonResultReceiver;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.NetConstants;

public abstract class PointsReceiver<T extends PointsResponse> extends CommonResultReceiver<T> implements
    NetConstants {

  public PointsReceiver(@NotNull Context context) {
    super(context);
  }
}
