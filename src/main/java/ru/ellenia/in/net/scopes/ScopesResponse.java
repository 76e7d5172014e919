/*
 * Scope list that arrives as a bare JSON array and is held as a list of AgregateScope. With no
 * error field, isSuccess is always true and getErrorMessage always null.
 */
package ru.ellenia.in.net.scopes;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Сферы магазинов: сервер присылает JSON-массив
 */
public class ScopesResponse extends ArrayList<AgregateScope> implements AbstractResponse {

	@Override
	public boolean isSuccess() {
		return true;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return null;
	}

	public String getJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Parses into a fresh instance and leaves the receiver untouched.
	 */
	public ScopesResponse fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, ScopesResponse.class);
	}
}
