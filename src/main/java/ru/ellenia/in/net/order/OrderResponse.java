/*
 * Result of placing an order. The error field alone decides success, because isSuccess is true
 * only while it is null. The success and order_id fields are plain texts, returned unchanged for
 * the caller to show.
 */
package ru.ellenia.in.net.order;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Ответ на оформление заказа: success - сообщение для пользователя, order_id - номер заказа
 */
public class OrderResponse implements AbstractResponse, Serializable {

	private String error;
	private String success;
	private String order_id;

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

	public String getOrder_id() {
		return order_id;
	}
}
