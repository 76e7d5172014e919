/*
 * Lays out catalog items as rows of two tiles, each row a horizontal LinearLayout refilled for its
 * position. The constructor reads the activity's items response to pick the item total, using the
 * merged total if any item has the merge flag and the plain total otherwise. getCount turns that
 * total and the loaded array length into a row count, adding one slot for a wait cell while more
 * items remain on the server. getView fills each row through an ItemTileHolder; when a cell's
 * index reaches the loaded length, it shows a wait indicator and asks the items fragment for the
 * next page, with sort settings from the preferences. The holder binds name, price and thumbnail,
 * passes tile taps to the subclass's openItem, and runs the basket button's availability and
 * loyalty checks before adding to the basket.
 */
package ru.ellenia.in.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.other.BasketData.GoodItem;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;

public abstract class Items2TileAdapter extends ItemsBaseAdapter {

	/**
	 * Tiles per row; getCount, getView and isRowItem all use it to map a row position to item
	 * indexes (row p holds indexes 2p and 2p+1).
	 */
	private int numberOfChildrenInRow = 2;
	/**
	 * Item count reported by the server, merged or plain; compared with itms.length to decide
	 * whether another page remains.
	 */
	int total = 0;
	boolean isMerge = false;

    /** Устанавливается адаптеру параметр isMerge, true если в массиве items есть товары с флагом
     * item.isMerge() == true
     */
	public Items2TileAdapter(MainActivity activity, int layoutItem, Item[] items) {
		super(activity, layoutItem, items);
		context = activity;
		pref = new Preferences(activity, null);
		// isMerge turns true on the first item in the response with the merge flag. With no
		// activity or response, isMerge stays false and total stays 0, so getCount then reports 0
		// rows.
		if (activity != null && activity.getItemsResponse() != null)
		for (Item item : activity.getItemsResponse().getItems()) {
			if (item.isMerge()) {
				isMerge = true;
				break;
			}
		}
		if (activity != null && activity.getItemsResponse() != null)
			if (isMerge) {
				this.total = activity.getItemsResponse().getTotal_merge();
			} else {
				this.total = activity.getItemsResponse().getTotal();
			}
	}

