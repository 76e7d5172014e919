/*
 * One page of shops: an error string, an array of Catalog entries and a total count, with Gson
 * round-tripping of the whole response. Entries are identified by sid alone. equals and hashCode
 * look only at sid, so two entries with the same sid count as one in sets and maps whatever their
 * other fields hold, and toString gives the company name.
 */
package ru.ellenia.in.net.catalogs;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Магазины выбранной сферы (страница списка)
 */
public class CatalogsResponse implements AbstractResponse, Serializable {

	private String error;
	private Catalog[] catalogs;
	private int total_count;

	/**
	 * Магазин в списке
	 */
	public static class Catalog implements Serializable {

		/**
		 * A numeric id kept apart from sid; equality ignores it.
		 */
		private long shop_id;
		private String sid;
		private String company_name;
		private String logotype_thumbnail;
		private String snippet;
		private Params[] params;

		public long getShop_id() {
			return shop_id;
		}

		public String getSid() {
			return sid;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getLogotype_thumbnail() {
			return logotype_thumbnail;
		}

		public String getSnippet() {
			return snippet;
		}

		public Params[] getParams() {
			return params;
		}

		/** Текст для подсказок поиска */
		@Override
		public String toString() {
			// Returns null when company_name is null.
			return company_name;
		}

		/** Один и тот же магазин на разных страницах списка */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Catalog)) return false;
			Catalog other = (Catalog) o;
			// Entries with sid "a" and "a" are equal even if their shop_id values differ, and two
			// entries that both lack a sid are also equal.
			return sid != null ? sid.equals(other.sid) : other.sid == null;
		}

		@Override
		public int hashCode() {
			// Returns 0 for a null sid, which keeps it consistent with equals treating all null
			// sids as equal.
			return sid != null ? sid.hashCode() : 0;
		}
	}

	/**
	 * Параметр магазина (значение и единица)
	 */
	public static class Params implements Serializable {

		private String value;
		private String unit;

		public String getValue() {
			return value;
		}

		public String getUnit() {
			return unit;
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
	 * Returns a new object parsed from the text; the receiver is not modified.
	 */
	public CatalogsResponse fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, CatalogsResponse.class);
	}
}
