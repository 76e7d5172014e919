/*
 * Shop snapshot read from JSON by Gson: error decides success, info holds the shop description and
 * storefront settings, and items holds the catalog tree. getItemsById and getItemById walk that
 * tree recursively to reach a catalog's subcatalogs. ShopInfo adds linear lookups over its filters
 * and info pages, and Params adds one over home blocks; each returns null when nothing matches.
 * getJsonString and fromJsonString round-trip the whole object, nested types included, through a
 * new Gson instance.
 */
package ru.ellenia.in.net.shop;

import com.google.gson.Gson;
import com.evtato.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.items.ItemsResponse;

/**
 * Магазин: описание (info), дерево каталогов (items) и режимы работы витрины
 */
public class ShopResponse implements AbstractResponse, Serializable {

	/**
	 * A non-null value marks the response as failed; isSuccess and getErrorMessage look only at
	 * this field.
	 */
	private String error;
	private ShopInfo info;
	/**
	 * Roots of the catalog tree, which the id lookups below start from.
	 */
	private Item[] items;
	private long last_update;
	/** The points limits of the basket (top level, sent for every shop); info.params.loyalty is the programme's page */
	private ShopInfo.Loyalty loyalty;
	/**
	 * Display switches exposed through the is... getters; a key missing from the JSON leaves the
	 * field false.
	 */
	private boolean base_mode;
	private boolean merge_payable;
	private boolean use_2tile_items;
	private boolean use_proxy;
	private boolean use_tile_catalogs;

	/**
	 * Каталог магазина; items - его подкаталоги
	 */
	public static class Item implements Serializable {

		private String id;
		private String name;
		private int count;
		/**
		 * Reuses the photo type of the items response, so catalog photos are read with the same
		 * JSON shape as item photos.
		 */
		private ItemsResponse.Item.Photo[] photos;
		/**
		 * May be null for a catalog without subcatalogs; getItemById then treats it as having no
		 * children.
		 */
		private Item[] items;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getCount() {
			return count;
		}

		public ItemsResponse.Item.Photo[] getPhotos() {
			return photos;
		}

		public Item[] getItems() {
			return items;
		}
	}

	/**
	 * Shop description found under info; its lookup helpers scan arrays in server order and return
	 * the first match.
	 */
	public static class ShopInfo implements Serializable {

		private String id;
		private String sid;
		private int shop_id;
		private int scope;
		private String company_name;
		private String company_url;
		private String contact_city;
		private String contact_address;
		private String contact_email;
		private String contact_phone;
		private String logotype_url;
		private String logotype_thumbnail;
		private String currency;
		/**
		 * A plain flag, kept apart from the Purchase object found under params.cardPayment.
		 */
		private boolean card_payment;
		private About about;
		private Address[] addresses;
		private Filter[] filters;
		private InfoPage[] info_pages;
		private Image[] main_images;
		private New[] news;
		private OrderTemplate[] order_template;
		private Params params;

		public String getId() {
			return id;
		}

		public String getSid() {
			return sid;
		}

		public int getShop_id() {
			return shop_id;
		}

