/*
 * List adapter for one past order, laid out in fixed sections of rows. First come the ordered
 * products, then the form fields of type price (such as delivery) as extra product-style rows,
 * then one total row, then every form field, priced ones included, as a name and value row. Totals
 * are summed once in the constructor, money and loyalty points separately. All rows are disabled,
 * so the list is display-only.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Состав заказа из истории магазина: товары (и доставка), итог, затем поля формы заказа
 */
public class OrderAdapter extends BaseAdapter {

	private static final String PRICE_FIELD = "price";

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FIELD = 1;

	private BasketActivity activity;
	private LayoutInflater mInflater;

	private ArrayList<HistoryResponse.Order.Item> items;
	private ArrayList<HistoryResponse.Order.Field> fields;
	/** поля с ценой (доставка) показываются строками заказа */
	private ArrayList<HistoryResponse.Order.Field> priceFields = new ArrayList<HistoryResponse.Order.Field>();

	/**
	 * The money pair covers ordinary products plus priced fields; the Bonus pair covers loyalty
	 * products, counted in points.
	 */
	private int fullCount = 0;
	private int fullCountBonus = 0;
	private float fullPrice = 0;
	private float fullPriceBonus = 0;

	public OrderAdapter(BasketActivity activity, ArrayList<HistoryResponse.Order.Item> items,
			ArrayList<HistoryResponse.Order.Field> fields) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items != null ? items : new ArrayList<HistoryResponse.Order.Item>();
		this.fields = fields != null ? fields : new ArrayList<HistoryResponse.Order.Field>();

		for (HistoryResponse.Order.Item item : this.items) {
			if (item.getIs_loyalty_product() == 0) {
				// Each price is parsed as a float and multiplied by the quantity, so 2 of "150.5"
				// add 301 to fullPrice and 2 to fullCount.
				fullPrice += item.getQuantity() * Float.parseFloat(item.getPrice());
				fullCount += item.getQuantity();
			} else {
				fullPriceBonus += item.getQuantity() * Float.parseFloat(item.getPrice());
				fullCountBonus += item.getQuantity();
			}
		}
		for (HistoryResponse.Order.Field field : this.fields) {
			// A priced field adds its price once, with no quantity and no count, so a delivery of
			// "300" adds 300 to fullPrice.
			if (PRICE_FIELD.equals(field.getType()) && field.getPrice() != null && !field.getPrice().isEmpty()) {
				priceFields.add(field);
				fullPrice += Float.parseFloat(field.getPrice());
			}
		}
	}

	@Override
	public int getCount() {
		// For example, 3 products, 1 priced field and 4 fields give 3 + 1 + 1 + 4 = 9 rows; the 1
		// in the middle is the total row.
		return items.size() + priceFields.size() + 1 + fields.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < items.size()) {
			return items.get(position);
		}
		position -= items.size();
		if (position < priceFields.size()) {
			return priceFields.get(position);
		}
		// Skips the priced fields and the total row; for the total row itself the index becomes -1
		// and null is returned.
		position -= priceFields.size() + 1;
		return position >= 0 ? fields.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Only product rows carry their own id; every other row gets 0.
		return position < items.size() ? items.get(position).getId() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The comparison is <= so that the total row, at index items plus priced fields, also uses
		// the product layout.
		return position <= items.size() + priceFields.size() ? TYPE_ITEM : TYPE_FIELD;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ITEM) {
			OrderItemHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.order_item2, null);
				holder = new OrderItemHolder();
				holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				holder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);
				holder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
				convertView.setTag(holder);
			} else {
				holder = (OrderItemHolder) convertView.getTag();
			}
			// Within the product-style rows the index picks a product, a priced field or, for the
			// last row, the total.
			if (position < items.size()) {
				holder.setData(items.get(position));
			} else if (position < items.size() + priceFields.size()) {
				holder.setData(priceFields.get(position - items.size()));
			} else {
				holder.setTotal();
			}
		} else {
			FieldHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.order_field, null);
				holder = new FieldHolder();
				holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				holder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
				convertView.setTag(holder);
			} else {
				holder = (FieldHolder) convertView.getTag();
			}
			// For example, with 3 products and 1 priced field, row 5 maps to field 0.
			holder.setData(fields.get(position - items.size() - priceFields.size() - 1));
		}
		return convertView;
	}

	private boolean isPriceHidden(float price) {
		// A price is hidden only when shop info is loaded, the shop hides prices and the amount is
		// positive, so a zero price stays visible.
		return activity.getShopResponse() != null
				&& activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1 && price > 0;
	}

	private String getPointsString(float points) {
		return FlipcatUtils.fmtDoubleNumber(points) + " " + activity.getString(R.string.points);
	}

	class OrderItemHolder {
		public TextView nameTextView;
		public TextView countTextView;
		public TextView priceTextView;

		public void setData(HistoryResponse.Order.Item item) {
			// A missing title falls back to "№ " plus the product id.
			nameTextView.setText(item.getTitle() != null ? item.getTitle() : "№ " + item.getId());
			countTextView.setText(String.valueOf(item.getQuantity()));
			float price = Float.parseFloat(item.getPrice());
			if (isPriceHidden(price)) {
				priceTextView.setText(activity.getString(R.string.by_request));
			} else if (item.getIs_loyalty_product() == 1) {
				priceTextView.setText(getPointsString(price));
			} else {
				priceTextView.setText(activity.getPriceString(item.getPrice()));
			}
		}

		/**
		 * Доставка (поле формы с ценой)
		 */
		public void setData(HistoryResponse.Order.Field field) {
			// The description is cut before its first "(", so "Courier (1-2 days)" shows "Courier
			// "; without a description the title is used.
			String description = field.getDescription() == null ? field.getTitle() : field.getDescription().split("\\(")[0];
			nameTextView.setText(Html.fromHtml(description == null ? "" : description));
			countTextView.setText("");
			priceTextView.setText(isPriceHidden(Float.parseFloat(field.getPrice())) ? activity.getString(R.string.by_request)
					: activity.getPriceString(field.getPrice()));
		}

		public void setTotal() {
			nameTextView.setText(R.string.total);
			String price = isPriceHidden(fullPrice) ? activity.getString(R.string.by_request)
					: activity.getPriceString(String.valueOf(fullPrice));
			// When loyalty products exist, the count and price cells show two lines, money first
			// and points below; 3 ordinary and 2 loyalty items show 3 above 2.
			if (fullCountBonus > 0) {
				countTextView.setText(fullCount + "\n" + fullCountBonus);
				priceTextView.setText(price + "\n" + getPointsString(fullPriceBonus));
			} else {
				countTextView.setText(String.valueOf(fullCount));
				priceTextView.setText(price);
			}
		}
	}

	class FieldHolder {
		public TextView nameTextView;
		public TextView valueTextView;

		public void setData(HistoryResponse.Order.Field field) {
			// Title and description are rendered from HTML, with null shown as empty.
			nameTextView.setText(field.getTitle() == null ? "" : Html.fromHtml(field.getTitle()));
			valueTextView.setText(field.getDescription() == null ? "" : Html.fromHtml(field.getDescription()));
		}
	}
}
