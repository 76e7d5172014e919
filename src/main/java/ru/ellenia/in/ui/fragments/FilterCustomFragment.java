/*
 * Lists the values of one parameter filter as tappable rows with a check mark, and writes the
 * marks back into the activity's parameter filter map. setParamNumber picks which entry of the
 * activity's FiltersResponse param_filters is shown, and it has to be called before onStart, which
 * runs updateViews. updateViews draws the title and one row per value, marking a row when the map
 * stored under the filter id holds true for that value's text. A tap flips the row's mark, and
 * updateFilterParams then copies every row's mark into the same map, so after each tap the map
 * matches the screen.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import ru.ellenia.in.net.filters.FiltersResponse;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.FilterParam;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class FilterCustomFragment extends BaseFragment {
	
	private TextView titleFilterCustomTextView;
	private LinearLayout customItemsLinearLayout;

	/**
	 * Index into the response's param_filters array. It must be within that array's bounds when
	 * updateViews runs.
	 */
	private int paramNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.filter_custom, null);
		if (v != null) {
			titleFilterCustomTextView = (TextView) v.findViewById(R.id.titleFilterCustomTextView);
			customItemsLinearLayout = (LinearLayout) v.findViewById(R.id.customItemsLinearLayout);

		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		activity.setSelectedTab(MainActivity.TAB_HOME);
		activity.updateActionBar(true, false, false, false,
				false, false, false, false);

		updateViews();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void updateViews() {
		FiltersResponse filtersResponse = activity.getFilterResponse();
		FiltersResponse.ParamFilter paramFilter = filtersResponse.getParam_filters()[paramNumber];

		titleFilterCustomTextView.setText(paramFilter.getTitle());

		/* кнопки */
		Drawable drawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(),
				PorterDuff.Mode.MULTIPLY, activity);

		// Padding is saved before the background change and set again after it, because a new
		// background can replace the view's padding with the drawable's own.
		int paddingLeft = titleFilterCustomTextView.getPaddingLeft();
		int paddingRight = titleFilterCustomTextView.getPaddingRight();
		int paddingTop = titleFilterCustomTextView.getPaddingTop();
		int paddingBottom = titleFilterCustomTextView.getPaddingBottom();

		titleFilterCustomTextView.setBackgroundDrawable(drawable);
		titleFilterCustomTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		/* дополнительные кнопки */
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Clears the rows from an earlier call, so repeated onStart calls do not stack duplicate
		// rows.
		customItemsLinearLayout.removeAllViews();

		if (paramFilter.getValues().length > 0) {
			for (int i = 0; i < paramFilter.getValues().length; i++) {
				View v = layoutInflater.inflate(R.layout.item_filter_checkbox, null);

				TextView itemNameTextView = (TextView) v.findViewById(R.id.itemNameTextView);
				itemNameTextView.setText(paramFilter.getValues()[i].getValue());

				ImageView itemSelectedImageView = (ImageView) v.findViewById(R.id.itemSelectedImageView);
				// Every row's check image carries the filter id as its tag. updateFilterParams
				// uses that tag to find the map to write into.
				itemSelectedImageView.setTag("" + paramFilter.getId());

				HashMap<String, Boolean> currentValues = activity.getParamFilters().get(
						"" + paramFilter.getId());
				// The map must hold a Boolean for each value text, since a missing key gives null
				// and unboxing it throws NullPointerException.
				if (currentValues.get(paramFilter.getValues()[i].getValue())) {
					itemSelectedImageView.setVisibility(View.VISIBLE);
				}
				else {
					itemSelectedImageView.setVisibility(View.GONE);
				}

				v.findViewById(R.id.itemLinearLayout).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked view is the row layout, so this lookup finds that row's own
						// check image.
						ImageView itemSelectedImageView = (ImageView) v.findViewById(R.id.itemSelectedImageView);

						if (itemSelectedImageView.getVisibility() == View.VISIBLE) {
							itemSelectedImageView.setVisibility(View.GONE);
						}
						else {
							itemSelectedImageView.setVisibility(View.VISIBLE);
						}

						updateFilterParams();
					}
				});

				customItemsLinearLayout.addView(v);
			}
		}
	}

	public void setParamNumber(int paramNumber) {
		this.paramNumber = paramNumber;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void updateFilterParams() {
		String valueId = null;

		// Walks every row in order. The map key is the value text, so two values with the same
		// text share one entry and the later row's mark wins.
		for (int i = 0; i < customItemsLinearLayout.getChildCount(); i++) {
			View v = customItemsLinearLayout.getChildAt(i);
			TextView itemNameTextView = (TextView) v.findViewById(R.id.itemNameTextView);
			ImageView itemSelectedImageView = (ImageView) v.findViewById(R.id.itemSelectedImageView);

			// A row without a tag keeps the id taken from the row before it.
			if (itemSelectedImageView.getTag() != null) {
				valueId = (String) itemSelectedImageView.getTag();
			}

			FilterParam filterParam = new FilterParam();
			filterParam.setId(valueId);
			filterParam.setValue(itemNameTextView.getText().toString());

			if (itemSelectedImageView.getVisibility() == View.VISIBLE) {
				((HashMap) activity.getParamFilters().get(valueId)).put(itemNameTextView.getText().toString(), true);
			}
			else {
				((HashMap) activity.getParamFilters().get(valueId)).put(itemNameTextView.getText().toString(), false);
			}
		}
	}
}
