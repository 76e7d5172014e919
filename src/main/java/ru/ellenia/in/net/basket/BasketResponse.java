/*
 * Response carrying an item array and an error string. isSuccess is true while error is null, and
 * getErrorMessage delegates to getError.
 */
package ru.ellenia.in.net.basket;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.items.ItemsResponse;

/**
 * Товары корзины (ответ /api/item)
 */
public class BasketResponse implements AbstractResponse, Serializable {

	private String error;
	private ItemsResponse.Item[] items;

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

	/**
	 * Returns the stored array itself, so changes made through the returned array are seen by
	 * everyone holding this response.
	 */
	public ItemsResponse.Item[] getItems() {
		return items;
	}
}
