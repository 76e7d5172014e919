/*
 * List adapter showing one row per promotion of a product in the platform's two-line list item.
 * The first line is the title as HTML, and the second joins the description with the promotion's
 * condition. A null array is replaced by an empty one, so the list just shows nothing.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.ellenia.in.net.items.ItemsResponse.Item.Action;
import ru.ellenia.in.ui.MainActivity;

/**
 * Акции, в которых участвует товар (карточка товара): название, описание и условие акции
 */
public class ActionsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Action[] actions;

	public ActionsAdapter(MainActivity activity, Action[] actions) {
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.actions = actions == null ? new Action[0] : actions;
	}

	@Override
	public int getCount() {
		return actions.length;
	}

	@Override
	public Object getItem(int position) {
		return actions[position];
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
		Action action = actions[position];
		TextView titleTextView = (TextView) convertView.findViewById(android.R.id.text1);
		TextView descriptionTextView = (TextView) convertView.findViewById(android.R.id.text2);

		titleTextView.setText(action.getTitle() == null ? "" : Html.fromHtml(action.getTitle()));

		String description = action.getDescription() == null ? "" : action.getDescription();
		// The condition is added only when its value exists. With a title it reads "title: value",
		// so title "Min. sum" and value "1000" give "Min. sum: 1000", joined to a non-empty
		// description by an HTML line break.
		if (action.getParams() != null && action.getParams().getValue() != null) {
			String condition = action.getParams().getTitle() == null ? action.getParams().getValue()
					: action.getParams().getTitle() + ": " + action.getParams().getValue();
			description = description.isEmpty() ? condition : description + "<br/>" + condition;
		}
		descriptionTextView.setText(Html.fromHtml(description));
		// Hidden when there is neither a description nor a condition, so a title-only row leaves
		// no blank second line.
		descriptionTextView.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
