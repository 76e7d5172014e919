/*
 * Reply to text sent to the shop: isSuccess is true only while error is null, getErrorMessage
 * returns that error, and success is returned unchanged.
 */
package ru.ellenia.in.net.store;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Ответ на отправку текста в магазин: success - сообщение для пользователя
 */
public class StoreResponse implements AbstractResponse, Serializable {

	private String error;
	private String success;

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

	public String getSuccess() {
		return success;
	}
}
