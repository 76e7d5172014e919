/*
 * List adapter for the parameters along which a merged product varies, one two-line row per
 * parameter. Each row shows the parameter's name and the value held by the currently selected
 * variant. Tapping a row asks the activity to show the choice screen for that parameter of this
 * product.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.ui.MainActivity;

/**
 * Параметры склеенного товара (размер, цвет...) с текущими значениями; нажатие открывает выбор значения
 */
public class MergeParamsAdapter extends BaseAdapter {

	private MainActivity activity;
	private LayoutInflater mInflater;
	private Item item;
	private Item.Param[] params;

	public MergeParamsAdapter(MainActivity activity, Item item) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.item = item;
		// Null merged params give an empty list.
		this.params = item.getMerged_params() == null ? new Item.Param[0] : item.getMerged_params();
	}

	@Override
	public int getCount() {
		return params.length;
	}

	@Override
	public Object getItem(int position) {
		return params[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final Item.Param param = params[position];
		TextView titleTextView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView valueTextView = (TextView) convertView.findViewById(android.R.id.text2);

		titleTextView.setText(param.getParam());
		valueTextView.setText(getCurrentValue(param.getParam()));

		// Reset on each bind so the click refers to the parameter now in this row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showParamFragment(item, param);
			}
		});
		return convertView;
	}

	/**
	 * Значение параметра у выбранного сейчас товара склейки
	 */
	private String getCurrentValue(String name) {
		// Looks the name up in the current variant's params by exact match. No current variant, no
		// params or no match gives an empty value; a current variant with size "M" shows "M" under
		// size.
		Item current = item.getMergeCurrent();
		if (current != null && current.getParams() != null) {
			for (Item.Param p : current.getParams()) {
				if (p.getParam().equals(name)) {
					return p.getValue();
				}
			}
		}
		return "";
	}
}
