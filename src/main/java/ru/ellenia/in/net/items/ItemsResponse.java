/*
 * A page of catalogue items with a title, two totals and an error string, where isSuccess is true
 * while error is null. Each Item carries the server's fields: prices as strings, photos, params
 * and actions. For a merged item it also carries its variants in merge_items and the parameters
 * that tell those variants apart in merge_params. A few Item fields are filled in by the app only,
 * and an Item can be turned into JSON with Gson and back.
 */
package ru.ellenia.in.net.items;

import com.google.gson.Gson;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.base.BaseJSONResponse;

/**
 * Товары каталога (или результат поиска)
 */
public class ItemsResponse extends BaseJSONResponse {

	private String error;
	private String title;
	private int total;
	private int total_merge;
	private Item[] items;

	public static class Item implements Serializable {

		/**
		 * Ids are strings here, so compare them with equals.
		 */
		private String id;
		private String name;
		/**
		 * Prices are kept as text. discount_price is read before price by the list adapter, which
		 * falls back to price when discount_price is null.
		 */
		private String price;
		private String discount_price;
		private int discount;
		private String currency;
		private String description;
		private int allow_order;
		/**
		 * Read elsewhere as 0 for money and 1 for points.
		 */
		private int is_loyalty_product;
		private Photo[] photos;
		private Param[] params;
		/**
		 * When merge is set, merge_items holds the variants and merge_params lists the parameters
		 * and values that distinguish them.
		 */
		private boolean merge;
		private Item[] merge_items;
		private MergeParam[] merge_params;
		private Param[] merged_params;
		private Action[] actions;
		private String flipcat_category;
		// заполняются в приложении
		private String category_name;
		/**
		 * These app-side fields are not transient, so getJsonString writes them out as well and
		 * fromJsonString restores them.
		 */
		private String type;
		private String update;
		/**
		 * An Item nested inside an Item, so serialising an Item also serialises the chosen
		 * variant.
		 */
		private Item mergeCurrent;

		public Item() {
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getDiscount_price() {
			return discount_price;
		}

		public int getDiscount() {
			return discount;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getAllow_order() {
			return allow_order;
		}

		public void setAllow_order(int allow_order) {
			this.allow_order = allow_order;
		}

		public int getIs_loyalty_product() {
			return is_loyalty_product;
		}

		public Photo[] getPhotos() {
			return photos;
		}

		public void setPhotos(Photo[] photos) {
			this.photos = photos;
		}

		public Param[] getParams() {
			return params;
		}

		public void setParams(Param[] params) {
			this.params = params;
		}

		public boolean isMerge() {
			return merge;
		}

		public Item[] getMergeItems() {
			return merge_items;
		}

		public MergeParam[] getMerge_params() {
			return merge_params;
		}

		public Param[] getMerged_params() {
			return merged_params;
		}

		public Action[] getActions() {
			return actions;
		}

		public String getflipcat_category() {
			return flipcat_category;
		}

		public void setflipcat_category(String flipcat_category) {
			this.flipcat_category = flipcat_category;
		}

		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUpdate(String update) {
			this.update = update;
		}

		/**
		 * Выбранный вариант объединённого (merge) товара
		 */
		public Item getMergeCurrent() {
			return mergeCurrent;
		}

		public void setMergeCurrent(Item mergeCurrent) {
			this.mergeCurrent = mergeCurrent;
		}

		/**
		 * Gson writes every non-transient field, including nested photos, params, merge items and
		 * mergeCurrent.
		 */
		public String getJsonString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}

		/**
		 * Ignores the receiver's state and returns a newly parsed Item.
		 */
		public Item fromJsonString(String jsonString) {
			Gson gson = new Gson();
			return gson.fromJson(jsonString, Item.class);
		}

		/**
		 * Four URLs for the same photo, one per image size the server provides.
		 */
		public static class Photo implements Serializable {
			private String url;
			private String preview_url;
			private String small_url;
			private String thumbnail_url;

			public String getUrl() {
				return url;
			}

			public String getPreview_url() {
				return preview_url;
			}

			public String getSmall_url() {
				return small_url;
			}

			public String getThumbnail_url() {
				return thumbnail_url;
			}
		}

		/**
		 * Характеристика товара
		 */
		public static class Param implements Serializable {
			/**
			 * The parameter name that the list adapter matches with equals when looking up a
			 * value.
			 */
			private String param;
			private String value;

			public String getParam() {
				return param;
			}

			public String getValue() {
				return value;
			}
		}

		/**
		 * Характеристика, по которой различаются варианты объединённого товара, и её значения
		 */
		public static class MergeParam implements Serializable {
			/**
			 * One distinguishing parameter name together with the values it takes across the
			 * variants.
			 */
			private String param;
			private MergeValue[] values;

			public String getParam() {
				return param;
			}

			public MergeValue[] getValues() {
				return values;
			}
		}

		public static class MergeValue implements Serializable {
			private String value;

			public String getValue() {
				return value;
			}
		}

		/**
		 * Акция, в которой участвует товар; сервер присылает массив или объект с акциями
		 */
		public static class Action implements Serializable {
			private String title;
			private String description;
			/**
			 * Null when the server sends no conditions for the action.
			 */
			private ActionParam params;

			public String getTitle() {
				return title;
			}

			public String getDescription() {
				return description;
			}

			public ActionParam getParams() {
				return params;
			}
		}

		/**
		 * Условия акции; сервер присылает [] вместо объекта, если их нет
		 */
		public static class ActionParam implements Serializable {
			private String title;
			private String value;

			public String getTitle() {
				return title;
			}

			public String getValue() {
				return value;
			}
		}
	}

	@Override
	public boolean isSuccess() {
		return error == null;
	}

	@Override
	@Nullable
	public String getErrorMessage() {
		return error;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Replaces the server's total outright; setItems likewise stores the given array reference
	 * without copying it.
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal_merge() {
		return total_merge;
	}

	/**
	 * Returns the stored array itself rather than a copy.
	 */
	public Item[] getItems() {
		return items;
	}

	public void setItems(Item[] items) {
		this.items = items;
	}
}
