/*
 * Scope tree that arrives as a bare JSON array, so the response is itself a list of AgregateScope.
 * It has no error field, so isSuccess is always true and getErrorMessage always null.
 */
package ru.ellenia.in.net.scopes;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Дерево сфер агрегатора: сервер присылает JSON-массив
 */
public class AgregateScopesResponse extends ArrayList<AgregateScope> implements AbstractResponse {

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
	 * Builds and returns a new parsed list; the list it is called on stays unchanged.
	 */
	public AgregateScopesResponse fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, AgregateScopesResponse.class);
	}
}
