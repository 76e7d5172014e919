/*
 * Loyalty points answer: isSuccess is true exactly when error is null, getErrorMessage returns
 * that error, and getPoints returns the int balance as received.
 */
package ru.ellenia.in.net.points;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Баллы покупателя по программе лояльности
 */
public class PointsResponse implements AbstractResponse, Serializable {

	private String error;
	private int points;

	@Override
	public boolean isSuccess() {
		return error == null;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return getError();
	}

	public String getError() {
		return error;
	}

	public int getPoints() {
		return points;
	}
}
