package ru.ellenia.in.net.catalog;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.base.BaseJSONResponse;

/**
 * Ответ на запрос каталога (/api/catalog.json); данные из него не читаются
 */
public class CatalogResponse extends BaseJSONResponse {

	private String error;

	@Override
	public boolean isSuccess() {
		return error == null;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return error;
	}
}
