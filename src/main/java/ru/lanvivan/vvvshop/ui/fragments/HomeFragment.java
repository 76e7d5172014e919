/*
 * Builds the home screen: a two-column grid of shop categories plus browsing history, and an
 * action-bar search field that drives a second list of search choices and results. onCreateView
 * inflates the views, installs an empty placeholder grid, sets up the action bar and logo, and
 * re-authenticates a registered user. onStart fetches categories into the FlipcatModel singleton
 * when they are missing, then calls updateViews, which rebuilds the grid from the model once
 * categories, the attached view and the grid all exist. Typed queries are debounced: after a pause
 * a choice list appears, leading either to SearchByItemActivity or to a SearchTask whose results
 * arrive through updateSearch. Picking a result or a history entry goes through open, which
 * records the sid in History before starting MainActivity.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.SearchAutoComplete;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.evtato.android.commons.log.AppLog;

import igor.shutrov.LoadingView;

import java.io.InputStream;
import java.util.ArrayList;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.ItemOffsetDecoration;
import ru.lanvivan.vvvshop.adapters.NewFlipcatGridAdapter;
import ru.lanvivan.vvvshop.adapters.SearchAdapter;
import ru.lanvivan.vvvshop.adapters.SearchTypeAdapter;
import ru.lanvivan.vvvshop.db.DetectLastScreen;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.net.Authentification.AuthTask;
import ru.lanvivan.vvvshop.net.Authentification.AuthentificationReceiver;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.CategoriesReceiver;
import ru.lanvivan.vvvshop.net.categories.CategoriesTask;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.net.popular.PopularResponse;
import ru.lanvivan.vvvshop.net.search.SearchReceiver;
import ru.lanvivan.vvvshop.net.search.SearchTask;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.History;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.other.SVG.SvgDecoder;
import ru.lanvivan.vvvshop.other.SVG.SvgDrawableTranscoder;
import ru.lanvivan.vvvshop.other.SVG.SvgSoftwareLayerSetter;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.QuestionActivity;
import ru.lanvivan.vvvshop.ui.SearchByItemActivity;
import ru.lanvivan.vvvshop.ui.customview.MyRecyclerView;

public class HomeFragment extends DetailFragment implements NetConstants {
    /**
     * Класс с коллекцией настроек  приложения
     */
    private static Preferences pref = null;
    /**
     * Opened in onCreateView as a private preferences file named after the package; here it only
     * holds the "firstrun" flag.
     */
    SharedPreferences prefs = null;
    /**
     * Copied from Preferences only when the user has registered, and read by startAuthTask, so
     * both must be set before that call.
     */
    private String RegEmail;
    private String RegPsw;
    /**
     * Set true only when the "firstrun" flag is absent or true; cleared again when the overlay
     * from showOverLay is tapped.
     */
    private boolean isNeedShowTooltip = false;
    private ActionBar actionBar;
    private ListView FlipcatListView;
    private ListView FlipcatSearchListView;
    private SearchAdapter searchAdapter;
    /**
     * Category grid; its adapter starts as an empty placeholder and is replaced with a fresh
     * NewFlipcatGridAdapter on every successful updateViews.
     */
    private MyRecyclerView rv;
    private LoadingView waitLoadingView;
    private TextView emptyFavoriteTextView;
    private TextView minTextView;
    /**
     * Together with delayedRunnable this implements the search debounce: each new query of three
     * or more characters cancels the pending runnable before posting its own.
     */
    private Handler delayedHandler;
    /**
     * Keeps a reference to the most recent ShopCategoryFragment created by
     * showShopCategoryFragment.
     */
    ShopCategoryFragment categoryFragment;
    MenuItem searchItem;
    private SearchView.SearchAutoComplete searchText;

    /**
     * Read by open, which passes the current value to History.saveToHistory along with the
     * favorites.
     */
    public PopularResponse getSearchResponse() {
        return searchResponse;
    }

    public void setSearchResponse(PopularResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    /**
     * Changed only through setSearchResponse; updateSearch shows results without storing them
     * here.
     */
    private PopularResponse searchResponse;
    /**
     * Last query accepted by the debounce runnable; SearchTask and SearchByItemActivity both
     * receive this value, not the live text of the search field.
     */
    private String term;

    /**
     * Cast from the hosting activity in onCreateView; auth, fragment navigation and the logo's
     * screen-width lookup all depend on it being set there first.
     */
    private FlipcatActivity activity;

    private SearchView searchView;


    private Runnable delayedRunnable;

    /**
     * Assigned only when the logo URL contains ".svg"; it then decodes the stream to an SVG and
     * transcodes it to a PictureDrawable.
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        setHasOptionsMenu(true);
        DetectLastScreen.getInstance().setLastScreen("Category");
        FilterSettings.getInstance().deleteInstance();


        rv = (MyRecyclerView) view.findViewById(R.id.rvMainCategory);
        rv.setHasFixedSize(true);
        // Two columns, with the span lookup giving position 0 the full width, so for example
        // positions 1 and 2 share the second row and positions 3 and 4 the third.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);

        glm.canScrollHorizontally();

        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        rv.setLayoutManager(glm);
        // The offset decoration is added only while the grid has no adapter, so decorations do not
        // pile up if the grid already has one.
        if (rv.getAdapter() == null) {
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
            rv.addItemDecoration(itemDecoration);
        }

        // History must be loaded before the adapter below is built, because the adapter takes
        // getHistory() at construction.
        history = new History(getActivity());
        history.loadHistoryList();


        // Empty list so the grid can be shown at once; updateViews swaps in the real categories
        // from FlipcatModel.
        ArrayList<Category> categories = new ArrayList<>();
        rv.setAdapter(new NewFlipcatGridAdapter(getActivity(), categories, null, getHistory()) {
            @Override
            public void openCategory(Category category) {
                // A category that has children opens the subcategory screen; a leaf goes through
                // open_Category, which then chooses by shipping type.
                if (category.getChildren().size() != 0)
                    openSubCategories(category);
                else
                    open_Category(category);
            }

            // Asks the hosting FlipcatActivity to select item 1.
            @Override
            public void openMoreHistory() {
                ((FlipcatActivity) getSherlockActivity()).selectItem(1);
            }

            @Override
            public void openHistoryItem(String sid) {
                open(sid);
            }
        });


        // Overscroll glow is turned off on platforms older than API 16.
        if (android.os.Build.VERSION.SDK_INT < 16)
            rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        minTextView = (TextView) view.findViewById(R.id.minTextView);
        FlipcatListView = (ListView) view.findViewById(R.id.FlipcatListView);
        FlipcatSearchListView = (ListView) view.findViewById(R.id.FlipcatSearchListView);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        waitLoadingView.setLoadingImage(R.drawable.loading36);


        // The activity reference and prefs must be ready before Preferences is built and before
        // init_ActionBar, which inflates views with it and reads its window metrics.
        activity = (FlipcatActivity) getSherlockActivity();
        prefs = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
// Класс с коллекцией настроек  приложения
        pref = new Preferences(activity, null);
// Инициация ActionBar
        init_ActionBar();
// Если пользователь регистрировался, тогда переавторизуем его на сервере
        if (pref.getRegUser()) {
            RegEmail = pref.getRegEmail();
            RegPsw = pref.getPSW();
            // Registered users are re-authenticated on every view creation, using the stored email
            // and password.
            startAuthTask();
        }

        // A missing key defaults to true, so a fresh install counts as the first run; commit
        // writes false synchronously, so the tooltip flag is raised only once per preferences
        // file.
        if (prefs.getBoolean("firstrun", true)) {
            isNeedShowTooltip = true;
            prefs.edit().putBoolean("firstrun", false).commit();
        }
        return view;
    }

    private void startAuthTask() {
        // The receiver is handed this fragment so the authentication result can reach it.
        AuthentificationReceiver receiver = new AuthentificationReceiver(activity, this);
        AuthTask aTask = new AuthTask(activity, receiver, R.string.loading, RegEmail, RegPsw);
        aTask.execute();
    }

    /**
     * Skipped when the activity is finishing, since a dialog cannot be shown there; the
     * translucent theme lets the home screen show through the overlay layout.
     */
    private void showOverLay() {
        if (activity.isFinishing() == false) {
            final Dialog dialog = new Dialog(getSherlockActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.overlay_view);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    isNeedShowTooltip = false;
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void startCategoriesTask() {
        // setFragment links the receiver to this fragment so the loaded categories can be
        // delivered back here.
        CategoriesReceiver receiver = new CategoriesReceiver(getActivity());
        receiver.setFragment(this);
        CategoriesTask popularTask = new CategoriesTask(getActivity(), receiver, R.string.loading);
        popularTask.execute();
    }


    private void startFavoriteTask() {

    }

    /**
     * Shows the intermediate choice list for the current term: row 0 opens SearchByItemActivity,
     * and any other row runs startSearchTask, which reuses this same list view with a new adapter
     * and listener.
     */
    private void setupSearchType() {
        FlipcatSearchListView.setVisibility(View.VISIBLE);
        SearchTypeAdapter adapter = new SearchTypeAdapter(this, R.layout.flipcat_item);
        FlipcatSearchListView.setAdapter(adapter);
        FlipcatSearchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startShopSearchFragment();
                } else {
                    startSearchTask();
                }
            }
        });

    }

    /**
     * Starts the spinner with 200 px of top padding and installs a SearchAdapter built with null
     * data until updateSearch supplies the catalogs.
     */
    private void startSearchTask() {
        waitLoadingView.startLoadingAnimation();
        waitLoadingView.setPadding(0, 200, 0, 0);
        FlipcatSearchListView.setVisibility(View.VISIBLE);
        searchAdapter = new SearchAdapter(this, R.layout.flipcat_item, null);
        FlipcatSearchListView.setAdapter(searchAdapter);
        // The listener reads the searchAdapter field at click time, so once updateSearch has
        // replaced the adapter, clicks resolve against the new results.
        FlipcatSearchListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row always opens QuestionActivity; with five rows, position 4 asks a
                // question and positions 0 to 3 open catalogs.
                if (position == FlipcatSearchListView.getCount() - 1) {
                    startQuestionActivity();
                } else {
                    // Rows are cast to Catalog, and a null item is ignored instead of being
                    // opened.
                    Catalog catalog = (Catalog) searchAdapter.getItem(position);
                    if (catalog != null) {
                        open(catalog.getSid());
                    }
                }

            }
        });
        SearchReceiver receiver = new SearchReceiver(getActivity());
        receiver.setFragment(this);
        SearchTask searchTask = new SearchTask(getActivity(), receiver, R.string.loading, term);
        searchTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Categories are fetched only when the shared model has none, so returning to the screen
        // reuses the cached response.
        if (FlipcatModel.getInstance().getCategoriesResponse() == null
                ) {
            startCategoriesTask();
        }
        // Runs when favorites are missing or when FavoriteTask reports pending resend commands for
        // this activity.
        if (FlipcatModel.getInstance().getFavoriteResponse() == null
                || FavoriteTask.getResendCommandCount(getSherlockActivity()) > 0) {
            startFavoriteTask();
        }
        // The spinner is started first; updateViews stops it only if categories are already
        // present, otherwise it keeps running until a later updateViews succeeds.
        waitLoadingView.startLoadingAnimation();
        updateViews();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The search item is added only when the activity, its support action bar and the themed
        // context all exist; otherwise the menu gets no search item, but super is still called.
        if (getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null && getSherlockActivity().getSupportActionBar().getThemedContext() != null) {
            searchView = new SearchView(getSherlockActivity().getSupportActionBar()
                    .getThemedContext());


            // The hint is tinted by wrapping the string in an HTML font tag parsed by
            // Html.fromHtml.
            searchView.setQueryHint(Html.fromHtml("<font color = #9ED8EC>"
                    + getResources().getString(R.string.search_or_url) + "</font>"));
            // The inner text field is looked up by the ActionBarSherlock view id so its size and
            // white text colour can be set directly.
            searchText = (SearchAutoComplete) searchView.findViewById(R.id.abs__search_src_text);
            searchText.setTextSize(getResources().getDimension(R.dimen.search_size));
            searchText.setTextColor(Color.WHITE);
            searchView
                    .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextChange(final String newText) {
                            // Empty text restores the category list and cancels the spinner; one
                            // or two characters hide both lists and show minTextView; three or
                            // more hide everything and start the debounce.
                            if (newText.length() == 0) {
                                FlipcatListView.setVisibility(View.VISIBLE);
                                FlipcatSearchListView.setVisibility(View.GONE);
                                minTextView.setVisibility(View.GONE);
                                waitLoadingView.stopLoadingAnimation();
                            } else if (newText.length() < 3) {
                                FlipcatListView.setVisibility(View.GONE);
                                FlipcatSearchListView.setVisibility(View.GONE);
                                minTextView.setVisibility(View.VISIBLE);
                                waitLoadingView.stopLoadingAnimation();


                            } else {
                                FlipcatListView.setVisibility(View.GONE);
                                FlipcatSearchListView.setVisibility(View.GONE);
                                minTextView.setVisibility(View.GONE);
                                // Cancelling the previous runnable means quick typing such as
                                // "sof" then "sofa" within 500 ms runs only one search setup, with
                                // term "sofa".
                                if (delayedHandler != null) {
                                    delayedHandler.removeCallbacks(delayedRunnable);
                                }
                                delayedHandler = new Handler();
                                delayedRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // newText is captured by the closure, so term receives the
                                        // text as it was when this runnable was posted.
                                        term = newText.toString();
                                        if (newText.length() > 2)
                                            setupSearchType();
                                    }
                                };
                                delayedHandler.postDelayed(delayedRunnable, 500);
                            }

                            // Returning false leaves SearchView's default handling in place.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String txt) {
                            // Submitting only hides the soft keyboard; returning false again
                            // leaves the default submit handling to SearchView.
                            InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                }
                            }, 2000);


                            return false;
                        }
                    });
            // The item carries the SearchView as its action view and always sits in the action
            // bar.
            searchItem = menu.add(R.string.search_or_url).setActionView(searchView);
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (isNeedShowTooltip) {
                searchView.clearFocus();
            }

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called with a completed search response; it stops the spinner and builds a new SearchAdapter
     * from response.getCatalogs(), so the response must not be null.
     */
    public void updateSearch(PopularResponse response) {
        waitLoadingView.stopLoadingAnimation();
        FlipcatSearchListView.setVisibility(View.VISIBLE);
        searchAdapter = new SearchAdapter(this, R.layout.flipcat_item, response.getCatalogs());
        FlipcatSearchListView.setAdapter(searchAdapter);

    }

    private void startQuestionActivity() {
        AppLog.d("flipcat", "startQuestionActivity");
        Intent intent = new Intent(getActivity(), QuestionActivity.class);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition; the same flag is used for every
        // activity this fragment launches.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

    }

    /**
     * Replaced with a freshly loaded History in onCreateView and in each successful updateViews,
     * so entries saved elsewhere show up when the grid is rebuilt.
     */
    private History history;

    public void open(String sid) {
        // Nothing happens until history exists; the sid is saved together with the current
        // favorites and search response, then MainActivity is started with it as a string.
        if (history != null) {
            history.saveToHistory(sid, FlipcatModel.getInstance().getFavoriteResponse(), getSearchResponse());
            startMainActivity("" + sid);
        }
    }

    /**
     * * Overriden methods of DetailFragment
     */
    @Override
    public void updateViews() {
        // Each of the three guards (categories in the model, an attached view and activity, and an
        // existing grid) must hold, or the method returns with the spinner still running.
        if (FlipcatModel.getInstance().getCategoriesResponse() == null) {

        } else {
            if (getView() == null || getSherlockActivity() == null) {

            } else {
                waitLoadingView.stopLoadingAnimation();
                // History is reloaded from storage so entries added by open since the last build
                // appear in the new adapter.
                history = new History(getActivity());
                history.loadHistoryList();

                if (rv == null) {

                } else {
                    if (FlipcatModel.getInstance().getFavoriteResponse() != null) {
                        FlipcatModel.getInstance().getFavoriteResponse().getFavorites();
                    }
                    // The adapter is built with null favorites.
                    Catalog[] favorites = null;


                    // The adapter's callbacks repeat the placeholder adapter's routing, so
                    // category, more-history and history taps behave the same before and after the
                    // data arrives.
                    NewFlipcatGridAdapter adapter = new NewFlipcatGridAdapter(getActivity(), FlipcatModel.getInstance().getCategoriesResponse(),
                            favorites, getHistory()) {
                        @Override
                        public void openCategory(Category category) {
                            if (category.getChildren().size() != 0)
                                openSubCategories(category);
                            else
                                open_Category(category);


                        }

                        @Override
                        public void openMoreHistory() {
                            ((FlipcatActivity) getSherlockActivity()).selectItem(1);
                        }

                        @Override
                        public void openHistoryItem(String sid) {
                            open(sid);

                        }
                    };
                    rv.setAdapter(adapter);
                }
            }


        }

    }

    /**
     * Opens SearchByItemActivity with the current term; it is the action behind row 0 of the
     * search-type list.
     */
    public void startShopSearchFragment() {
        startSearchByItemActivity(term);
    }

    public void open_Category(Category category) {
        // A shipping-type value of 0 opens the shop category screen in mode 0; any other value
        // opens CategoryFragment with the category set directly.
        int allow_choose_shipping_type = category.getAllowShipType();
        if (allow_choose_shipping_type == 0) {
            showShopCategoryFragment(category);
        } else {
            CategoryFragment categoryFragment = new CategoryFragment();
            categoryFragment.setCategory(category);
            activity.openFragment(categoryFragment);
        }
    }


    public void showShopCategoryFragment(Category category) {
        // The category travels as a Serializable argument with "mode" set to 0, and the new
        // fragment is remembered in categoryFragment before it is opened.
        categoryFragment = new ShopCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        bundle.putSerializable("category", category);
        categoryFragment.setArguments(bundle);
        activity.openFragment(categoryFragment);
    }

    public void openSubCategories(Category category) {

        // The category is passed through a setter, not through arguments, before the hosting
        // activity opens the fragment.
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        subCategoryFragment.setCategory(category);
        activity.openFragment(subCategoryFragment);

    }

    public void startMainActivity(String sid) {

        // The keyboard is hidden first because focus is usually still in the search field when a
        // result is chosen.
        hideKeyboard();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // MainActivity receives the sid under the "SID" extra.
        intent.putExtra("SID", sid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

    }

    public void startSearchByItemActivity(String term) {
        hideKeyboard();
        Intent intent = new Intent(getActivity(), SearchByItemActivity.class);
        // The query is passed under "PARAM_TERM"; it is whatever the last debounce run stored in
        // term.
        intent.putExtra("PARAM_TERM", term);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Uses the window token of the focused view; if nothing has focus, no request is made and the
     * keyboard stays as it is.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //**
    // * Init ActionBar
    // */
    private void init_ActionBar() {
        // The title is hidden and a custom view inflated from bground_acbar fills the bar's width;
        // the logo inside it starts invisible so it does not appear before it is centred.
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        View customNav = LayoutInflater.from(activity).inflate(R.layout.bground_acbar, null);
        actionBar.setCustomView(customNav, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        //загружаем логотип
        final ImageView logo = (ImageView) actionBar.getCustomView().findViewById(R.id.acbar_logo);
        final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logo.setVisibility(View.INVISIBLE);

        // Centers the logo horizontally once it has been laid out, then shows it
        final ViewTreeObserver.OnGlobalLayoutListener lst = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().
                        getMetrics(displayMetrics);
                int widthScreen = displayMetrics.widthPixels;
                int leftMargin = widthScreen / 2 - logo.getWidth() / 2;
                lp2.setMargins(leftMargin, 0, 0, 0);
                logo.setLayoutParams(lp2);

                // The listener removes itself after its first run so the margin is not recomputed
                // on every layout pass; API 16 and later use the newer method name, older versions
                // the deprecated one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    logo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The logo becomes visible 100 ms later, after the relayout requested by
                // setLayoutParams has had a chance to apply the new margin.
                logo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logo.setVisibility(View.VISIBLE);
                    }
                }, 100);

            }
        };

        String logoUrl = "http://logo-host.example/logos/app/logo.png";

        // The URL decides the pipeline: anything without ".svg" is loaded by Glide's default path
        // into a SimpleTarget, and SVG URLs use the custom builder.
        if (!logoUrl.contains(".svg")) {
            Glide.with(getActivity()).load(logoUrl).into(new SimpleTarget<GlideDrawable>(){

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    logo.setImageDrawable(resource);
                    // The layout listener is attached only after the image is set, so
                    // logo.getWidth() reflects the loaded picture; isAlive is checked because
                    // adding a listener to a dead ViewTreeObserver throws IllegalStateException.
                    ViewTreeObserver viewTreeObserver = logo.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.addOnGlobalLayoutListener(lst);
                    }
                }
            });
        } else {

            // Builder chain: Uri to an InputStream via the stream loader, decoded by SvgDecoder to
            // SVG, transcoded to PictureDrawable, with a file-to-stream decoder for reading the
            // raw source back from the disk cache.
            requestBuilder = Glide.with(this)
                    .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                    .from(Uri.class)
                    .as(SVG.class)
                    .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                    .sourceEncoder(new StreamEncoder())
                    .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                    .decoder(new SvgDecoder())
                    .animate(android.R.anim.fade_in)
                    .listener(new SvgSoftwareLayerSetter<Uri>());

            requestBuilder.listener(new RequestListener<Uri, PictureDrawable>() {

                @Override
                public boolean onException(Exception e, Uri model, Target<PictureDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(PictureDrawable resource, Uri model, Target<PictureDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    // Same centring hook as the bitmap path, attached once the SVG drawable is
                    // ready.
                    ViewTreeObserver viewTreeObserver = logo.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.addOnGlobalLayoutListener(lst);
                    }
                    // Returning false lets Glide set the drawable on the logo view itself.
                    return false;
                }
            });
            Uri uri = Uri.parse(logoUrl);
            requestBuilder
                    // SVG cannot be serialized so it's not worth to cache it
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .load(uri)
                    .into(logo);
        }


        // The home icon is set after the custom view, independently of whether the logo load
        // succeeds.
        actionBar.setIcon(R.drawable.ic_buter2);
    }

    /**
     * Converts dp to pixels as dp × densityDpi / 160, truncated toward zero: 10 dp at 480 dpi
     * gives 30 px, and 1.5 dp at 240 dpi gives 2 px.
     */
    private int dpToPixels(float dp) {
        Resources resources = getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Alternative action bar setup using the flipcat_bar layout, a disabled home button, a solid
     * blue_flipcat_bar background and a separate logo icon.
     */
    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.flipcat_bar);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue_flipcat_bar));
        actionBar.setIcon(R.drawable.ic_action_bar_logo);
    }

    /**
     * Returns null until onCreateView has created the History; adapters capture this value when
     * they are built.
     */
    public History getHistory() {
        return history;
    }

    public void setHistory(History history) {
        this.history = history;
    }
}
