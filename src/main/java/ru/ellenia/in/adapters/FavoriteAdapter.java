package ru.ellenia.in.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.ellenia.in.db.FavoriteItem;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.FavoritesFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;

/**
 * Adapter for the favorites list. Each row shows title, price and image, and has a button that
 * adds the item to the basket.
 */
public class FavoriteAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Typeface type;
	private MainActivity activity;
	
	private int layoutItem;
	
	public List<FavoriteItem> itms;
	private final FavoritesFragment favoritesFragment;
	private final int selectColor;
	
	/**
	 * The context must be a MainActivity, or the cast below throws ClassCastException.
	 */
	public FavoriteAdapter(Context context, int layoutItem, List<FavoriteItem> items, FavoritesFragment favoritesFragment) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
		activity = (MainActivity)(context); 
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.layoutItem = layoutItem;
		// The list is kept by reference, not copied, so changes to it show after
		// notifyDataSetChanged.
		this.itms = items;
		this.favoritesFragment = favoritesFragment;
		// The colour is read once here, so a later change takes effect only in a new adapter.
		selectColor = activity.getShopButtonColor();
    }

    /**
     * The number of rows is the number of favorite items.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return itms.size();
    }

    /**
     * Returns the favorite item at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return itms.get(position);
		}

    /**
     * Uses the favorite item's id as the row id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // This id also names the item's cached file and is passed to openBuyFragment.
        return itms.get(position).getId();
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
        FavoriteHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
        	convertView = mInflater.inflate(layoutItem, null);
            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            holder = new FavoriteHolder();
            
            holder.fl_item = (FrameLayout) convertView.findViewById(R.id.fl_item);
            
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            
            holder.iv_good = (FlipcatImageView) convertView.findViewById(R.id.iv_good);
            holder.toBasketImageView = (ImageView) convertView.findViewById(R.id.toBasketImageView);
            
            convertView.setTag(holder);
            
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (FavoriteHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        final FavoriteItem item = itms.get(position);
        
        // Listeners are set on every bind because rows are recycled; an old listener would act on
        // the previous position.
        holder.fl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				favoritesFragment.openBuyFragment(position, getItemId(position));
			}
		});
        
        holder.tv_title.setText(item.getTitle());
        holder.tv_price.setText(activity.getPriceString(item.getPrice()));
        
        activity.getImageLoader().displayImage(item.getUrl(), holder.iv_good);
        holder.tv_price.setTextColor(selectColor);
        
        Drawable btImg = DrawableUtils.getFilteredDrawable(R.drawable.item_add_to_basket, selectColor, PorterDuff.Mode.MULTIPLY, activity);
        holder.toBasketImageView.setImageDrawable(btImg);
        holder.toBasketImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, shop 5 and item 42 give "item_5_42.json".
				String filename = "item_" + activity.getShopId() + "_" + getItemId(position) + ".json"; // Сериализованный класс item
				ItemsResponse.Item it = favoritesFragment.loadObjectFromFile( filename);		// Загружаем из файла объект Item
				// If the file yields no item, the tap does nothing: no dialog and no basket
				// change.
				if (it != null && it.getAllow_order() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.attention);
					builder.setMessage(R.string.item_dont_available);
					builder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					// Tapping outside the dialog also dismisses it.
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				} else if(it != null) {
					// An item already in the basket gets its count raised by one rather than a
					// second entry. The basket is saved after each change so stored and in-memory
					// data agree.
					if (activity.getBasketData().exists(it.getId()))	{
						BasketData.GoodItem gd = activity.getBasketData().getGoodItemById(it.getId());	// Пытаемся получить найденный во временном хранилище товар
						gd.setCount(gd.getCount()+1);													// Увеличиваем кол-во
						activity.saveBasketToPreferences();
						
					} else {
						BasketData.GoodItem gd = activity.getBasketData().new GoodItem(it.getId(), it, 1);
						activity.getBasketData().getGoodItems().add(gd);
						activity.saveBasketToPreferences();
					}
					// The counter is refreshed in both branches.
					activity.updateActionBarCounter();
				}
			}
		});
        
        // Reset because a recycled row may have had its price hidden by an earlier item.
        holder.tv_price.setVisibility(View.VISIBLE);
        // Outside base mode the basket button is hidden. The price is hidden only when it is null,
        // empty or exactly "0"; "0.00" still shows.
        if (!activity.getShopResponse().isBaseMode()) {
	        holder.toBasketImageView.setVisibility(View.GONE);
	        if (item.getPrice() == null || item.getPrice().isEmpty() || "0".equals(item.getPrice())) {
	        	holder.tv_price.setVisibility(View.GONE);
	        }
        }

        return convertView;
		}
    
      class FavoriteHolder {
	    	public FrameLayout fl_item;
	    	public FlipcatImageView iv_good;
	    	public TextView tv_title;
	    	public TextView tv_price;
	    	public ImageView toBasketImageView;
	    }
}
