package ru.ellenia.in.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Adapter for the order history list in BasketActivity: number, totals and date per row.
 */
public class HistoryAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Typeface type;
	private BasketActivity activity;
	
	private int layoutItem;
	
	public List<HistoryResponse.Order> orders;
	
	/**
	 * The context must be a BasketActivity, or the cast below throws ClassCastException.
	 */
	public HistoryAdapter(Context context, int layoutItem, List<HistoryResponse.Order> orders) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
		activity = (BasketActivity)(context); 
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.layoutItem = layoutItem;
		this.orders = orders;
    }

    /**
     * The number of rows is the number of orders.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return orders.size();
    }

    /**
     * Returns the order at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return orders.get(position);
		}

    /**
     * Uses the order id as the row id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return orders.get(position).getId();
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
    	OrdersHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
        	convertView = mInflater.inflate(layoutItem, null);
            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            holder = new OrdersHolder();
            
            holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            holder.tv_order_summ_count = (TextView) convertView.findViewById(R.id.tv_order_summ_count);
            holder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
            
            convertView.setTag(holder);
            
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (OrdersHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        HistoryResponse.Order item = orders.get(position);
        
        // For example, id 17 is shown as "№ m17".
        holder.tv_order_number.setText("№ m" + item.getId());
        // When the shop hides prices and the order has a positive price, only the "by request"
        // text and the item count are shown, e.g. "(3)", and bonus points are left out. A zero
        // price still takes the full branch.
        if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1 && item.getPrice() > 0) {
        	holder.tv_order_summ_count.setText(String.format( "%s (%d)", activity.getString(R.string.by_request), item.getAllItemsCount()));
        } else {
	        // The currency text is looked up by resource name, and is empty when the order has no
	        // shop, which leaves two spaces before the count.
	        String order = String.format( "%s %s (%d)", FlipcatUtils.fmtDoubleNumber(item.getPrice()), item.getShop() != null ? FlipcatUtils.getResourceStringByName(activity, item.getShop().getCurrency()) : "", item.getAllItemsCount());
			String bonus = String.format( "%s %s (%d)", FlipcatUtils.fmtDoubleNumber(item.getBonus()), activity.getString(R.string.points), item.getAllBonusItemsCount());
	        // The money part and the bonus part share one line, separated by a space.
	        holder.tv_order_summ_count.setText(order + " " + bonus);
        }
        // The date string is shown as received, without formatting.
        holder.tv_order_date.setText(item.getDate());

        return convertView;
		}
    
      class OrdersHolder {
	    	public TextView tv_order_number;
	    	public TextView tv_order_summ_count;
	    	public TextView tv_order_date;
	    }
}
