/*
 * Filter choices for a catalogue: a set of parameter filters, each with an id, a title and its
 * allowed values, plus one price range. isSuccess is true while error is null, and getErrorMessage
 * delegates to getError.
 */
package ru.ellenia.in.net.filters;

import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Фильтры каталога: по характеристикам и по цене
 */
public class FiltersResponse implements AbstractResponse, Serializable {

	private String error;
	private ParamFilter[] param_filters;
	private PriceFilter price_filter;

	/**
	 * Фильтр по характеристике товара и её возможные значения
	 */
	public static class ParamFilter implements Serializable {

		private String id;
		private String title;
		/**
		 * Null when the reply carries no values for this filter.
		 */
		private Value[] values;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public Value[] getValues() {
			return values;
		}

		public static class Value implements Serializable {

			private String value;

			public String getValue() {
				return value;
			}
		}
	}

	/**
	 * Диапазон цен в каталоге
	 */
	public static class PriceFilter implements Serializable {

		/**
		 * The bounds are boxed Floats, so a missing bound reads as null rather than 0 and must be
		 * null-checked before unboxing.
		 */
		private Float start;
		private Float end;

		public Float getStart() {
			return start;
		}

		public Float getEnd() {
			return end;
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

	public ParamFilter[] getParam_filters() {
		return param_filters;
	}

	public PriceFilter getPrice_filter() {
		return price_filter;
	}
}
