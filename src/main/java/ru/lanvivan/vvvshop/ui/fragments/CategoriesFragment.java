/*
 * Lists the shop's categories in a two-column grid. The categories response is read from the
 * FlipcatModel singleton rather than kept in a field. onStart starts a CategoriesTask when the
 * model has no response yet, then always calls updateViews. updateViews rebuilds the adapter from
 * whatever the model holds. Tapping a category opens a SubCategoryFragment when it has children
 * and a CategoryFragment otherwise, both through FlipcatActivity.openFragment.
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

import igor.shutrov.LoadingView;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.ItemOffsetDecoration;
import ru.lanvivan.vvvshop.adapters.NewCategoriesAdapter;
import ru.lanvivan.vvvshop.net.categories.CategoriesReceiver;
import ru.lanvivan.vvvshop.net.categories.CategoriesTask;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.customview.MyRecyclerView;

public class CategoriesFragment extends DetailFragment {
    private LinearLayout emptyLayout;
    private MyRecyclerView rv;
    private LoadingView waitLoadingView;
    private ActionBar actionBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.categories_fragment, container, false);
        rv = (MyRecyclerView) view.findViewById(R.id.rvC);
        // Before API 16 the list's overscroll effect is turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyView);
        // Applies Roboto-Italic from the app assets to the empty-list message.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Italic.ttf");
        TextView textView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        textView.setTypeface(typeface);



        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);
        initActionBar();
        return view;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);


        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.categories);
        actionBar.setIcon(R.drawable.ic_buter2);
        SetTitleColor((FlipcatActivity) getSherlockActivity());
    }


    @Override
    public void onStart() {
        super.onStart();

        // needShowRepeat is an inherited flag, reset to false on every start.
        needShowRepeat = false;
        if (FlipcatModel.getInstance().getCategoriesResponse() == null)
            startCategoriesTask();
        // Runs whether or not a fetch was just started, using the response the model holds at that
        // moment.
        updateViews();
    }

    private void startCategoriesTask() {
        CategoriesReceiver receiver = new CategoriesReceiver<>(getActivity());
        receiver.setFragment(this);
        CategoriesTask categoriesTask = new CategoriesTask(getActivity(), receiver, R.string.loading);
        categoriesTask.execute();
        // The animation starts after the task is launched, and updateViews stops it.
        waitLoadingView.startLoadingAnimation();
    }

    @Override
    public void updateViews() {
        // Skips the update when the fragment has no host activity.
        if (this != null && getSherlockActivity() != null) {
            waitLoadingView.stopLoadingAnimation();
            // The empty message shows only for a loaded response with zero categories; a null
            // response, one not yet loaded, keeps it hidden.
            emptyLayout.setVisibility(FlipcatModel.getInstance().getCategoriesResponse() != null &&
                                FlipcatModel.getInstance().getCategoriesResponse().size() == 0 ? View.VISIBLE : View.GONE);

            NewCategoriesAdapter adapter = new NewCategoriesAdapter(getActivity(), FlipcatModel.getInstance().getCategoriesResponse()) {
                @Override
                public void openCategory(Category category) {
                    // A category with any children leads to its subcategory list; a leaf opens its
                    // own contents.
                    if(category.getChildren().size() != 0)
                        openSubCategories(category);
                    else
                        open(category);
                }
            };
            // No adapter means this is the first update, so the offset decoration is added only
            // once and repeated updates do not stack spacing.
            if(rv.getAdapter() == null){
                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
                rv.addItemDecoration(itemDecoration);
            }
            // A fresh vertical grid with 2 spans is set on each update.
            GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
            glm.setOrientation(GridLayoutManager.VERTICAL);
            rv.setLayoutManager(glm);
            // Tells RecyclerView its own size does not depend on adapter contents, so item changes
            // skip a full relayout.
            rv.setHasFixedSize(true);
            rv.setAdapter(adapter);
        }
    }

    public void open(Category category) {
        // The category is set on the new fragment before the activity opens it.
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setCategory(category);
        ((FlipcatActivity)getSherlockActivity()).openFragment(categoryFragment);
    }

    public void openSubCategories(Category category) {
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        subCategoryFragment.setCategory(category);
        ((FlipcatActivity)getSherlockActivity()).openFragment(subCategoryFragment);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void setWaitLoadingView(LoadingView waitLoadingView) {
        this.waitLoadingView = waitLoadingView;
    }
}