		public int getScope() {
			return scope;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getCompany_url() {
			return company_url;
		}

		public String getContact_city() {
			return contact_city;
		}

		public String getContact_address() {
			return contact_address;
		}

		public String getContact_email() {
			return contact_email;
		}

		public String getContact_phone() {
			return contact_phone;
		}

		public String getLogotype_url() {
			return logotype_url;
		}

		public String getLogotype_thumbnail() {
			return logotype_thumbnail;
		}

		public String getCurrency() {
			return currency;
		}

		public boolean getCard_payment() {
			return card_payment;
		}

		public About getAbout() {
			return about;
		}

		public Address[] getAddresses() {
			return addresses;
		}

		public Filter[] getFilters() {
			return filters;
		}

		public Filter getFilterById(String id) {
			// A null filters array or a null id both lead straight to null. Because equals is
			// called on the argument, a filter whose own id is null never matches.
			if (filters != null && id != null) {
				for (Filter filter : filters) {
					if (id.equals(filter.getId())) {
						return filter;
					}
				}
			}
			return null;
		}

		public InfoPage[] getInfo_pages() {
			return info_pages;
		}

		/**
		 * Compares ints, so a page whose id key is missing reads as 0 and would answer a lookup
		 * for 0; the result is null when info_pages is absent or nothing matches.
		 */
		public InfoPage getInfoPageById(int id) {
			if (info_pages != null) {
				for (InfoPage page : info_pages) {
					if (page.getId() == id) {
						return page;
					}
				}
			}
			return null;
		}

		public Image[] getMain_images() {
			return main_images;
		}

		public New[] getNews() {
			return news;
		}

		public OrderTemplate[] getOrder_template() {
			return order_template;
		}

		public Params getParams() {
			return params;
		}

		/**
		 * О магазине (экран настроек магазина)
		 */
		public static class About implements Serializable {
			private String logourl;
			private String text;
			private String textlink1;
			private String textlink2;
			private String urllink1;
			private String urllink2;

			public String getLogourl() {
				return logourl;
			}

			public String getText() {
				return text;
			}

			public String getTextlink1() {
				return textlink1;
			}

			public String getTextlink2() {
				return textlink2;
			}

			public String getUrllink1() {
				return urllink1;
			}

			public String getUrllink2() {
				return urllink2;
			}
		}

		/**
		 * Адрес магазина (точка на карте)
		 */
		public static class Address implements Serializable {
			private String address;
			private double lat;
			private double lng;

			public String getAddress() {
				return address;
			}

			public double getLat() {
				return lat;
			}

			public double getLng() {
				return lng;
			}
		}

		/**
		 * Способ доставки
		 */
		public static class Delivery implements Serializable {
			private long id;
			private String title;
			/**
			 * Kept as text; nothing here parses it as a number.
			 */
			private String price;

			public long getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getPrice() {
				return price;
			}
		}

		/**
		 * Фильтр по цене: от left до right
		 */
		public static class Filter implements Serializable {
			private String id;
			/**
			 * Both bounds stay strings; turning them into numbers is left to the caller.
			 */
			private String left;
			private String right;

			public String getId() {
				return id;
			}

			public String getLeft() {
				return left;
			}

			public String getRight() {
				return right;
			}
		}

		public static class Image implements Serializable {
			private String url;

			public String getUrl() {
				return url;
			}
		}

		/**
		 * Информационная страница; текст загружается отдельно, если изменился last_update
		 */
		public static class InfoPage implements Serializable {
			private int id;
			private String title;
			private long last_update;

			public int getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public long getLast_update() {
				return last_update;
			}
		}

		/**
		 * Программа лояльности (баллы); сервер присылает [] вместо объекта, если её нет
		 */
		public static class Loyalty implements Serializable {
			private String url;
			private String loyalty_max_items_summ;
			private String loyalty_min_order_summ;

			public String getUrl() {
				return url;
			}

			public String getLoyalty_max_items_summ() {
				return loyalty_max_items_summ;
			}

			public String getLoyalty_min_order_summ() {
				return loyalty_min_order_summ;
			}
		}

		/**
		 * Оплата картой; сервер присылает [] вместо объекта, если её нет
		 */
		public static class Purchase implements Serializable {
			private String recurrent;

			public String getRecurrent() {
				return recurrent;
			}
		}

		/**
		 * Новость магазина
		 */
		public static class New implements Serializable {
			private String id;
			private String title;
			private String text;
			private String date;
			private String image;

			public String getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getText() {
				return text;
			}

			public String getDate() {
				return date;
			}

			public String getImage() {
				return image;
			}
		}

		/**
		 * Поле формы заказа
		 */
		public static class OrderTemplate implements Serializable {
			private int id;
			private String title;
			private String type;
			/**
			 * Order key only; the arrays keep the server's order and nothing here sorts them.
			 */
			private int sort;
			private boolean required;
			private OrderTemplateParam[] params;

			public int getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getType() {
				return type;
			}

			public int getSort() {
				return sort;
			}

			public boolean isRequired() {
				return required;
			}

			public OrderTemplateParam[] getParams() {
				return params;
			}
		}

		/**
		 * Вариант значения поля формы заказа (для списков и цен)
		 */
		public static class OrderTemplateParam implements Serializable {
			private String name;
			private String type;
			private int sort;
			private String value;

			public String getName() {
				return name;
			}

			public String getType() {
				return type;
			}

			public int getSort() {
				return sort;
			}

			public String getValue() {
				return value;
			}
		}

		/**
		 * Настройки витрины
		 */
		public static class Params implements Serializable {
			private String button_color;
			private String navbar_color;
			private String tabbar_color;
			private String default_currency;
			/**
			 * These three switches come as ints rather than booleans, and callers decide what
			 * counts as on.
			 */
			private int display_count_in_category;
			private int display_photo_of_category;
			private int do_not_display_prices;
			/**
			 * Minimal order sum held as a float exactly as sent.
			 */
			private float minimal_order;
			private ConsultantData consultant_data;
			private Loyalty loyalty;
			/**
			 * Unlike the snake_case fields, this name is camelCase, so with Gson's default naming
			 * the JSON key must be exactly cardPayment.
			 */
			private Purchase cardPayment;
			private HomeBlock[] home_blocks;

			public String getButton_color() {
				return button_color;
			}

			public String getNavbar_color() {
				return navbar_color;
			}

			public String getTabbar_color() {
				return tabbar_color;
			}

			public String getDefault_currency() {
				return default_currency;
			}

			public int getDisplay_count_in_category() {
				return display_count_in_category;
			}

			public int getDisplay_photo_of_category() {
				return display_photo_of_category;
			}

			public int getDo_not_display_prices() {
				return do_not_display_prices;
			}

			public float getMinimal_order() {
				return minimal_order;
			}

			public ConsultantData getConsultant_data() {
				return consultant_data;
			}

			public Loyalty getLoyalty() {
				return loyalty;
			}

			public Purchase getCardPayment() {
				return cardPayment;
			}

			/**
			 * Returns the first block whose name equals the argument exactly and case-sensitively.
			 * The result is null when home_blocks is absent or nothing matches. The active flag
			 * and sort are not checked, so the caller must still test isActive.
			 */
			public HomeBlock getHomeBlockByName(String name) {
				if (home_blocks != null) {
					for (HomeBlock block : home_blocks) {
						if (name.equals(block.getBlock())) {
							return block;
						}
					}
				}
				return null;
			}

			public static class ConsultantData implements Serializable {
				private String phone;

				public String getPhone() {
					return phone;
				}
			}

			/**
			 * Блок главного экрана: search, slider, description или catalog
			 */
			public static class HomeBlock implements Serializable {
				private String block;
				private int sort;
				private boolean active;

				public String getBlock() {
					return block;
				}

				public int getSort() {
					return sort;
				}

				public boolean isActive() {
					return active;
				}
			}
		}
	}

