/*
 * Lays out shop items as a grid built from list rows, with three tiles per row. getCount returns
 * the number of rows. getView fills each recycled row container with freshly inflated tiles for
 * item indices 3*row to 3*row+2. Each tile gets the item name, an optional first photo, and a
 * click that passes the item to the subclass through openCatalog. Display settings come from the
 * host MainActivity's shop response.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public abstract class CatalogsTileAdapter extends BaseAdapter implements NetConstants {

	private final LayoutInflater mInflater;

	/**
	 * Tiles per row; every index calculation in getCount and getView depends on it.
	 */
	private int numberOfChildrenInRow = 3;
	private final int layoutItem;
	private final ShopResponse.Item[] items;
	private MainActivity activity;

	public CatalogsTileAdapter(MainActivity activity, int layoutItem,
			ShopResponse.Item[] items, int listItemRowSize) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.activity = activity;
		this.items = items;
	}

	public int getCount() {
		if (items == null || items.length == 0) {
			return 0;
		} else {
			int size = items.length;
			// Rows are the item count divided by three, rounded up: 7 items give 7/3 = 2, plus 1
			// for the remainder, so 3 rows.
			if (size % numberOfChildrenInRow != 0) {
				return (size / numberOfChildrenInRow) + 1;
			} else {
				return size / numberOfChildrenInRow;
			}
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		LinearLayout ll = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.catalog_tile_list_row, null);
			ll = (LinearLayout) convertView.findViewById(R.id.row_item);
			convertView.setTag(ll);
		} else {
			ll = (LinearLayout) convertView.getTag();
		}
		// Only the row container is recycled. Its old tiles are removed and new ones inflated on
		// every bind, so no tile state carries over between items.
		ll.removeAllViews();
		for (int i = 0; i < this.numberOfChildrenInRow; ++i) {
			// For row 2 of 7 items the indices are 6, 7 and 8; only 6 passes, so the last row
			// holds a single tile.
			if (isRowItem(this.numberOfChildrenInRow * pos + i)) {
				View child = mInflater.inflate(layoutItem, null);
				new AQuery(child);
				FlipcatHolder holder = new FlipcatHolder();
				holder.itemLinearLayout = (LinearLayout) child.findViewById(R.id.itemLinearLayout);
				holder.logoImageView = (ImageView) child.findViewById(R.id.logoImageView);
				holder.titleTextView = (TextView) child.findViewById(R.id.titleTextView);
				Typeface type = Typeface.createFromAsset(activity.getAssets(),
				    "fonts/Roboto-Light.ttf");
				holder.titleTextView.setTypeface(type);
				int childItemWidth = 0;
				int childItemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;				
				final ShopResponse.Item item = 	(ShopResponse.Item) getItem((this.numberOfChildrenInRow
								* pos + i));
				int itemWeight = 1;
				// A null item arises when items is null or empty, where isRowItem still admits one
				// placeholder tile. That tile is hidden and given weight 3, a full row's share.
				if (item == null) {
					holder.itemLinearLayout.setVisibility(ImageView.GONE);
				    holder.logoImageView.setImageBitmap(null);
					itemWeight =3;
				} else {
					holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openCatalog(item);
						}
					});
				    holder.logoImageView.setImageBitmap(null);	
				    if(activity.getShopResponse().getInfo().getParams().getDisplay_photo_of_category()==1)
					{
				    	if(item.getPhotos().length>0)
				    	{
				    		FlipcatModel.getInstance().displayImage(item.getPhotos()[0].getThumbnail_url(),holder.logoImageView);
				    	}
					    else
				    	{
						    holder.logoImageView.setImageResource(R.color.transparent);
				    	}
					}
					else
					{
						holder.logoImageView.setVisibility(ImageView.GONE);
						
					}
				    holder.titleTextView.setText(item.getName());
				}
				// A width of 0 plus a weight makes the row split its width among tiles by weight
				// rather than by content.
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						childItemWidth, childItemHeight);
				params.weight = itemWeight;
				ll.addView(child, params);					
			}
			
		}

		
		return convertView;
	}

	
	/**
	 * Returns true for every index when items is null, and for index 0 when it is empty. Otherwise
	 * it returns true only for indices inside the array.
	 */
	public boolean isRowItem(int position) {
		if (this.items == null) {
			return true;
		} else if (this.items.length == 0 && position == 0) {
			return true;
		} else if (position >= 0 && position < items.length) {
			return true;
		} else {
			return false;
		}
	}

	public Object getItem(int position) {
		if (this.items != null && this.items.length != 0
				&& position < this.items.length) {
			return this.items[position];
		} else {
			return null;
		}
	}

	/**
	 * Ids are positions, or -1 when there are no items.
	 */
	public long getItemId(int position) {
		if (this.items != null && this.items.length != 0) {
			return position;
		} else {
			return -1;
		}
	}
	
	public abstract void openCatalog(ShopResponse.Item item);
	
	private class FlipcatHolder {
		public LinearLayout itemLinearLayout;
		public TextView titleTextView;
		public ImageView logoImageView;
	}
	
}
