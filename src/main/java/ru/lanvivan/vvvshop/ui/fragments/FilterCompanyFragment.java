/*
 * Lets the user edit the shared FilterSettings singleton through two check boxes and a sort radio
 * group. onCreateView copies the current settings into the widgets, and onDestroyView writes them
 * back, so changes are stored only when the view is torn down. The sort choice is stored as the
 * checked button's position among the radio group's children, not as its view id.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class FilterCompanyFragment extends DetailFragment {
    public int mode;

    private CheckBox cbBonusItems;
    private CheckBox cbWorkNow;
    private RadioGroup rgSort;

    public FilterCompanyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_filter_company, container, false);

        cbBonusItems = (CheckBox)mView.findViewById(R.id.cbBonusItems);
        cbWorkNow = (CheckBox)mView.findViewById(R.id.cbWorkNow);
        rgSort = (RadioGroup)mView.findViewById(R.id.rgSort);

        // Must run after the three findViewById calls above, because it writes into those fields.
        setSettings();

        initActionBar();
        return mView;
    }


    /**
     * The stored sort field is used directly as a child index, so the radio group's children must
     * be RadioButtons kept in the same order as the saved indexes.
     */
    private void setSettings() {
        cbBonusItems.setChecked(FilterSettings.getInstance().isWithBonusItems());
        cbWorkNow.setChecked(FilterSettings.getInstance().isWorkNow());
        ((RadioButton)rgSort.getChildAt(FilterSettings.getInstance().getSortField())).setChecked(true);
    }


    private void initActionBar() {
        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.filters_and_sorting));
        actionBar.setIcon(R.drawable.ic_back);
        SetTitleColor(getSherlockActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon acts as back; any other item returns false and is left to other handlers.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Turns the checked button's id into its child position, the index setSettings reads with
        // getChildAt; checking the third button stores 2.
        final int newSortField = rgSort.getCheckedRadioButtonId();
        View viewById = rgSort.findViewById(newSortField);
        final int sortNumber = rgSort.indexOfChild(viewById);
        FilterSettings.getInstance().setSortField(sortNumber);
        FilterSettings.getInstance().setWithBonusItems(cbBonusItems.isChecked());
        FilterSettings.getInstance().setWorkNow(cbWorkNow.isChecked());
    }
}