	@Override
	public int getCount() {
		int result = 0;
		if (!(itms == null || itms.length == 0)) {
			// Example: total 25, 20 loaded gives addRow 1, number 21 and 10 + 1 = 11 rows, the
			// last holding only the wait cell. With total 20 and 20 loaded, number is 20 and the
			// result is 10 rows.
			int addRow = total > itms.length ? 1 : 0; // add number of row for waiting next page
			int number = addRow == 0 ? total : itms.length + addRow;
			result = number / numberOfChildrenInRow + (number % numberOfChildrenInRow == 0 ? 0 : 1);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions; -1 marks an empty adapter.
		return itms == null || itms.length == 0 ? -1 : position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout ll; 
	    // The row container is stored as the tag of the inflated row, so recycled rows skip the
	    // lookup.
	    if (convertView == null) {
		      convertView = mInflater.inflate(R.layout.catalog_tile_list_row, parent, false);
		      ll = (LinearLayout)convertView.findViewById(R.id.row_item);
		      convertView.setTag(ll);
	    } else {
		      ll = (LinearLayout)convertView.getTag();
	    }
	    // A recycled row may still hold tiles from another position, so it is emptied before
	    // refilling.
	    ll.removeAllViews();
		for (int j = 0; j < numberOfChildrenInRow; j++) {
			// Stops once the index passes the slots isRowItem allows: the loaded items plus at
			// most one wait slot.
			if (!isRowItem(numberOfChildrenInRow * position + j)) {
				break;
			}
			View rowItemView = mInflater.inflate(layoutItem, null);
			ItemTileHolder array = new ItemTileHolder(rowItemView);
			// The index equal to itms.length is the first unloaded item, which becomes the wait
			// cell.
			if (numberOfChildrenInRow * position + j != itms.length) {
				// Indexes at or beyond total add no view.
				if (numberOfChildrenInRow * position + j < total) {
					Item item = getItem(numberOfChildrenInRow * position + j);
					// setData returns 1.5 for a normal tile, so two tiles split the row evenly.
					float weight = array.setData(item);
					LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
					params.weight = weight;
					ll.addView(rowItemView, params);
				}
			} else {
				// the cell right after the loaded items shows a wait indicator and requests the next page
				array.waitMode(true);
				// The offset is the first unloaded index, e.g. row 10, j 0 gives "20".
				itemsFragment.setOffset(numberOfChildrenInRow * position + j + "");
				String key = "name";
				String order = "asc"; // Default 'asc'
				// Sort code mapping: 0 gives name asc, 1 price asc, 2 name desc, any other code
				// price desc; 10 then clears both so no sort is sent. Example: code 3 is neither 0
				// nor 2, so price, and neither 0 nor 1, so desc.
				if (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 2) {
					key = "name";
				} else {
					key = "price";
				}
				if (activity.getPreferences().getSort() == 0 || activity.getPreferences().getSort() == 1) {
					order = "asc";
				} else {
					order = "desc";
				}
				if (activity.getPreferences().getSort() == 10) {
					key = null;
				}
				if (activity.getPreferences().getSort() == 10) {
					order = null;
				}
				// An empty item id means a search listing, reloaded with the fragment's term;
				// otherwise the category is paged in tens from the offset, with price range and
				// parameter filters.
				if (activity.getItemId().equalsIgnoreCase("")) {
					itemsFragment.startSearchItemsTask(itemsFragment.getTerm(), key, order, false);
				} else {
					itemsFragment.startItemsTask(activity.getItemId(), itemsFragment.getOffset(), String.valueOf(10), key, order, false, activity.getFilterPriceStart(),
							activity.getFilterPriceEnd(), activity.getParamFilters());
				}
				// Weight 3 when the wait cell opens a row (j 0), 1.5 when it follows a tile (j 1).
				float weight = 3f - 1.5f * j;
				LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
				params.weight = weight;
				ll.addView(rowItemView, params);
				// Nothing is placed after the wait cell in its row.
				break;
			}
		}
	    return convertView;
	}

	/**
	 * Tells whether an index has a cell: valid indexes run from 0 to itms.length, plus one extra
	 * wait slot when both the chosen total and the plain total exceed the loaded count. Example:
	 * 20 loaded, totals 25 accept 0..20.
	 */
	public boolean isRowItem(int number) {
		// Since && binds tighter than ||, a null array accepts any number and an empty one accepts
		// only 0.
		if (itms == null || itms.length == 0 && number == 0) {
			return true;
		}
		int numberOfRowItems;
		int n = 0;
		if (activity != null && activity.getItemsResponse() != null) {
			if (total > itms.length && activity.getItemsResponse().getTotal() > itms.length) {
				n = 1;
			}
		}
		numberOfRowItems = n + itms.length;
		if (number < 0 || number >= numberOfRowItems) {
			return false;
		}

		return true;
	}

	/**
	 * Subclasses decide what a tile tap does; i is the item's index in itms.
	 */
	public abstract void openItem(int i, Item item);

    private Context context;
    /**
     * Static, so all adapters share it and each constructor replaces it.
     */
    private static Preferences pref;

	/**
	 * Holds the views of one tile; getView builds a new one for every cell rather than reusing it.
	 */
	private class ItemTileHolder {
		public RelativeLayout ll_item;
		public TextView tv_title;
		public TextView tv_price;
		public TextView tv_desc;
		public FlipcatImageView iv_good;
		public FlipcatImageView iv_wait_2;
		public FrameLayout fl_item;
		public ImageView toBasketImageView;
		public RelativeLayout toBasketButton;
		public ImageView buttonBG;

		public ItemTileHolder(View rowView) {
			this.ll_item = (RelativeLayout)rowView.findViewById(R.id.itemLinearLayout);
			this.tv_title = (TextView)rowView.findViewById(R.id.tv_title);
			this.tv_price = (TextView)rowView.findViewById(R.id.tv_price);
			this.iv_good = (FlipcatImageView)rowView.findViewById(R.id.iv_good);
			this.iv_wait_2 = (FlipcatImageView)rowView.findViewById(R.id.iv_wait_2);
			this.fl_item = (FrameLayout)rowView.findViewById(R.id.fl_item);
			this.toBasketImageView = (ImageView)rowView.findViewById(R.id.imageView);
			this.toBasketButton = (RelativeLayout)rowView.findViewById(R.id.toBasketButton);
			this.buttonBG = (ImageView)rowView.findViewById(R.id.buttonBG);
		}

		public float setData(final Item item) {
			waitMode(false);
			// A merged item hides its basket button when the shop does not allow paying for merged
			// items.
			if (item.isMerge()) {
				if (!activity.getShopResponse().isMergePayable()) {
					toBasketButton.setVisibility(View.GONE);
				}
			}
			float weight = 1.5f;
			// A null item hides the tile and claims weight 2, the full row.
			if (item == null) {
				ll_item.setVisibility(LinearLayout.GONE);
				iv_good.setImageBitmap(null);
				weight = numberOfChildrenInRow;
			} else {
				ll_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is found by matching ids in the current array; the first
						// match opens, and no match does nothing.
						for (int i = 0; i < itms.length; i++) {
							if (!itms[i].getId().equals(item.getId()))
								continue;
							openItem(i, item);
							break;
						}
					}
				});
                // Basket icon and button background are tinted with selectColor by multiply;
                // pressing swaps in the white cart.
                StateListDrawable itemAddToBasketTile = (StateListDrawable) DrawableUtils.getFilteredDrawable(
                        R.drawable.item_add_to_basket_tile, selectColor, PorterDuff.Mode.MULTIPLY, activity);
                itemAddToBasketTile.addState(new int[]{android.R.attr.state_pressed}
                        ,activity.getResources().getDrawable(R.drawable.cart_white));
                toBasketImageView.setImageDrawable(itemAddToBasketTile);
                Drawable bg = DrawableUtils.getFilteredDrawable(R.drawable.item_2tile_button, selectColor, PorterDuff.Mode.MULTIPLY, activity);
                buttonBG.setImageDrawable(bg);
				tv_title.setText(item.getName());
				tv_title.setGravity(Gravity.CENTER);
				tv_price.setVisibility(View.VISIBLE);
				// Outside base mode the basket icon is hidden, and the price too when it is null,
				// empty or "0".
				if (!activity.getShopResponse().isBaseMode()) {
					toBasketImageView.setVisibility(View.GONE);
					if ((item.getPrice() == null) || (item.getPrice().isEmpty())
							|| ("0".equals(item.getPrice()))) {
						tv_price.setVisibility(LinearLayout.GONE);
					}
				}
				// Price text priority: "by request" when the shop hides prices, else a points
				// label for loyalty items, else the discount price if set, else the regular price.
				if (activity.getShopResponse().getInfo().getParams().getDo_not_display_prices() == 1) {
					tv_price.setText(activity.getString(R.string.by_request));
				} else {
					if (item.getIs_loyalty_product() == 1) {
						tv_price.setText(item.getPrice() + " " + activity.getString(R.string.points));
					} else {
						tv_price.setText(item.getDiscount_price() == null ? activity.getPriceString(item.getPrice()) : activity
								.getPriceString(item.getDiscount_price()));
					}
				}
				setFlipcatTextStyle(tv_price);
				// Loads the first photo's small image; with no photos the image is cleared to
				// transparent.
				if (item.getPhotos() != null && item.getPhotos().length > 0) {
					String thumbnailUrl = item.getPhotos()[0].getSmall_url();
					if (thumbnailUrl != null) {
						FlipcatModel.getInstance().displayImage(thumbnailUrl, this.iv_good);
					}
				} else {
					this.iv_good.setImageResource(android.R.color.transparent);
				}
				toBasketButton.setOnClickListener(new OnClickListener() {
					// to basket button clicked
					@Override
					public void onClick(View v) {
						
						// Checks run in order: not orderable, then a loyalty item for an
						// unregistered user, then the points limit; each shows a dialog and stops.
						if (item.getAllow_order() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(R.string.attention);
							builder.setMessage(R.string.item_dont_available);
							builder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.setCanceledOnTouchOutside(true);
							alert.show();
							return;
						}

						if (item.getIs_loyalty_product() == 1 && pref.getRegUser() == false) {
							show_RepeatDialog();
							return;
						}

						// Points are parsed as integers, e.g. 80 in the basket plus 30 for the
						// item is 110, over a limit of 100, so the limit dialog appears.
						if (item.getIs_loyalty_product() == 1 &&
								Integer.parseInt(activity.getBasketData().getTotalPoints()) + Integer.parseInt(item.getPrice()) >
										Integer.parseInt(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ())) {
							show_LimitPointsDialog(activity.getShopResponse().getLoyalty().getLoyalty_max_items_summ());
							return;
						}


						// An existing basket entry gets its count raised by one; otherwise a new
						// entry with count 1 is appended. Either way the basket is saved to
						// preferences.
						if (activity.getBasketData().exists(item.getId())) {
							GoodItem exist = activity.getBasketData().getGoodItemById(item.getId());
							int price = parsePrice(exist.getItem().getPrice());
							String v_name = activity.getShopResponse().getInfo().getCompany_name() + "|" + activity.getItemsResponse().getTitle() + "|"
									+ exist.getItem().getName();
							v_name.replace('"', '\'');
							exist.setCount(exist.getCount() + 1);
							
							activity.saveBasketToPreferences();
							
						} else {
							GoodItem ig = activity.getBasketData().new GoodItem(item.getId(), item, 1);
							int price = parsePrice(ig.getItem().getPrice());
							String v_name = activity.getShopResponse().getInfo().getCompany_name() + "|" + activity.getItemsResponse().getTitle() + "|"
									+ ig.getItem().getName();
							v_name.replace('"', '\'');
							activity.getBasketData().getGoodItems().add(ig);
							
							activity.saveBasketToPreferences();
							
						}

						// Briefly shows the action bar's blink icon with a fade, hides it when the
						// animation ends, then refreshes the basket counter.
						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade);
						final ImageView iv_blink = (ImageView)activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_blink);
						iv_blink.startAnimation(anim);
						iv_blink.setVisibility(View.VISIBLE);
						anim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								iv_blink.setVisibility(View.GONE);
								
							}
						});
						activity.updateActionBarCounter();
					}
				});
			}
			return weight;
		}

		/**
		 * @param isWait
		 *            true - bar, false - item
		 */
		private void waitMode(boolean isWait) {
			// Shows either the tile content or the animated wait image, never both.
			this.ll_item.setVisibility(isWait ? ImageView.GONE : ImageView.VISIBLE);
			this.iv_wait_2.setVisibility(isWait ? ImageView.VISIBLE : ImageView.GONE);
			if (isWait) {
				this.iv_wait_2.startWaitAnimation(true);
			} else {
				this.iv_wait_2.stopWaitAnimation();
			}
			
		}
	}
	
	/**
	 * Builds a cart icon: white when pressed, tinted otherwise. The empty state set is added last
	 * because StateListDrawable uses the first matching state.
	 */
	private StateListDrawable getBasketImage() {
		StateListDrawable result = new StateListDrawable();
		Drawable normal = activity.getResources().getDrawable(R.drawable.cart);
		normal.setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.MULTIPLY));
		result.addState(new int[] {android.R.attr.state_pressed}, activity.getResources().getDrawable(R.drawable.cart_white));
		result.addState(new int[0], normal);
		return result;
		
	}
	
	/**
	 * Truncates toward zero, e.g. "199.99" gives 199; null or non-numeric text gives 0.
	 */
	public static int parsePrice(String value) {
		try {
			return (int)Double.parseDouble(value);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/**
	 * White while pressed, selectColor otherwise; pressed comes first because ColorStateList takes
	 * the first matching state set.
	 */
	private void setFlipcatTextStyle(TextView target) { // selectcolor textcolor
		int[][] states = new int[][] {new int[] {android.R.attr.state_pressed}, // pressed
				new int[] {} // default
		};

		int[] colors = new int[] {Color.WHITE, selectColor};
		ColorStateList csl = new ColorStateList(states, colors);
		target.setTextColor(csl);
	}

	public final void show_LimitPointsDialog(String item_limit) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Warn);
		// The message puts the allowed points limit between two text resources.
		builder.setMessage(context.getString(R.string.error_limit_points) + " " + item_limit + " " + context.getString(R.string.points_full))
				.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shown when an unregistered user taps the basket button on a loyalty item.
	 */
	public final void show_RepeatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Warn);
		builder.setMessage(R.string.error_login_points).setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
