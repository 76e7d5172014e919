/*
 * Presents five sort options as clickable rows, each with a check icon, and keeps the chosen
 * option as an integer code read from and written to the activity's preferences. onCreate loads
 * the stored code, and onCreateView binds the rows and icons and registers this fragment as their
 * click listener. onClick maps the tapped row to its code, saves it and refreshes. updateViews
 * tints the title background and shows only the icon whose row matches the current code.
 */
package ru.ellenia.in.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class FilterSortFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout defaultSortLinearLayout;
    private LinearLayout titleSortLinearLayout;
    private LinearLayout priceSortLinearLayout;
    private LinearLayout titleSortLinearLayout2;
    private LinearLayout priceSortLinearLayout2;
    private ImageView defaultImageView;
    private ImageView titleImageView;
    private ImageView priceImageView;
    private ImageView titleImageView2;
    private ImageView priceImageView2;
    private TextView titleFilterSortTextView;
    /**
     * Current sort code: 10 for the default row and 0 to 3 for the other four rows in the order
     * title, price, title 2, price 2. Any other value leaves every check icon hidden.
     */
    private int sortSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Read in onCreate so the stored choice is known before the first updateViews call in
        // onStart.
        sortSelected = activity.getPreferences().getSort();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_sort, null);

        if (v != null) {
            titleFilterSortTextView = (TextView) v.findViewById(R.id.titleFilterSortTextView);

            defaultSortLinearLayout = (LinearLayout) v.findViewById(R.id.ll_default_sort);
            titleSortLinearLayout = (LinearLayout) v.findViewById(R.id.ll_title_sort);
            priceSortLinearLayout = (LinearLayout) v.findViewById(R.id.ll_price_sort);
            titleSortLinearLayout2 = (LinearLayout) v.findViewById(R.id.ll_title_sort_2);
            priceSortLinearLayout2 = (LinearLayout) v.findViewById(R.id.ll_price_sort_2);

            defaultImageView = (ImageView) v.findViewById(R.id.iv_default);
            titleImageView = (ImageView) v.findViewById(R.id.iv_title);
            priceImageView = (ImageView) v.findViewById(R.id.iv_price);
            titleImageView2 = (ImageView) v.findViewById(R.id.iv_title_2);
            priceImageView2 = (ImageView) v.findViewById(R.id.iv_price_2);

            defaultSortLinearLayout.setOnClickListener(this);
            titleSortLinearLayout.setOnClickListener(this);
            priceSortLinearLayout.setOnClickListener(this);
            titleSortLinearLayout2.setOnClickListener(this);
            priceSortLinearLayout2.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        updateViews();
    }

    @Override
    public void onClick(View v) {
        // Each branch sets the code, saves it to preferences at once and redraws the icons.
        // Example: tapping ll_price_sort sets 1 and saves 1, and updateViews then shows
        // priceImageView and hides the other four icons.
        switch (v.getId()) {
            case R.id.ll_default_sort:
                sortSelected = 10;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_title_sort:
                sortSelected = 0;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_price_sort:
                sortSelected = 1;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_title_sort_2:
                sortSelected = 2;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;

            case R.id.ll_price_sort_2:
                sortSelected = 3;
                activity.getPreferences().setSort(sortSelected);
                updateViews();
                break;
        }
    }

    private void updateViews() {
        Drawable back = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
        // Padding is saved and restored around the background change, because setting a background
        // drawable can replace the view's padding.
        int pLeft = titleFilterSortTextView.getPaddingLeft();
        int pRight = titleFilterSortTextView.getPaddingRight();
        int pTop = titleFilterSortTextView.getPaddingTop();
        int pBottom = titleFilterSortTextView.getPaddingBottom();
        titleFilterSortTextView.setBackgroundDrawable(back);
        titleFilterSortTextView.setPadding(pLeft, pTop, pRight, pBottom);

        // Each icon is compared against one fixed code, so at most one icon is visible at a time.
        defaultImageView.setVisibility(sortSelected == 10 ? View.VISIBLE : View.GONE);
        titleImageView.setVisibility(sortSelected == 0 ? View.VISIBLE : View.GONE);
        priceImageView.setVisibility(sortSelected == 1 ? View.VISIBLE : View.GONE);
        titleImageView2.setVisibility(sortSelected == 2 ? View.VISIBLE : View.GONE);
        priceImageView2.setVisibility(sortSelected == 3 ? View.VISIBLE : View.GONE);
    }

    public int getSortSelected() {
        return sortSelected;
    }

    /**
     * Changes only the in-memory code: it neither saves to preferences nor refreshes the icons,
     * and the next onCreate overwrites it with the stored value.
     */
    public void setSortSelected(int sortSelected) {
        this.sortSelected = sortSelected;
    }
}
