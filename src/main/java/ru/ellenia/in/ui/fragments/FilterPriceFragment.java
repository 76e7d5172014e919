/*
 * Shows a price-range filter. When the activity holds a FiltersResponse with a price filter, a
 * RangeSeekBar spanning its start and end goes into a container, and two labels show the chosen
 * lower and upper bounds followed by the current currency. Moving the bar rewrites both labels and
 * stores the bounds on the activity. Each onStart rebuilds the bar from those stored bounds, so a
 * selection survives the fragment being recreated. Without a price filter, the bar container and
 * the title are hidden.
 */
package ru.ellenia.in.ui.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.android.commons.log.AppLog;

import ru.ellenia.in.net.filters.FiltersResponse;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.RangeSeekBar;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class FilterPriceFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout priceSeekBarLinearLayout;
    private TextView titleFilterPriceTextView;
    private TextView otTextView;
    private TextView doTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned to the inherited activity field so that onStart and updateViews can call
        // MainActivity methods; it is null until onCreate runs.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_price, null);

        // The view fields are bound only when inflation returns a view; updateViews reads them
        // without null checks.
        if (v != null) {
            priceSeekBarLinearLayout = (LinearLayout) v.findViewById(R.id.priceSeekBarLinearLayout);
            titleFilterPriceTextView = (TextView) v.findViewById(R.id.titleFilterPriceTextView);
            otTextView = (TextView) v.findViewById(R.id.otTextView);
            doTextView = (TextView) v.findViewById(R.id.doTextView);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setSelectedTab(MainActivity.TAB_HOME);
        activity.updateActionBar(true, false, false, false, false, false, false, false);
        // Runs on every start, so returning to this fragment rebuilds the seek bar from the
        // current activity state.
        updateViews();
    }

    @Override
    public void onClick(View v) {
    }

    public void updateViews() {
        int selectColor = activity.getShopButtonColor();
        Drawable back = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white, activity.getButtonColor(), PorterDuff.Mode.MULTIPLY, activity);
        // Padding is read before the background is replaced and reapplied after it, because
        // setting a background drawable can reset a view's padding to the drawable's own padding.
        int pLeft = titleFilterPriceTextView.getPaddingLeft();
        int pRight = titleFilterPriceTextView.getPaddingRight();
        int pTop = titleFilterPriceTextView.getPaddingTop();
        int pBottom = titleFilterPriceTextView.getPaddingBottom();
        titleFilterPriceTextView.setBackgroundDrawable(back);
        titleFilterPriceTextView.setPadding(pLeft, pTop, pRight, pBottom);

        FiltersResponse filterResponse = activity.getFilterResponse();

        if (filterResponse != null && filterResponse.getPrice_filter() != null) {
// Seekbar
            priceSeekBarLinearLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.titleFilterPriceTextView).setVisibility(View.VISIBLE);

            float minValue = filterResponse.getPrice_filter().getStart();
            float maxValue = filterResponse.getPrice_filter().getEnd();

            // A new bar is made on each call; the container is emptied before the bar is added
            // below, so bars never pile up across restarts.
            RangeSeekBar<Float> seekBar = new RangeSeekBar<Float>(minValue, maxValue, activity, selectColor);

            seekBar.setNotifyWhileDragging(true);
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                    updatePriceView(minValue, maxValue);
                }
            });

            // A stored bound overrides the default thumb position. Example: with filter start 100,
            // end 500, stored start 200 and no stored end, the lower thumb moves to 200 and the
            // lower label shows 200. The upper thumb stays at 500 and its label shows 500, each
            // followed by the currency string.
            if (activity.getFilterPriceStart() != null) {
                seekBar.setSelectedMinValue(activity.getFilterPriceStart());
                otTextView.setText(FlipcatUtils.fmtDoubleNumber(activity.getFilterPriceStart().floatValue()) + activity._getCurrentCurrency());
            } else {
                otTextView.setText(FlipcatUtils.fmtDoubleNumber(minValue) + activity._getCurrentCurrency());
            }

            if (activity.getFilterPriceEnd() != null) {
                seekBar.setSelectedMaxValue(activity.getFilterPriceEnd());
                doTextView.setText(FlipcatUtils.fmtDoubleNumber(activity.getFilterPriceEnd().floatValue()) + activity._getCurrentCurrency());
            } else {
                doTextView.setText(FlipcatUtils.fmtDoubleNumber(maxValue) + activity._getCurrentCurrency());
            }

            priceSeekBarLinearLayout.removeAllViews();
            priceSeekBarLinearLayout.addView(seekBar);
        } else {
            // Hides both the container and the title when there is no filter response or it
            // carries no price filter.
            priceSeekBarLinearLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.titleFilterPriceTextView).setVisibility(View.GONE);
        }
    }


    /**
     * Called from the seek bar listener with the newly chosen bounds; writing them to the activity
     * is what lets the next updateViews restore this selection.
     */
    private void updatePriceView(Float minValue, Float maxValue) {
        AppLog.d("flipcat", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
        otTextView.setText(FlipcatUtils.fmtDoubleNumber(minValue.floatValue()) + activity._getCurrentCurrency());
        doTextView.setText(FlipcatUtils.fmtDoubleNumber(maxValue.floatValue()) + activity._getCurrentCurrency());
        activity.setFilterPriceStart(minValue);
        activity.setFilterPriceEnd(maxValue);
    }
}
