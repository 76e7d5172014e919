/*
 * Lets the user pick the sort order, by distance or by popularity, for one shop list type. The
 * choice is stored in the FlipcatModel singleton under that type. The caller must call setType
 * before the view is created: SearchCategoryFragment passes the current tab index. The radio
 * buttons write "distance" or "popular" to the model, and updateViews reads the value back. The
 * reset button clears the model entry and then refreshes the buttons.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.BaseActivity;

public class ShopFilterFragment extends DetailFragment {
    private ActionBar actionBar;
    private RadioButton byDistance;
    private RadioButton byPopular;
    private Button reset;
    /**
     * Defaults to 0 when setType is never called.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        final View rootView = inflater.inflate(R.layout.filters_activity, container, false);

        reset = (Button) rootView.findViewById(R.id.resetButton);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling updateViews after the reset checks byPopular unless the model still
                // returns "distance". If that changes the button's state, its listener writes
                // "popular" back into the model.
                FlipcatModel.getInstance().resetFiltersFor(type);
                updateViews();
            }
        });

        byPopular = (RadioButton) rootView.findViewById(R.id.byFavorites);
        byPopular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button that becomes checked writes; events for a button being unchecked
                // are ignored.
                if(isChecked) FlipcatModel.getInstance().setFiltersFor(type, "popular");
            }
        });

        byDistance = (RadioButton) rootView.findViewById(R.id.byDistance);
        byDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) FlipcatModel.getInstance().setFiltersFor(type, "distance");
            }
        });

        initActionBar();
        // Runs after the listeners are attached, so setting the initial checked state can write
        // the same value back into the model.
        updateViews();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
        }

        return handled;
    }

    private void initActionBar() {
        //get action bar and initialize
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        if (getSherlockActivity() instanceof BaseActivity) {}
        // The title is wrapped in an HTML font tag so that it shows in black.
        actionBar.setTitle(Html.fromHtml("<font color=\"#000000\">"+getString(R.string.filters)+"</font>"));
    }

    @Override
    public void updateViews() {
        // Any value other than "distance", null included, selects byPopular.
        if("distance".equals(FlipcatModel.getInstance().getFiltersFor(type)))  {
            byDistance.setChecked(true);
        } else {
            byPopular.setChecked(true);
        }
    }
}
