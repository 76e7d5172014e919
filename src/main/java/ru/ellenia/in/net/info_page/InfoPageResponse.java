/*
 * Set of info pages, each an int id with HTML content. It supports lookup by id and Gson
 * round-tripping of the whole response, and success means error is null.
 */
package ru.ellenia.in.net.info_page;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Информационная страница магазина (ответ /api/infoPageById)
 */
public class InfoPageResponse implements AbstractResponse, Serializable {

	private String error;
	private InfoPage[] info_pages;

	public static class InfoPage implements Serializable {

		private int id;
		private String content;

		public int getId() {
			return id;
		}

		/** Текст страницы (html) */
		public String getContent() {
			return content;
		}
	}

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

	public InfoPage getInfoPageById(int id) {
		if (info_pages != null) {
			for (InfoPage page : info_pages) {
				// Returns the first page with a matching id, or null when the array is missing or
				// no page matches.
				if (page.getId() == id) {
					return page;
				}
			}
		}
		return null;
	}

	public String getJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Returns a new object; the receiver is not modified.
	 */
	public InfoPageResponse fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, InfoPageResponse.class);
	}
}
