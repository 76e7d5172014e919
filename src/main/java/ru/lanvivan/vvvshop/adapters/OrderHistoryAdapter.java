/*
 * Lists past orders, one row per element of a fixed array, reusing recycled row views through an
 * OrderHolder kept in the view tag. Each bind fills in the shop name, the formatted date and a
 * price summary that honours the shop's setting for hiding prices. Tapping a row passes that order
 * to the abstract openOrder. A private helper can also build and run an order-history task bound
 * to the same fragment.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryReceiver;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.fragments.OrderHistoryFragment;

public abstract class OrderHistoryAdapter extends BaseAdapter implements NetConstants
{
	/**
	 * getCount, getItem and getItemId read this array directly, so it must not be null.
	 */
	private final OrderHistoryResponse.OrderHistoryItem[] orders;
	private final int layoutItem;
	private final OrderHistoryFragment fragment;
	private final LayoutInflater mInflater;


	/**
	 * The fragment must already be attached to an activity, because the inflater comes from
	 * getActivity().
	 */
	public OrderHistoryAdapter(OrderHistoryFragment dsf, int resource, OrderHistoryResponse.OrderHistoryItem[] orders)
	{
		this.fragment = dsf;
		mInflater = (LayoutInflater) dsf.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = resource;
		this.orders = orders;
	}


		/**
		 * One row per order, with no extra header or footer rows.
		 */
		@Override
	public int getCount()
	{
		return orders.length;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder is created only when a new view is inflated; a recycled view brings its
		// holder back through the tag.
		final OrderHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(layoutItem, parent,false);

			Typeface tfRR = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

			holder = new OrderHolder();
			holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.titleTextView.setTypeface(tfRR);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
			holder.priceTextView.setTypeface(tfRR);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.timeTextView.setTypeface(tfRR);
			holder.shadow = convertView.findViewById(R.id.itemShadow);
			convertView.setTag(holder);
		}
		else
		{
			holder = (OrderHolder) convertView.getTag();
		}


		// getItem returns the array element at this position.
		final OrderHistoryResponse.OrderHistoryItem item = (OrderHistoryResponse.OrderHistoryItem) getItem(position);

		// The listener is set again on each bind so that a recycled view opens the order now
		// shown, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (item != null)
				{
									openOrder(item);
				}

			}
		});



		// Made visible on each bind, whatever state the recycled view was left in.
		holder.itemLinearLayout.setVisibility(View.VISIBLE);
		holder.titleTextView.setText(item.getShop() != null ? item.getShop().getCompany_name() : "");
		holder.timeTextView.setText(getNeedFormatDate(item.getDate()));
		// If the shop hides prices and this order's price is positive, the row shows the "by
		// request" text and the item count in parentheses.
		if(item.getShop() != null
				&& item.getShop().getParams()!= null
				&& item.getShop().getParams().getDo_not_display_prices() == 1 && item.getPrice() > 0 ) {
 			holder.priceTextView.setText(String.format("%s (%d)",  fragment.getString(R.string.by_request), item.getAllItemsCount()));
		} else {
			// Otherwise the row reads as price, currency, (item count), then bonus, points label,
			// (bonus item count). For example, a price of 150 with 3 items and a bonus of 20 with
			// 1 item gives "150 <currency> (3) 20 <points> (1)" after number formatting.
			holder.priceTextView.setText(String.format("%s %s (%d)", FlipcatUtils.fmtDoubleNumber(item.getPrice()), item.getShop() != null ? FlipcatUtils.getResourceStringByName(fragment.getSherlockActivity(), item.getShop().getCurrency()) : "", item.getAllItemsCount()) + " " + String.format("%s %s (%d)", FlipcatUtils.fmtDoubleNumber(item.getBonus()),fragment.getSherlockActivity().getString(R.string.points),item.getAllBonusItemsCount()));
		}





		return convertView;
	}


    //Сделать дату в нужном формате
    private String getNeedFormatDate(String date) {
        // Same rule as in OrderAdapter: today's orders show only the time, but other days use a
        // two-digit year here.
        Date d = stringToDate(date, "yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currrentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        Calendar dc = Calendar.getInstance();
        dc.setTime(d);
        String dateFormat;
        if ((currentYear == dc.get(Calendar.YEAR)) && (currrentMonth == dc.get(Calendar.MONTH)) && (currentDay == dc.get(Calendar.DAY_OF_MONTH))) {
           dateFormat = "HH:mm";
        } else {
            dateFormat = "dd.MM.yy HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(d);
    }

    /**
     * Returns null for a null or unparsable date instead of throwing.
     */
    private Date stringToDate(String aDate,String aFormat) {
        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        return simpledateformat.parse(aDate, pos);
    }


	/**
	 * Запускает таск обновления истории заказов
	 */
	private void startCommandOrderHistoryTask(Catalog item, FavoriteTask.Command command)
	{
		// Настройка приемника и таска для обновления истории заказов
		OrderHistoryReceiver ocr = new OrderHistoryReceiver<OrderHistoryResponse>(fragment.getActivity());
		// The receiver and the task both get the fragment before execute(), and the task shows the
		// loading string while it runs.
		ocr.setFragment(fragment);
		OrderHistoryTask orderHistoryTask = new OrderHistoryTask(fragment.getActivity(), ocr, R.string.loading);
		orderHistoryTask.setFragment(fragment);
		orderHistoryTask.execute();
	}


	@Override
	public Object getItem(int i)
	{
		return orders[i];
	}

	@Override
	public long getItemId(int i)
	{
		// The row id is the order's own id.
		return orders[i].getId();
	}


	public abstract void openOrder(OrderHistoryResponse.OrderHistoryItem item);


	/**
	 * Cached in the row's tag so getView skips repeated findViewById lookups.
	 */
	private class OrderHolder
	{
		public LinearLayout itemLinearLayout;
		public TextView titleTextView;
		public TextView priceTextView;
		public TextView timeTextView;
		public View shadow;
	}



}
