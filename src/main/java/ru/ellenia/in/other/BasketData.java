/*
 * Holds a shopping basket as a list of goods, each with an item and a count, and derives totals
 * from it. Money totals skip loyalty products, while the point total counts only them. Goods are
 * matched by id ignoring case. The whole basket round-trips through Gson JSON via getJsonString
 * and fromJsonString.
 */
package ru.ellenia.in.other;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.ellenia.in.net.items.ItemsResponse;

public class BasketData {

	private ArrayList<GoodItem> goodItems;

	public BasketData() {
		goodItems = new ArrayList<>();
	}

	/**
	 * Each non-loyalty good adds its discount price when one is set, else its price, times its
	 * count; goods with no item add nothing. Example: discount 9.5 with count 2 plus price 3 with
	 * count 1 gives "22.0".
	 */
	public String getTotalPrice() {
		float price = 0.0f;
		for (int i = 0; i < goodItems.size(); i++) {
			String str_price = "";

			if(goodItems.get(i).getItem()!=null&&goodItems.get(i).getItem().getIs_loyalty_product()!=1){
				if(goodItems.get(i).getItem().getDiscount_price()!=null) {
					str_price = goodItems.get(i).getItem().getDiscount_price();
				}else {
					str_price = goodItems.get(i).getItem().getPrice();
				}
			}
			// An empty price string is skipped, so it adds nothing instead of reaching parseFloat.
			if(!str_price.isEmpty()) {
				price = price + Float.parseFloat(str_price) * goodItems.get(i).getCount();
			}
		}
		return price + "";
	}

	public String getTotalPoints() {
		int points = 0;
		for (int i = 0; i < goodItems.size(); i++) {
			String point_price = "0";

			if(goodItems.get(i).getItem()!=null&&goodItems.get(i).getItem().getIs_loyalty_product()==1){
				point_price = goodItems.get(i).getItem().getPrice();
			}
			// Goods that are not loyalty products keep the "0" default and add nothing; a loyalty
			// price that is not a whole number throws NumberFormatException.
			points = points + Integer.parseInt(point_price)*goodItems.get(i).getCount();

		}
		return points + "";
	}


	public String getTotalCount() {
		// Summed in a long, so the total of int counts does not wrap.
		long count = 0;
		for (int i = 0; i < goodItems.size(); i++) {
			count = count + goodItems.get(i).getCount();
		}
		return count + "";
	}

	/**
	 * Uses the same choice of discount price or price as getTotalPrice, but returns the float
	 * itself rather than a string.
	 */
	public float getTotalPriceFloat() {
		float price = 0.0f;
		for (int i = 0; i < goodItems.size(); i++) {
			String str_price = "";
			if (goodItems.get(i).getItem() == null || goodItems.get(i).getItem().getIs_loyalty_product() == 1) {
				continue;
			}
			if (goodItems.get(i).getItem().getDiscount_price() != null) {
				str_price = goodItems.get(i).getItem().getDiscount_price();
			} else {
				str_price = goodItems.get(i).getItem().getPrice();
			}

			float item_price = Float.parseFloat(str_price);
			price = price + (item_price * goodItems.get(i).getCount());

		}

		return price;
	}

	public void removeItemById(String id) {
		for (int i = 0; i < goodItems.size(); i++) {
			if (id.equalsIgnoreCase(goodItems.get(i).getGoodId())) {
				goodItems.remove(i);
			}
		}
	}

	public ArrayList<GoodItem> getGoodItems() {
		return goodItems;
	}

	public boolean exists(String id) {
		boolean exists = false;
		for (int i = 0; i < goodItems.size(); i++) {
			if (id.equalsIgnoreCase(goodItems.get(i).getGoodId())) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	public GoodItem getGoodItemById(String id) {
		GoodItem result = null;
		for (int i = 0; i < goodItems.size(); i++) {
			if (id.equalsIgnoreCase(goodItems.get(i).getGoodId())) {
				result = goodItems.get(i);
				break;
			}
		}

		return result;
	}

	public String getJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Leaves this basket unchanged and returns a new instance parsed from json.
	 */
	public BasketData fromJsonString(String json) {
		Gson gson = new Gson();
		BasketData result = gson.fromJson(json, BasketData.class);
		return result;
	}

	/**
	 * A non-static inner class, so each GoodItem is tied to an enclosing BasketData instance.
	 */
	public class GoodItem {
		private String goodId;
		private ItemsResponse.Item item;
		private int count;

		public GoodItem(String goodId, ItemsResponse.Item item, int count) {
			this.goodId = goodId;
			this.item = item;
			this.count = count;

		}

		public String getGoodId() {
			return goodId;
		}

		public void setGoodId(String goodId) {
			this.goodId = goodId;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public ItemsResponse.Item getItem() {
			return item;
		}

		public void setItem(ItemsResponse.Item item) {
			this.item = item;
		}
	}
}