	@Override
	public boolean isSuccess() {
		// Success depends only on error; info and items may still be null on a successful reply.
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

	public ShopInfo getInfo() {
		return info;
	}

	public Item[] getItems() {
		return items;
	}

	/**
	 * Подкаталоги каталога с данным id (для null - каталоги верхнего уровня)
	 */
	public Item[] getItemsById(String id) {
		// A null id means the top level, which is returned without any search.
		if (id == null) {
			return items;
		}
		// For example, if catalog "7" sits anywhere in the tree, its children are returned. An
		// unknown id gives null, and a found leaf gives its own items, which may themselves be
		// null.
		Item item = getItemById(items, id);
		return item != null ? item.getItems() : null;
	}

	/**
	 * Каталог с данным id, поиск по всему дереву
	 */
	public Item getItemById(Item[] items, String id) {
		// Depth-first search: each item is tested, then its whole subtree is searched before the
		// next sibling. For roots [A{B}, C] and id "B", A fails, the recursion into A's children
		// finds B, and C is never visited.
		if (items != null) {
			for (Item item : items) {
				// Needs a non-null id; getItemsById only calls this after its null check.
				if (id.equals(item.getId())) {
					return item;
				}
				Item found = getItemById(item.getItems(), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public long getLast_update() {
		return last_update;
	}

	public ShopInfo.Loyalty getLoyalty() {
		return loyalty;
	}

	public boolean isBaseMode() {
		return base_mode;
	}

	public boolean isMergePayable() {
		return merge_payable;
	}

	public boolean isUse2TileItems() {
		return use_2tile_items;
	}

	public boolean isUseProxy() {
		return use_proxy;
	}

	public boolean isUseTileCatalogs() {
		return use_tile_catalogs;
	}

	public String getJsonString() {
		// Serializes every field, nested info and items included.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Returns a new instance and leaves the receiver as it was, so callers must use the returned
	 * object.
	 */
	public ShopResponse fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, ShopResponse.class);
	}
}
