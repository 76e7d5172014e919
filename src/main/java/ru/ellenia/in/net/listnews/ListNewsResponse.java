/*
 * Response whose only state is an error text: isSuccess is true exactly when error is null, and
 * getErrorMessage hands back that same text.
 */
package ru.ellenia.in.net.listnews;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Новости магазина (ответ /api/news); данные из него не читаются
 */
public class ListNewsResponse implements AbstractResponse, Serializable {

	private String error;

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
}
