/*
 * Browses one level of a category tree. The Category arrives as a serializable intent extra. Its
 * children are shown in a two-column grid, with an empty-state view when it has none. Tapping a
 * child that has children of its own opens another SubCategoryActivity, so the screens nest down
 * the tree. A child with no children opens CategoryActivity instead, with the child passed under
 * the same extra key. The grid is rebuilt in onStart, so it is refreshed each time the screen
 * becomes visible.
 */
package ru.lanvivan.vvvshop.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.log.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import igor.shutrov.LoadingView;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.ItemOffsetDecoration;
import ru.lanvivan.vvvshop.adapters.NewCategoriesAdapter;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.ui.customview.MyRecyclerView;

public class SubCategoryActivity extends SherlockActivity implements
        NetConstants, View.OnClickListener {
    public static final String CATEGORY_ITEM_PARAM = "CATEGORY_ITEM_PARAM";
    private ActionBar actionBar;
    private Category category;

    private LinearLayout emptyLayout;
    /**
     * Nothing in this class assigns it except setImageLoader, so getImageLoader returns null until
     * that is called.
     */
    public ImageLoader imageLoader;
    private ListView categoriesListView;
    private LoadingView waitLoadingView;




    private MyRecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.categories_fragment);
        // The extra must be present, because initActionBar and updateViews both read category.
        category = (Category) getIntent().getSerializableExtra(CATEGORY_ITEM_PARAM);
        rv=(MyRecyclerView)findViewById(R.id.rvC);
        // On API levels below Jelly Bean, the grid's overscroll effect is turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyLayout=(LinearLayout)findViewById(R.id.emptyView);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        TextView textView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        textView.setTypeface(typeface);

        waitLoadingView = (LoadingView) findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

        initActionBar();

    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_action_bar_logo);

    }

    /**
     * The home item closes this level and goes back to the parent screen; any other item is passed
     * to the superclass.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    /**
     * The grid is refreshed here rather than in onCreate, so it is rebuilt whenever the activity
     * restarts.
     */
    public void onStart() {
        super.onStart();
        updateViews();
    }

    public void updateViews() {

        // A category with 0 children shows the empty view; the grid still gets an empty adapter
        // below.
        emptyLayout.setVisibility(category.getChildren().size() == 0 ? View.VISIBLE : View.GONE);

        NewCategoriesAdapter adapter = new NewCategoriesAdapter(this, category.getChildren()) {
            @Override
            public void openCategory(Category category) {
                // The choice of target follows the child's own children: 3 children open another
                // sub-category level, and 0 open the item list.
                if (category.getChildren().size() != 0)
                    openSubCategories(category);
                else
                    open(category);
            }

        };



        // The adapter is null only on the first call. Adding the decoration just then keeps later
        // onStart calls from stacking more offsets on the same view.
        if (rv.getAdapter() == null) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
            rv.addItemDecoration(itemDecoration);
        }


        // Two columns, laid out top to bottom.
        GridLayoutManager glm = new GridLayoutManager(this, 2);
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);
        // This tells the RecyclerView that changes in adapter content will not change its own
        // size.
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

    }
    public void open(Category category) {

        // The log text is the same as in openSubCategories, so the message alone does not show
        // which screen was opened.
        AppLog.d("flipcat", "startCategoryActivity");
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra(CATEGORY_ITEM_PARAM, category);
        startActivity(intent);
    }
    public void openSubCategories(Category category) {
        AppLog.d("flipcat", "startCategoryActivity");
        Intent intent = new Intent(this, SubCategoryActivity.class);
        intent.putExtra(CATEGORY_ITEM_PARAM, category);
        startActivity(intent);
    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }

    /**
     * Both the logo and the back image close this screen with right-slide animations; other ids
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemImageViewLogotype:
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
            case R.id.backImageView:
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
            default:
                break;
        }
    }
}
