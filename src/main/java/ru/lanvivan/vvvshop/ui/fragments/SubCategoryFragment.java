/*
 * Shows the child categories of one Category in a two-column grid, with an empty-state message
 * when it has none. The category comes from setCategory before display, or from the saved state
 * after the fragment is recreated. onCreateView wires up the views and action bar, and onStart
 * calls updateViews to rebuild the grid each time the fragment starts. Tapping a child with
 * children of its own opens another SubCategoryFragment; tapping a leaf goes to open, which picks
 * a ShopCategoryFragment or a CategoryFragment by allowShipType. Every step hands its new fragment
 * to FlipcatActivity.openFragment.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import igor.shutrov.LoadingView;

import ru.ellenia.in.ui.fragments.NewAgregateCatalogsFrag;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.ItemOffsetDecoration;
import ru.lanvivan.vvvshop.adapters.NewCategoriesAdapter;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.customview.MyRecyclerView;

public class SubCategoryFragment extends DetailFragment {

	public static final String CATEGORY_ITEM_PARAM = "CATEGORY_ITEM_PARAM";

    private MyRecyclerView rv;
    private LinearLayout emptyLayout;
	private FlipcatActivity activity;
	public ImageLoader imageLoader;
	private LoadingView waitLoadingView;

    private Category category;
	
	private ActionBar actionBar;

    /**
     * Each show method overwrites its field, so these hold only the most recently opened fragment
     * of each kind.
     */
    ShopCategoryFragment categoryFragment;
    NewAgregateCatalogsFrag catalogsFragment;
	
	public SubCategoryFragment() {
        ;
	}

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A category passed through setCategory takes precedence, and the saved bundle is used
		// only when none was set. If both are missing, category stays null and updateViews fails
		// on it in onStart.
		if (category == null && savedInstanceState != null)
			category = (Category) savedInstanceState.getSerializable(CATEGORY_ITEM_PARAM);

		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.categories_fragment, container, false);
		
		FilterSettings.getInstance().deleteInstance();

        rv = (MyRecyclerView)view.findViewById(R.id.rvC);

        // Over-scroll is turned off only on API levels below 16, and newer devices keep the
        // default.
        if (Build.VERSION.SDK_INT < 16)
        {
            rv.setOverScrollMode(LinearLayout.OVER_SCROLL_NEVER);
        }

        this.emptyLayout = (LinearLayout) view.findViewById(R.id.emptyView);

        Typeface typeface = Typeface.createFromAsset(getSherlockActivity()
                .getAssets(), "fonts/Roboto-Italic.ttf");

        TextView listEmptyText = (TextView) emptyLayout
                .findViewById(R.id.listEmptyTextView);
        listEmptyText.setTypeface(typeface);

		// The open and show methods use this field, so they must only run after onCreateView.
		activity = (FlipcatActivity) getActivity();
		
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);

		initActionBar();
		
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case android.R.id.home: {
				getSherlockActivity().onBackPressed();
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the category lets onCreateView restore it after recreation, which is why Category
		// has to be Serializable.
		outState.putSerializable(CATEGORY_ITEM_PARAM, category);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Because this runs on every start, coming back from a child screen builds a fresh adapter
		// from the current children list.
		updateViews();
	}

	private void initActionBar() {
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		if(category != null && category.getTitle() != null)
			actionBar.setTitle(category.getTitle());
		actionBar.setIcon(R.drawable.ic_back);

		SetTitleColor((FlipcatActivity) getSherlockActivity());
	}

	@Override
	public void updateViews() {

        // This requires a non-null category with a non-null children list. For example, zero
        // children shows the empty message and any other count hides it.
        emptyLayout.setVisibility((category.getChildren().size() == 0) ? View.VISIBLE : View.GONE);

        NewCategoriesAdapter adapter = new NewCategoriesAdapter(getActivity(), category.getChildren()) {
            @Override
            public void openCategory(Category category) {
                if(category.getChildren().size() != 0) {
                    SubCategoryFragment.this.openSubCategories(category);
                }
                else
                {
                    SubCategoryFragment.this.open(category);
                }
            }
        };

        // The adapter is set only at the end of this method, so it is null on the first pass for a
        // new view. The decoration is therefore added once rather than stacking extra offsets on
        // every restart.
        if(rv.getAdapter() == null) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
            rv.addItemDecoration(itemDecoration);
        }

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setOrientation(GridLayoutManager.VERTICAL);

        rv.setLayoutManager(glm);
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

	}

    public void open(Category category) {

        // An allowShipType of 0 leads to the shop category screen, and any other value leads to a
        // CategoryFragment.
        if(category.getAllowShipType() == 0) {

            showShopCategoryFragment(category);

        }
        else {
            CategoryFragment fragment = new CategoryFragment();
            fragment.setCategory(category);

            activity.openFragment(fragment);
        }

    }

    public void showShopCategoryFragment(Category category) {

        categoryFragment = new ShopCategoryFragment();

        Bundle bundle = new Bundle();
        // The category goes to the shop screen in its arguments bundle, together with a mode of 0.
        bundle.putInt("mode", 0);
        bundle.putSerializable("category",category);

        categoryFragment.setArguments(bundle);

        activity.openFragment(categoryFragment);
    }

    public void showCatalogsFragment(Category category) {

        catalogsFragment = new NewAgregateCatalogsFrag();
        // The category is set directly, and its id and title are also passed in the arguments.
        catalogsFragment.setCategory(category);

        Bundle args = new Bundle();
        args.putLong("id", category.getId());
        args.putString("title", category.getTitle());
        catalogsFragment.setArguments(args);

        activity.openFragment(catalogsFragment);

    }
	    
	public void openSubCategories(Category category) {
    	// Each nested level gets its own fragment instance, so going back returns to the parent
    	// level.
    	SubCategoryFragment fragment = new SubCategoryFragment();
    	fragment.setCategory(category);

    	((FlipcatActivity) getSherlockActivity()).openFragment(fragment);
		
	}

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    /**
     * This only replaces the reference and does not attach the view to the layout.
     */
    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }
}
