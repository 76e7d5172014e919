/*
 * Feeds a list view with one two-line row per item. The top line shows the value the item has for
 * the parameter name given at construction, and the bottom line shows the item's name, with a
 * formatted price appended when the item has one. Tapping a row passes that row's item to the
 * listener. The item list is stored by reference, so later changes to that list show up here.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.ui.MainActivity;

/**
 * Список товаров склейки, подходящих по выбранному параметру: показывает значение другого параметра
 * (param), название и цену товара
 */
public class ParamOtherAdapter extends BaseAdapter {

	/**
	 * Слушатель выбора товара
	 */
	public interface ParamOtherListener {
		void select(Item item);
	}

	/**
	 * Used only to format the price text through getPriceString.
	 */
	private MainActivity activity;
	private LayoutInflater mInflater;
	private List<Item> items;
	/**
	 * The parameter name whose value fills the top line; getParamValue matches it against each
	 * item's params with exact equals.
	 */
	private String param;
	private ParamOtherListener listener;

	public ParamOtherAdapter(MainActivity activity, List<Item> items, String param, ParamOtherListener listener) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.param = param;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and a new simple two-line row is inflated only when
		// there is none.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final Item item = items.get(position);
		TextView valueTextView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView nameTextView = (TextView) convertView.findViewById(android.R.id.text2);

		valueTextView.setText(getParamValue(item));
		// The discount price wins over the regular one. For example, price "100" with discount
		// "80" shows the name followed by the formatted 80, and when both are null the row shows
		// only the name.
		String price = item.getDiscount_price() == null ? item.getPrice() : item.getDiscount_price();
		nameTextView.setText(price == null ? item.getName() : item.getName() + ", " + activity.getPriceString(price));

		// The listener is set again on every bind so that a recycled row never keeps the click
		// handler of the item it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.select(item);
			}
		});
		return convertView;
	}

	/**
	 * Returns the value of the first param whose name equals param. It returns an empty string
	 * when the item has no params or none of them match, and each Param must carry a non-null name
	 * for the comparison.
	 */
	private String getParamValue(Item item) {
		if (item.getParams() != null) {
			for (Item.Param p : item.getParams()) {
				if (p.getParam().equals(param)) {
					return p.getValue();
				}
			}
		}
		return "";
	}
}
