/*
 * One page of shops: an error string, the shop entries and a total count, where isSuccess only
 * checks that error is null. getJsonString and fromJsonString round-trip the whole response
 * through Gson.
 */
package ru.ellenia.in.net.catalogs;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Магазины агрегатора в выбранной сфере (страница списка)
 */
public class AgregateCatalogsResponse implements AbstractResponse, Serializable {

	private String error;
	private Catalog[] catalogs;
	/**
	 * Reads 0 when the reply has no total_count.
	 */
	private int total_count;

	/**
	 * Магазин в списке; те же поля, что у CatalogsResponse.Catalog
	 */
	public static class Catalog extends CatalogsResponse.Catalog {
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

	public Catalog[] getCatalogs() {
		return catalogs;
	}

	public int getTotal_count() {
		return total_count;
	}

	public String getJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Ignores the receiver's state and returns a newly parsed object; the receiver itself is left
	 * unchanged.
	 */
	public AgregateCatalogsResponse fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, AgregateCatalogsResponse.class);
	}
}
