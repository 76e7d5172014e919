/*
 * Feeds an array of Delivery options to a spinner-style widget. The closed view shows a grey
 * placeholder string until the public selected flag is true; after that it shows the option's
 * title, its price and "p.". The drop-down list always shows title and price. Row views are
 * recycled through a DeliveryHolder tag, and item ids come from each delivery's own id.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class DeliveryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MainActivity activity;
    /**
     * Indexed directly by position in every method, so positions must stay below its length.
     */
    public ShopResponse.ShopInfo.Delivery[] itms;
    /**
     * Set from outside. It only changes what the closed view shows, and takes effect the next time
     * getView runs, for example after notifyDataSetChanged.
     */
    public boolean selected;
    private int layoutItem;
    private final int dropdownItem;

    public DeliveryAdapter(Context cntxt, int layoutItem, int dropItem, ShopResponse.ShopInfo.Delivery[] deliveries) {
        // The context must be a MainActivity; any other Context makes this cast throw.
        activity = (MainActivity) cntxt;
        mInflater = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = layoutItem;
        this.dropdownItem = dropItem;
        this.itms = deliveries;
        selected = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(layoutItem, null);
            holder = new DeliveryHolder();
            holder.tv_delivery_item = (TextView) convertView
                    .findViewById(R.id.tv_delivery_item);
            convertView.setTag(holder);
        } else {
            holder = (DeliveryHolder) convertView.getTag();
        }

        ShopResponse.ShopInfo.Delivery item = itms[position];

        // Example: with selected true, a delivery titled "Courier" priced 300 shows "Courier
        // 300p." in black; with false, the grey delivery_type hint is shown whatever the position.
        if (selected) {
            holder.tv_delivery_item.setText(item.getTitle() + " "
                    + item.getPrice() + "p.");
            holder.tv_delivery_item.setTextColor(Color.BLACK);
        } else {
            holder.tv_delivery_item.setText(R.string.delivery_type);
            holder.tv_delivery_item.setTextColor(activity.getResources()
                    .getColor(R.color.hint_gray));
        }

        return convertView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DeliveryHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(dropdownItem, null);
            holder = new DeliveryHolder();
            holder.tv_delivery_item = (TextView) convertView
                    .findViewById(R.id.tv_delivery_item);
            convertView.setTag(holder);
        } else {
            holder = (DeliveryHolder) convertView.getTag();
        }

        // The drop-down ignores selected, so every option is listed with its price.
        ShopResponse.ShopInfo.Delivery item = itms[position];

        holder.tv_delivery_item.setText(item.getTitle() + " "
                + item.getPrice() + "p.");

        return convertView;
    }

    @Override
    public int getCount()
    {
    	return itms.length;
    }

    @Override
    public Object getItem(int position) {
        return itms[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses the delivery's own id rather than the position, so ids stay tied to the option
        // itself.
        return itms[position].getId();
    }

    class DeliveryHolder {
        public TextView tv_delivery_item;
    }
}
