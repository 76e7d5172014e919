/*
 * Puts the same delivery and pickup tabs inside the aggregator's detail stack. The category comes
 * from setCategory before the fragment is shown, is saved with the instance state and is read back
 * only when the field is empty. onCreateView builds a tab host on the child fragment manager, each
 * tab a ShopCategoryFragment with its mode and the category, then sets up the action bar. The
 * options menu adds a filter item that opens FilterCompanyFragment, and home goes back.
 */
package ru.lanvivan.vvvshop.ui.fragments;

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
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.ui.BaseActivity;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

/**
 * Shops of a category in two tabs: delivery (ShopCategoryFragment mode 0) and pickup (mode 1).
 */
public class CategoryFragment extends DetailFragment {

    private Category category;
    private FragmentTabHost tabHost;
    private ActionBar actionBar;

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("category", category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A recreated fragment gets no setCategory call, so the saved copy is its only source; it
        // must be restored before addTab and initActionBar read it.
        if (category == null && savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
        }
        setHasOptionsMenu(true);

        final View rootView = inflater.inflate(R.layout.category_activity, container, false);

        tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        // The child fragment manager makes the tab fragments belong to this fragment, so they are
        // destroyed with it when it leaves the back stack.
        tabHost.setup(getSherlockActivity(), getChildFragmentManager(), R.id.realtabcontent);

        addTab(inflater, "delivery", R.string.delivery, 0);
        addTab(inflater, "pickup", R.string.pickup, 1);

        tabHost.setCurrentTabByTag("delivery");

        initActionBar();

        return rootView;
    }

    /**
     * Works like CategoryActivity.addTab; the bundle takes the category as it is at this moment,
     * so it has to be set already.
     */
    private void addTab(LayoutInflater inflater, String tag, int titleRes, int mode) {
        final View indicator = inflater.inflate(R.layout.apptheme_tab_indicator_holo, null);
        TextView title = (TextView) indicator.findViewById(android.R.id.title);
        title.setText(titleRes);

        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putSerializable("category", category);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), ShopCategoryFragment.class, bundle);
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // the custom view is the activity's search field over the shops of the category
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(category.getTitle());
        // The back icon replaces the up arrow; tapping it arrives as android.R.id.home in
        // onOptionsItemSelected.
        actionBar.setIcon(R.drawable.ic_back);

        // The cast expects the host to be a FlipcatActivity, although SetTitleColor itself accepts
        // any Activity.
        SetTitleColor((FlipcatActivity) getSherlockActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden first so it does not stay open over the screen being
                // returned to.
                HideKeyboard();
                getSherlockActivity().onBackPressed();
                break;
            case R.id.action_filter:
                ((BaseActivity) getSherlockActivity()).openFragment(new FilterCompanyFragment());
                break;
            default:
                // Unhandled items return false so the activity and other fragments still get a
                // chance to handle them.
                result = false;
                break;
        }
        return result;
    }
}
