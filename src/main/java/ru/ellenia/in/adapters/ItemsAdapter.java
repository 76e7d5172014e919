/*
 * List adapter for a catalog's product rows that loads more products as the user scrolls; the
 * activity, fragment, inflater, layout, color and item access are inherited from ItemsBaseAdapter.
 * While the server total exceeds the loaded rows, one extra disabled row shows a spinner. Binding
 * that row requests the next page through the items fragment, as a search or as a catalog query
 * depending on whether the activity has a catalog id. Each product row shows name, price and
 * picture, plus a basket button that checks availability and loyalty-point limits before adding to
 * the activity's basket.
 */
package ru.ellenia.in.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.other.BasketData.GoodItem;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;

/**
 * Адаптер списка товаров каталога (по строке на товар). Последняя строка - ожидание следующей страницы.
 */
public class ItemsAdapter extends ItemsBaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_WAIT = 1;

	/**
	 * Offset already requested, or -1 for none; it keeps a rebind of the wait row from sending the
	 * same page request again.
	 */
	private int requestedOffset = -1;
	private Preferences pref;

	public ItemsAdapter(MainActivity activity, int layoutItem, Item[] items) {
		super(activity, layoutItem, items);
		pref = new Preferences(activity, null);
	}

	/**
	 * Общее число товаров на сервере (для склеенных товаров - total_merge)
	 */
	private int getTotal() {
		// Without a loaded response the loaded count is returned, so no wait row appears. If any
		// loaded product is merged, the merged total replaces the plain total.
		if (activity.getItemsResponse() == null || activity.getItemsResponse().getItems() == null) {
			return getRealCount();
		}
		for (Item item : activity.getItemsResponse().getItems()) {
			if (item.isMerge()) {
				return activity.getItemsResponse().getTotal_merge();
			}
		}
		return activity.getItemsResponse().getTotal();
	}

	@Override
	public int getCount() {
		int count = getRealCount();
		// For example, total 42 with 20 rows loaded gives 21 rows, the last being the wait row.
		return getTotal() > count ? count + 1 : count;
	}

	@Override
	public long getItemId(int position) {
		// A null item gets -1, and a product id that is not a number falls back to the position.
		Item item = getItem(position);
		if (item == null) {
			return -1;
		}
		try {
			return Long.parseLong(item.getId());
		} catch (NumberFormatException e) {
			return position;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycling from handing a spinner to a product row or a product row
		// to the wait position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < getRealCount() ? TYPE_ITEM : TYPE_WAIT;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < getRealCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_WAIT) {
			if (convertView == null) {
				ProgressBar progressBar = new ProgressBar(activity);
				progressBar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				convertView = progressBar;
			}
			// Binding the wait row is what triggers loading; its position equals the loaded count,
			// which is also the next offset.
			loadNextPage(position);
			return convertView;
		}

		ItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new ItemHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.iv_good = (FlipcatImageView) convertView.findViewById(R.id.iv_good);
			holder.toBasketImageView = (ImageView) convertView.findViewById(R.id.toBasketImageView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.setData(getItem(position));
		return convertView;
	}

	/**
	 * Запрос следующей страницы товаров, начиная с offset (один раз на каждый offset)
	 */
	private void loadNextPage(int offset) {
		// Nothing is done without a fragment, or when this offset was already requested.
		if (itemsFragment == null || requestedOffset == offset) {
			return;
		}
		requestedOffset = offset;
		// Stored before either request, because the catalog query below reads it back through
		// getOffset.
		itemsFragment.setOffset(String.valueOf(offset));

		// Sort codes: 0 is name ascending, 1 price ascending, 2 name descending, and 3 or any
		// other code price descending, except 10, which sends no key and no order.
		int sort = activity.getPreferences().getSort();
		String key = (sort == 0 || sort == 2) ? "name" : "price";
		String order = (sort == 0 || sort == 1) ? "asc" : "desc";
		if (sort == 10) {
			key = null;
			order = null;
		}
		// A null or empty catalog id means the list came from a search, so the search term is
		// repeated. Otherwise the catalog query is repeated with a page size of 10 and the
		// activity's price and parameter filters.
		if (activity.getItemId() == null || activity.getItemId().equalsIgnoreCase("")) {
			itemsFragment.startSearchItemsTask(itemsFragment.getTerm(), key, order, false);
		} else {
			itemsFragment.startItemsTask(activity.getItemId(), itemsFragment.getOffset(), String.valueOf(10), key, order, false,
					activity.getFilterPriceStart(), activity.getFilterPriceEnd(), activity.getParamFilters());
		}
	}

	/**
	 * Добавить товар в корзину (или увеличить его количество)
	 */
	private void addToBasket(Item item) {
		// A product with allow_order 0 cannot be ordered; a notice that closes on an outside touch
		// is shown and the basket is untouched.
		if (item.getAllow_order() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.item_dont_available);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			return;
		}

		// Loyalty products cost points, so the user must be registered, and the basket's points
		// plus this price may not exceed the shop's limit. All three values are parsed as
		// integers, so 80 in the basket plus 30 against a limit of 100 is refused.
		if (item.getIs_loyalty_product() == 1) {
			if (!pref.getRegUser()) {
				showWarning(activity.getString(R.string.error_login_points));
				return;
			}
			String limit = activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ();
			if (Integer.parseInt(activity.getBasketData().getTotalPoints()) + Integer.parseInt(item.getPrice()) > Integer.parseInt(limit)) {
				showWarning(activity.getString(R.string.error_limit_points) + " " + limit + " " + activity.getString(R.string.points_full));
				return;
			}
		}

		// A product whose id is already in the basket has its count raised by one instead of
		// getting a second entry. Either way the basket is then saved and the action bar counter
		// refreshed.
		if (activity.getBasketData().exists(item.getId())) {
			GoodItem exist = activity.getBasketData().getGoodItemById(item.getId());
			exist.setCount(exist.getCount() + 1);
		} else {
			GoodItem goodItem = activity.getBasketData().new GoodItem(item.getId(), item, 1);
			activity.getBasketData().getGoodItems().add(goodItem);
		}
		activity.saveBasketToPreferences();
		activity.updateActionBarCounter();
	}

	private void showWarning(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.Warn);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	class ItemHolder {
		public FlipcatImageView iv_good;
		public TextView tv_title;
		public TextView tv_price;
		public ImageView toBasketImageView;

		public void setData(final Item item) {
			tv_title.setText(item.getName());

			tv_price.setVisibility(View.VISIBLE);
			// A shop that hides prices shows "by request", a loyalty product shows its price in
			// points, and any other product shows its discount price when present, else its
			// regular price.
			if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
				tv_price.setText(activity.getString(R.string.by_request));
			} else if (item.getIs_loyalty_product() == 1) {
				tv_price.setText(item.getPrice() + " " + activity.getString(R.string.points));
			} else {
				tv_price.setText(item.getDiscount_price() == null ? activity.getPriceString(item.getPrice())
						: activity.getPriceString(item.getDiscount_price()));
			}
			tv_price.setTextColor(selectColor);

			// Cleared first so a recycled row with no photo shows no old picture; only the first
			// photo's small url is loaded.
			iv_good.setImageBitmap(null);
			if (item.getPhotos() != null && item.getPhotos().length > 0 && item.getPhotos()[0].getSmall_url() != null) {
				FlipcatModel.getInstance().displayImage(item.getPhotos()[0].getSmall_url(), iv_good);
			}

			// The basket icon is tinted with the selected color using multiply blending.
			Drawable btImg = DrawableUtils.getFilteredDrawable(R.drawable.item_add_to_basket, selectColor, PorterDuff.Mode.MULTIPLY, activity);
			toBasketImageView.setImageDrawable(btImg);
			toBasketImageView.setVisibility(View.VISIBLE);
			// Reset on each bind so the click adds the product now shown in this row.
			toBasketImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToBasket(item);
				}
			});

			// Outside base mode the basket button is hidden, and a null, empty or "0" price is
			// hidden too. In base mode a merged product loses the button unless the shop allows
			// merged products to be paid.
			if (!activity.getShopResponse().isBaseMode()) {
				toBasketImageView.setVisibility(View.GONE);
				if (item.getPrice() == null || item.getPrice().isEmpty() || "0".equals(item.getPrice())) {
					tv_price.setVisibility(View.GONE);
				}
			} else if (item.isMerge() && !activity.getShopResponse().isMergePayable()) {
				toBasketImageView.setVisibility(View.GONE);
			}
		}
	}
}
