/*
 * Builds a two-tab screen of shop search results for the term held by the host
 * SearchByItemActivity. Both tabs show ShopSearchCategoryFragment and differ only in their
 * arguments: "mode" is 0 for the delivery tab and 1 for the pickup tab, and each tab also gets the
 * term under PARAM_TERM. The host activity also supplies the action bar and the term shown as its
 * title. The options menu adds a filter button that opens FilterCompanyFragment through the
 * activity, and the home button goes back.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.BaseFragmentActivity;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.SearchByItemActivity;

public class SearchCategoryFragment extends DetailFragment {
    /**
     * Set in onCreateView by casting the host, so hosting this fragment in any other activity
     * fails with ClassCastException; initActionBar and the menu handler depend on it.
     */
    private SearchByItemActivity activity;
    private ActionBar actionBar;
    /**
     * Kept as a field so the selected tab index can be read after onCreateView, as
     * startFilterActivity does.
     */
    private FragmentTabHost tabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        // Assigned before the tabs are built, because their arguments and initActionBar read the
        // term from it.
        activity = (SearchByItemActivity) getSherlockActivity();

        final View rootView = inflater.inflate(R.layout.category_activity, container, false);



        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // setup must run before any addTab; the child fragment manager nests the tab fragments
        // inside this fragment, and they are placed in realtabcontent.
        tabHost.setup(getSherlockActivity(), getChildFragmentManager(), R.id.realtabcontent);

        // Loaded once and shared by both tab titles.
        Typeface tfCond = Typeface.createFromAsset(getSherlockActivity().getAssets(),"fonts/Roboto-Bold.ttf");

         // Inflated without a parent because the tab host attaches the indicator view itself.
         final View delivery = getSherlockActivity().getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo, null);
         TextView dName = (TextView)delivery.findViewById(android.R.id.title);
         dName.setText(R.string.delivery);
        dName.setTypeface(tfCond);

        final View pickup = getSherlockActivity().getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo, null);
        TextView pName = (TextView)pickup.findViewById(android.R.id.title);
        pName.setText(R.string.pickup);
        pName.setTypeface(tfCond);

        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        bundle.putSerializable("PARAM_TERM", activity.getTerm());
        tabHost.addTab(tabHost.newTabSpec("delivery").setIndicator(delivery), ShopSearchCategoryFragment.class, bundle);

        // A fresh Bundle is needed here: reusing the delivery bundle would overwrite its mode 0
        // with 1, and both tabs would then show pickup results.
        bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putSerializable("PARAM_TERM", activity.getTerm());
        tabHost.addTab(tabHost.newTabSpec("pickup").setIndicator(pickup), ShopSearchCategoryFragment.class, bundle);

        // Delivery, which is mode 0, is shown first.
        tabHost.setCurrentTabByTag("delivery");

        initActionBar();

        return rootView;
    }

    /**
     * The later call wins, so the up arrow ends disabled while the home button stays clickable;
     * its clicks reach onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar() {
        //get action bar and initialize
        actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(activity.getTerm());
        SetTitleColor(getSherlockActivity());

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The category menu is inflated before the superclass adds its items.
        inflater.inflate(R.menu.category_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                handled = true;
                break;
            case R.id.filter_button:
                activity.openFragment(new FilterCompanyFragment());
                break;
        }

        return handled;
    }

    /**
     * The current tab index (0 for delivery, 1 for pickup, the same as the tabs' mode values)
     * becomes the filter type, so ShopFilterFragment reads and writes filters for the tab that is
     * shown.
     */
    private void startFilterActivity() {
        final ShopFilterFragment shopFilterFragment = new ShopFilterFragment();
        shopFilterFragment.setType(tabHost.getCurrentTab());
        ((BaseFragmentActivity)getSherlockActivity()).openFragment(shopFilterFragment);
    }
}
