/*
 * Spinner adapter for delivery options in a BasketActivity. The collapsed view shows a gray prompt
 * until the public selected flag is set. After that it shows the chosen option's title and
 * formatted price in black. The drop-down list always shows title and price.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;

public class DeliveryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private BasketActivity activity;
	private int layoutItem;
	private final int dropdownItem;
	/**
	 * Starts false; callers set it, and the collapsed view reads it on each bind.
	 */
	public boolean selected;

	public DeliveryAdapter(
			Context context, 
			int layoutItem,
			int dropdownItem,
			final ShopResponse.ShopInfo.Delivery[] source) {
		
		this.activity = (BasketActivity) context;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.dropdownItem = dropdownItem;
		this.itms = source;
		this.selected = false;
	}

	public ShopResponse.ShopInfo.Delivery[] itms;

	public View getView(int position, View convertView,
			ViewGroup parent) {

		final DeliveryHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new DeliveryHolder();
			holder.tv_delivery_item = (TextView) convertView.findViewById(R.id.tv_delivery_item);

			convertView.setTag(holder);
		} else {
			holder = (DeliveryHolder) convertView.getTag();
		}
		ShopResponse.ShopInfo.Delivery item = itms[position];
		if(selected)
		{
			holder.tv_delivery_item.setText(item.getTitle() + " " + activity.getPriceString(item.getPrice()));
			// 0xFF000000 is opaque black, replacing the gray used for the prompt.
			holder.tv_delivery_item.setTextColor(0xFF000000);
		}
		else
		{
			// While unselected, the collapsed view ignores the item at position and shows the
			// prompt string.
			holder.tv_delivery_item.setText(R.string.delivery_type);
			holder.tv_delivery_item.setTextColor(activity.getResources().getColor(R.color.hint_gray));
		}
		
		return convertView;
	}
	
	
	/**
	 * Uses its own dropdownItem layout. Both layouts must contain tv_delivery_item, since both
	 * view methods look it up.
	 */
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent)
	{
		final DeliveryHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(dropdownItem, null);
			holder = new DeliveryHolder();
			holder.tv_delivery_item = (TextView) convertView.findViewById(R.id.tv_delivery_item);

			convertView.setTag(holder);
		} else {
			holder = (DeliveryHolder) convertView.getTag();
		}
		ShopResponse.ShopInfo.Delivery item = itms[position];
		holder.tv_delivery_item.setText(item.getTitle() + " " + activity.getPriceString(item.getPrice()));

		return convertView;
	}

	public int getCount() {
		return itms.length;
	}

	public Object getItem(int position) {
		return itms[position];
	}

	public long getItemId(int position) {
		// Row ids are the delivery ids from the response, not positions.
		return itms[position].getId();
	}

	class DeliveryHolder {
		public TextView tv_delivery_item;
	}
}
