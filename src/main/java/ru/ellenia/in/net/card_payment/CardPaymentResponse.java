package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Ответ на запрос оплаты картой; данные из него не читаются
 */
public class CardPaymentResponse implements AbstractResponse, Serializable {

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
