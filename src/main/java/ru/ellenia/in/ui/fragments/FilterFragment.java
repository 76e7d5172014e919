/*
 * Shows the filter screen of a catalog: the chosen sort order, the price range, one row per
 * parameter filter and a reset button. onCreate reads the filter id from the activity's
 * preferences. onStart asks the activity to start the filters task for catalogId, so setCatalogId
 * has to come before onStart. updateViews draws everything from state kept in the activity, its
 * preferences, the shop response and the filter response, and does nothing while the view is
 * missing or hidden. Tapping sort, price or a parameter row opens the matching activity screen,
 * while reset clears the filter through the activity and redraws.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ellenia.in.net.filters.FiltersResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.FlipcatStateListDrawable;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class FilterFragment extends BaseFragment implements View.OnClickListener {

	private TextView filtersTextView;
	private LinearLayout sortLinearLayout;
	private TextView sortSelectedTextView;
	private LinearLayout priceLinearLayout;
	private TextView priceSelectedTextView;
	private TextView itemSelectedTextView;
	private LinearLayout itemsLinearLayout;

	private LinearLayout itemLinearLayout;
	private TextView itemNameTextView;

	private TextView setDefaultTextView;

	private String filterId;
	private String catalogId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both lookups are null-checked, so filterId stays null when the activity or its
		// preferences are absent.
		activity = (MainActivity) getSherlockActivity();
		if (activity != null && activity.getPreferences() != null)
		    filterId = activity.getPreferences().getFilterId();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter, null);

		filtersTextView = (TextView) v.findViewById(R.id.tv_filters);
		sortLinearLayout = (LinearLayout) v.findViewById(R.id.sortLinearLayout);
		sortSelectedTextView = (TextView) v.findViewById(R.id.sortSelectedTextView);
		priceLinearLayout = (LinearLayout) v.findViewById(R.id.priceLinearLayout);
		priceSelectedTextView = (TextView) v.findViewById(R.id.priceSelectedTextView);
		itemSelectedTextView = (TextView) v.findViewById(R.id.itemSelectedTextView);
		itemsLinearLayout = (LinearLayout) v.findViewById(R.id.itemsLinearLayout);

		setDefaultTextView = (TextView) v.findViewById(R.id.setDefaultTextView);

		sortLinearLayout.setOnClickListener(this);
		priceLinearLayout.setOnClickListener(this);
		setDefaultTextView.setOnClickListener(this);

		setOnClickListener(v);

		return v;
	}

	private void setOnClickListener(View v) {
	}

	@Override
	public void onStart() {
		super.onStart();

		activity.setSelectedTab(MainActivity.TAB_HOME);

		activity.startFiltersTask(this, this.catalogId);

		activity.updateActionBar(true, false, false, false,
				false, false, false, false);
	}

	public void updateViews() {
		if (getView() != null && isVisible()==true) {

			// The shop button colour both tints the reset button and colours the price text below.
			int backgroundColor = activity.getShopButtonColor();

			LayerDrawable toBasketBackgroundNotPressed = (LayerDrawable) getResources().getDrawable(
					R.drawable.to_basket_background_not_pressed);
			LayerDrawable toBasketBackgroundPressed = (LayerDrawable) getResources().getDrawable(
					R.drawable.to_basket_background_pressed);

			FlipcatStateListDrawable stateListDrawable = new FlipcatStateListDrawable(backgroundColor);
			// The pressed state is added first because a state list uses the first entry that
			// matches, and the empty state set matches every state. In the other order the pressed
			// look would never show.
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, toBasketBackgroundPressed);
			stateListDrawable.addState(new int[] {}, toBasketBackgroundNotPressed);
			stateListDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);

			setDefaultTextView.setBackgroundDrawable(stateListDrawable);

			/* падинги такие же, как у кнопок */
			int paddingVertical = (int) (activity.getResources().getDimension(R.dimen.dp5));
			setDefaultTextView.setPadding(0, paddingVertical, 0, paddingVertical);

			/* сортировка */
			String sortString = ".";
			// Sort codes 0 to 3 and 10 each map to a label. Any other code leaves the text as ".".
			switch (activity.getPreferences().getSort()) {
				case 0:
					sortString = activity.getString(R.string.sort_by_title);
					break;
				case 1:
					sortString = activity.getString(R.string.sort_by_price);
					break;
				case 2:
					sortString = activity.getString(R.string.sort_by_title_2);
					break;
				case 3:
					sortString = activity.getString(R.string.sort_by_price_2);
					break;
				case 10:
					sortString = activity.getString(R.string.sort_by_default);
					break;
			}

			sortSelectedTextView.setText(sortString);

			/* фильтры */
			ShopResponse.ShopInfo.Filter[] filters = activity.getShopResponse().getInfo().getFilters();

			// With no shop filters, or a null array, the filters label is hidden.
			if (filters != null && filters.length > 0) {
				if (activity.getShopResponse().getInfo().getFilterById(filterId) != null) {
				}
			}
			else {
				filtersTextView.setVisibility(View.GONE);
			}

			/* кнопка Фильтры */
			Drawable drawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white,
					activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);

			int paddingLeft = filtersTextView.getPaddingLeft();
			int paddingRight = filtersTextView.getPaddingRight();
			int paddingTop = filtersTextView.getPaddingTop();
			int paddingBottom = filtersTextView.getPaddingBottom();

			filtersTextView.setBackgroundDrawable(drawable);
			filtersTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			/* фильтр по цене */
			FiltersResponse filterResponse = activity.getFilterResponse();
			if (filterResponse != null) {
				if (filterResponse.getPrice_filter() != null) {
					float start, end;

					// A bound chosen in the activity overrides the response's bound, each side on
					// its own. For example, a response range of 100 to 5000 with a chosen start of
					// 500 and no chosen end shows 500-5000.
					if (activity.getFilterPriceStart() == null) {
						start = filterResponse.getPrice_filter().getStart();
					}
					else {
						start = activity.getFilterPriceStart();
					}

					if (activity.getFilterPriceEnd() == null) {
						end = filterResponse.getPrice_filter().getEnd();
					}
					else {
						end = activity.getFilterPriceEnd().floatValue();
					}

					updatePriceTextView(start, end);

					// выделяем цену цветом
					priceSelectedTextView.setTextColor(backgroundColor);
				}
				else {
					// Without a price filter in the response, or with no response at all, the
					// price row is hidden.
					priceLinearLayout.setVisibility(View.GONE);
				}
			}
			else {
				priceLinearLayout.setVisibility(View.GONE);
			}

			/* дополнительные фильтры */
			updateItemsLayout();
		}
	}

	/**
	 * The text is start, a dash, end, then the activity's currency string, with both numbers
	 * formatted by FlipcatUtils.
	 */
	public void updatePriceTextView(float start, float end) {
		priceSelectedTextView.setText(FlipcatUtils.fmtDoubleNumber(start) + "-" + FlipcatUtils.fmtDoubleNumber(end)
				+ activity._getCurrentCurrency());
	}

	public void updateItemsLayout() {
		// Builds the activity's parameter filter map from the response on first use, so
		// getParamsString below has data to read.
		if (activity.getParamFilters() == null) {
			activity.resetParamFilters(activity.getFilterResponse());
		}

		FiltersResponse filterResponse = activity.getFilterResponse();
		if (filterResponse != null && filterResponse.getParam_filters() != null) {
			itemsLinearLayout.setVisibility(View.VISIBLE);

			// Old rows are removed before rebuilding, so each call shows exactly one row per
			// parameter filter.
			itemsLinearLayout.removeAllViews();

			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int dipPadding = (int) (activity.getResources().getDimension(R.dimen.dip5));

			for (int i = 0; i < filterResponse.getParam_filters().length; i++) {
				FiltersResponse.ParamFilter paramFilter = filterResponse.getParam_filters()[i];

				View v = layoutInflater.inflate(R.layout.item_filter, null);

				// These fields are reused for every row, so after the loop they point at the last
				// row's views, not the ones found in onCreateView.
				itemNameTextView = (TextView) v.findViewById(R.id.itemNameTextView);
				itemSelectedTextView = (TextView) v.findViewById(R.id.itemSelectedTextView);

				itemNameTextView.setText(paramFilter.getTitle());
				itemSelectedTextView.setText(activity.getParamsString("" + paramFilter.getId()));

				// Copied into a final local so the click listener captures this row's index. It is
				// passed to showFilterCustomFragment as the position of the tapped parameter
				// filter in param_filters.
				final int index = i;
				v.findViewById(R.id.itemLinearLayout).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.showFilterCustomFragment(index);
					}
				});

				itemsLinearLayout.addView(v);
			}
		} else {
			itemsLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sortLinearLayout:
				activity.showFilterSortFragment();
				break;

			case R.id.priceLinearLayout:
				activity.showFilterPriceFragment();
				break;

			case R.id.setDefaultTextView:
				// Reset is followed by updateViews so the labels show the reset values at once.
				activity.resetFilter();
				updateViews();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bottom bar is updated on every resume, with the filter tab's id.
		activity.updateBottomBar(this, this.getView(), R.id.ll_filter);		
	}
	
	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}
	
	public void setCatalogId(String catalog) {
		this.catalogId = catalog;
	}
	
	public String getCatalogId() {
		return catalogId;
	}

}
