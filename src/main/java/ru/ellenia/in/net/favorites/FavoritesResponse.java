package ru.ellenia.in.net.favorites;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.items.ItemsResponse;

/**
 * Избранные товары (ответ /api/item)
 */
public class FavoritesResponse implements AbstractResponse, Serializable {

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

	public ItemsResponse.Item[] getItems() {
		return items;
	}
}
