/*
 * Binds an array of shop items to list rows for a MainActivity host: each row shows the item name,
 * a count label, an arrow tinted with the activity's button colour and, optionally, the first
 * photo thumbnail. Row views are recycled through a CatalogHolder stored as the view tag. Display
 * switches are read from the activity's current shop response on every bind, so that response must
 * already be loaded when the list is drawn.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class CatalogAdapter extends BaseAdapter {

	public ShopResponse.Item[] itms;
	private LayoutInflater mInflater;
	private MainActivity activity;
	private Typeface type;
	private int layoutItem;

	public CatalogAdapter(Context context, int layoutItem, final ShopResponse.Item[] source) {
		// The cast means the adapter only works with a MainActivity; any other Context throws
		// ClassCastException here.
		this.activity = (MainActivity) context;
		this.mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.layoutItem = layoutItem;
		itms = source;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CatalogHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new CatalogHolder();
			holder.tv_scope_name = (TextView) convertView.findViewById(R.id.tv_scope_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			
			holder.catalogItemImageView = (ImageView) convertView.findViewById(R.id.catalogItemImageView);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

			convertView.setTag(holder);
		} else {
			holder = (CatalogHolder) convertView.getTag();
		}
		// Positions index itms directly, so itms must keep the length getCount reported while the
		// list is showing.
		final ShopResponse.Item item = itms[position];
		holder.tv_scope_name.setText(item.getName());

		if(activity.getShopResponse().getInfo().getParams().getDisplay_count_in_category()==1)
		{
			holder.tv_count.setText("(" + item.getCount() + ")");
			holder.tv_count.setVisibility(View.GONE);
		}
		else
		{
			holder.tv_count.setVisibility(View.GONE);	
			holder.tv_count.setText("(" + item.getCount() + ")");
		}
		
		// The arrow drawable is rebuilt and tinted on every bind, so a change in the activity's
		// button colour shows up as rows are redrawn.
		Drawable drawable = DrawableUtils.getFilteredDrawable(
				R.drawable.info_arrow_white, 
				activity.getButtonColor(), 
				PorterDuff.Mode.MULTIPLY,
				activity);
		
		holder.iv_arrow.setImageDrawable(drawable);
		
		
		if(activity.getShopResponse().getInfo().getParams().getDisplay_photo_of_category()==1)
		{
			// With photos enabled, the first photo's thumbnail is loaded. An item with an empty
			// photo array gets its image hidden and cleared to transparent, so a recycled row does
			// not keep another item's picture.
			if(item.getPhotos().length>0)
			{
				holder.catalogItemImageView.setVisibility(ImageView.VISIBLE);
				activity.getImageLoader().displayImage(item.getPhotos()[0].getThumbnail_url(),holder.catalogItemImageView);
			}
			else
			{
				holder.catalogItemImageView.setVisibility(ImageView.GONE);
				holder.catalogItemImageView.setImageResource(R.color.transparent);
			}
		}
		else
		{
			holder.catalogItemImageView.setVisibility(ImageView.GONE);
		}

		return convertView;
	}

	public int getCount() {
		return itms.length;
	}

	public Object getItem(int position) {
		return itms[position];
	}

	public long getItemId(int position) {
		// Ids are held as strings; a non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(itms[position].getId());
	}

	class CatalogHolder {
		public TextView tv_scope_name;
		public TextView tv_count;
		public ImageView catalogItemImageView;
		public ImageView iv_arrow;
		
	}
}
