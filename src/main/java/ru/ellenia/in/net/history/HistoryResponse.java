/*
 * Order history: a list of orders, each with an id, a date, shop info, the ordered items and the
 * form fields the buyer filled in. The count and sum methods split items by is_loyalty_product,
 * where 0 means bought with money and 1 means bought with points, and only the money total adds
 * field prices. Prices are strings that are parsed with Double.valueOf every time a total is
 * computed. getOrderById scans the list in order.
 */
package ru.ellenia.in.net.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.base.BaseJSONResponse;
import ru.ellenia.in.net.shop.ShopResponse;

/**
 * История заказов в магазине
 */
public class HistoryResponse extends BaseJSONResponse {

	private String error;
	private List<Order> orders;

	public static class Order implements Serializable {

		private long id;
		private String date;
		private ShopResponse.ShopInfo shop;
		private ArrayList<Item> items;
		private ArrayList<Field> fields;

		public long getId() {
			return id;
		}

		public String getDate() {
			return date;
		}

		public ShopResponse.ShopInfo getShop() {
			return shop;
		}

		public ArrayList<Item> getItems() {
			return items;
		}

		public ArrayList<Field> getFields() {
			return fields;
		}

		/**
		 * Количество товаров за деньги
		 */
		public int getAllItemsCount() {
			int count = 0;
			// Unlike fields, items is iterated without a null check, so an order must carry an
			// items list before these methods are called.
			for (Item item : items) {
				// Only items with flag 0 are counted here and only items with flag 1 in
				// getAllBonusItemsCount, so any other value is counted in neither.
				if (item.getIs_loyalty_product() == 0) {
					count = count + item.getQuantity();
				}
			}
			return count;
		}

		/**
		 * Количество товаров за баллы
		 */
		public int getAllBonusItemsCount() {
			int count = 0;
			for (Item item : items) {
				if (item.getIs_loyalty_product() == 1) {
					count = count + item.getQuantity();
				}
			}
			return count;
		}

		/**
		 * Сумма заказа: товары за деньги и цены полей (доставка)
		 */
		public double getPrice() {
			double sum = 0;
			for (Item item : items) {
				if (item.getIs_loyalty_product() == 0) {
					// For example, 2 × "150.50" plus 1 × "99" gives 400.0. Each price must parse
					// as a number, or Double.valueOf throws NumberFormatException.
					sum = sum + item.getQuantity() * Double.valueOf(item.getPrice());
				}
			}
			if (fields != null) {
				for (Field field : fields) {
					// Field prices that are null or empty are skipped. For example, a delivery
					// field priced "300" raises the 400.0 above to 700.0.
					if ((field.getPrice() != null) && (!field.getPrice().isEmpty())) {
						sum = sum + Double.valueOf(field.getPrice());
					}
				}
			}
			return sum;
		}

		/**
		 * Сумма баллов за товары по программе лояльности
		 */
		public double getBonus() {
			double sum = 0;
			for (Item item : items) {
				if (item.getIs_loyalty_product() == 1) {
					// Sums price times quantity over the points items, so 3 × "10" gives 30.0.
					sum = sum + item.getQuantity() * Double.valueOf(item.getPrice());
				}
			}
			return sum;
		}

		public static class Item implements Serializable {
			private long id;
			private String title;
			private String price;
			private int quantity;
			/**
			 * Read as 0 for money and 1 for points by the order totals.
			 */
			private int is_loyalty_product;

			public long getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getPrice() {
				return price;
			}

			public int getQuantity() {
				return quantity;
			}

			public int getIs_loyalty_product() {
				return is_loyalty_product;
			}
		}

		/**
		 * Поле формы заказа с тем, что ввёл покупатель (description)
		 */
		public static class Field implements Serializable {
			private long id;
			private String type;
			private String title;
			private String description;
			private String price;

			public long getId() {
				return id;
			}

			public String getType() {
				return type;
			}

			public String getTitle() {
				return title;
			}

			public String getDescription() {
				return description;
			}

			/**
			 * The only setter in Field; description holds the text the buyer entered.
			 */
			public void setDescription(String description) {
				this.description = description;
			}

			public String getPrice() {
				return price;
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

	public List<Order> getOrders() {
		return orders;
	}

	public Order getOrderById(Integer id) {
		if (orders != null && id != null) {
			for (Order order : orders) {
				// The Integer is unboxed and widened to long for the comparison. The first match
				// is returned, and null comes back when orders or id is null or nothing matches.
				if (order.getId() == id) {
					return order;
				}
			}
		}
		return null;
	}
}
