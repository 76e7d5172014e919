/*
 * Shows a category's shops as a screen of its own. onCreate reads the Category from the intent,
 * builds a FragmentTabHost whose two tabs each create a ShopCategoryFragment with mode 0 or 1 and
 * the same category, opens the delivery tab and sets up the action bar. Detail fragments opened
 * from inside replace the tab content and go on the back stack, and the home button pops that
 * stack before it finishes the activity.
 */
package ru.lanvivan.vvvshop.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import net.simonvt.menudrawer.MenuDrawer;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;
import ru.lanvivan.vvvshop.ui.fragments.ShopCategoryFragment;

/**
 * Shops of a category (extra SubCategoryActivity.CATEGORY_ITEM_PARAM) in two tabs: delivery and pickup.
 */
public class CategoryActivity extends BaseActivity {

    private Category category;
    private FragmentTabHost tabHost;

    @Override
    protected int getContentView() {
        return R.layout.category_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // a screen of its own: no side menu here
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);

        // Must come before addTab and initCategoryActionBar, which both read category; the title
        // line calls getTitle on it, so the extra is required.
        category = (Category) getIntent().getSerializableExtra(SubCategoryActivity.CATEGORY_ITEM_PARAM);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to run before any addTab; the tab fragments go into R.id.realtabcontent
        // through the activity's fragment manager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        addTab("delivery", R.string.delivery, 0);
        addTab("pickup", R.string.pickup, 1);
        tabHost.setCurrentTabByTag("delivery");

        initCategoryActionBar();
    }

    /**
     * Each tab gets its own arguments bundle, mode 0 for delivery and 1 for pickup plus the
     * category; the tab host creates a ShopCategoryFragment from the class with these arguments
     * when the tab is shown.
     */
    private void addTab(String tag, int titleRes, int mode) {
        View indicator = getLayoutInflater().inflate(R.layout.apptheme_tab_indicator_holo, null);
        ((TextView) indicator.findViewById(android.R.id.title)).setText(titleRes);

        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putSerializable("category", category);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), ShopCategoryFragment.class, bundle);
    }

    private void initCategoryActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // the custom view is the search field over the shops of the category
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

    @Override
    public void openFragment(DetailFragment fragment) {
        // Replaces the visible tab content instead of R.id.fl_main; commitAllowingStateLoss lets
        // this run after state is saved, but such a change is lost if the activity is restored.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.realtabcontent, fragment, null).addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While detail fragments are stacked, home steps back one; only with none left does it
            // close the screen with the slide-right animation.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onBackPressed();
            } else {
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
