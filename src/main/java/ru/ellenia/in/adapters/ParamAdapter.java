/*
 * Lists the values of one parameter of a merged item as plain text rows and passes a tapped value
 * to the ParamListener. The constructor finds the value the item currently has for that parameter.
 * getView then draws that row bold in the shop's button colour and the other rows black.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.ui.MainActivity;

/**
 * Список значений одного параметра склеенного товара; выбранное сейчас значение выделено
 */
public class ParamAdapter extends BaseAdapter {

	/**
	 * Слушатель выбора значения
	 */
	public interface ParamListener {
		void select(String paramValue);
	}

	private LayoutInflater mInflater;
	private List<String> values;
	private ParamListener listener;
	private String currentValue;
	private int selectColor;

	public ParamAdapter(MainActivity activity, Item item, String param, List<String> values, ParamListener listener) {
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.values = values;
		this.listener = listener;
		this.selectColor = activity.getShopButtonColor();
		// Takes the first param whose name equals param. If the item, its merge state or its
		// params are missing, or none matches, currentValue stays null and no row is highlighted.
		if (item != null && item.getMergeCurrent() != null && item.getMergeCurrent().getParams() != null) {
			for (Item.Param p : item.getMergeCurrent().getParams()) {
				if (p.getParam().equals(param)) {
					currentValue = p.getValue();
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final String value = values.get(position);
		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		textView.setText(value);
		// A null value never matches, so it is never highlighted.
		boolean current = value != null && value.equals(currentValue);
		textView.setTextColor(current ? selectColor : Color.BLACK);
		textView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		// A new listener is set on every bind, so a recycled row reports the value it now shows,
		// not the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.select(value);
			}
		});
		return convertView;
	}
}
