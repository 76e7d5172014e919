/*
 * Shows the shops of one category, either as a plain catalog or as search results, for delivery or
 * pickup according to the "mode" argument. The lifecycle drives it: onStart may first ask the user
 * to enable location services and then calls initViews. initViews either fetches data at once or
 * asks WifiAndCellCollector for a position. onLocationChange retries until a precise enough fix
 * arrives or the attempt limit is reached, and a good fix is turned into an address by
 * startAddressRefine. Each data path goes through startDataTask, which passes the activity's
 * current search text to search. search picks the catalog task, a delayed search task or no
 * request. Results arrive in setShopCategoryResponse or setShopSearchCategoryResponse, which store
 * them and redraw through updateViews; isSearchMode tells updateViews which of the two stored
 * responses to draw.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import igor.shutrov.LoadingView;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.CategoryAdapter;
import ru.lanvivan.vvvshop.adapters.SearchCategoryAdapter;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.net.categories.ShopCategory;
import ru.lanvivan.vvvshop.net.categories.ShopCategoryReceiver;
import ru.lanvivan.vvvshop.net.categories.ShopCategoryResponse;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategory;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryReceiver;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryResponse;
import ru.lanvivan.vvvshop.net.categories.delivery.DeliveryTask;
import ru.lanvivan.vvvshop.net.categories.delivery.SearchDeliveryTask;
import ru.lanvivan.vvvshop.net.categories.pickup.PickupTask;
import ru.lanvivan.vvvshop.net.categories.pickup.SearchPickupTask;
import ru.lanvivan.vvvshop.net.map_address.AddressReceiver;
import ru.lanvivan.vvvshop.net.map_address.AddressResponse;
import ru.lanvivan.vvvshop.net.map_address.AddressTask;
import ru.lanvivan.vvvshop.net.yandex.LbsInfo;
import ru.lanvivan.vvvshop.net.yandex.LbsLocationListener;
import ru.lanvivan.vvvshop.net.yandex.WifiAndCellCollector;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.BaseActivity;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.MapActivity;

/**
 * Acts as the location listener for WifiAndCellCollector, as a search listener that the host
 * activity registers while the fragment is started, and as the callback that receives search
 * results.
 */
public class ShopCategoryFragment extends DetailFragment implements LbsLocationListener, BaseActivity.SearchCategoryListener, ShopSearchCategoryReceiver.SearchCategoryResult {
    /**
     * The host cast to BaseActivity. It registers this fragment for search text, supplies the
     * current search text and opens the filter fragment, so the fragment only works inside a
     * BaseActivity.
     */
    private BaseActivity activity;

    private ListView listView;
    private LoadingView waitLoadingView;
    private LinearLayout emptyLayout;
    private TextView listEmptyTextView, minTextView;

    private LinearLayout llEmpty;

    private ShopCategoryResponse shopCategoryResponse;

    private ShopSearchCategoryResponse shopSearchCategoryResponse;

    /**
     * Read from the "category" argument; it supplies the location requirement, the ship type that
     * decides action bar setup, the title and the id sent with searches.
     */
    private Category category;

    public int mode; // 0 - delivery; 1 - pickup
    /**
     * Copied from category.getULocReq(). With 0 the address button and the minimum-length hint
     * stay hidden; with 1 the address button shows the resolved address. onStart tests it with !=
     * 0, while the other methods test == 1.
     */
    private int user_location_require;

    private ActionBar actionBar;

    /**
     * Set by search once the text is not empty and cleared only when the text becomes empty again.
     * It selects the response that updateViews draws and decides whether startMainActivity adds
     * the search term.
     */
    private boolean isSearchMode;

    private Button addressButton;


    /**
     * Upper bound on counted onLocationChange calls per resume; on the tenth call collecting
     * stops, and later calls are ignored.
     */
    private final static int MAX_COUNT_LOCATION_REQUEST = 10;
    /**
     * Reset to 0 in onResume and raised by one at the start of each onLocationChange call.
     */
    private int countLocationRequest;

    private WifiAndCellCollector wifiAndCellCollector;
    /**
     * The last location error dialog; it is hidden before a new one is shown, so error dialogs do
     * not stack.
     */
    private AlertDialog alert;

    /**
     * Handler and runnable of the pending delayed search; search cancels the old runnable before
     * posting a new one, so only the latest text is sent.
     */
    private Handler delayedHandler;
    private Runnable delayedRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The UUID lives in the activity's private preferences: it is generated on first use and
        // then reused, so the location collector always gets the same id for this install.
        SharedPreferences settings = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
        String UUID = settings.getString("UUID", null);
        if (UUID == null) {
            UUID = FlipcatUtils.generateUUID();
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("UUID", UUID);
            edit.commit();
        }
        wifiAndCellCollector = new WifiAndCellCollector(getSherlockActivity(), ShopCategoryFragment.this, UUID);

        // The host must be a BaseActivity, otherwise this cast throws.
        activity = (BaseActivity) getSherlockActivity();

        // The arguments must contain a serialized Category under "category" and an int under
        // "mode"; without arguments the next line throws.
        Bundle bundle = getArguments();
        category = (Category) bundle.getSerializable("category");

        user_location_require = 0;
        user_location_require = category.getULocReq();
        mode = bundle.getInt("mode");

        View view = inflater.inflate(R.layout.shop_category_fragment, container, false);

        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyView);

        // The italic face is used for the empty-list message and the light face for the
        // refine-location link below.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-LightItalic.ttf");
        listEmptyTextView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);

        llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);

        listEmptyTextView.setTypeface(typeface);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        TextView txtRefineLocation =
                (TextView) emptyLayout.findViewById(R.id.refineLocationTextView);

        // Both the refine link and the address button open MapActivity, where the user can set the
        // location by hand.
        txtRefineLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        txtRefineLocation.setTypeface(typeface);

        addressButton = (Button) view.findViewById(R.id.addressButton);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });

        minTextView = (TextView) view.findViewById(R.id.minTextView);

        // This is only the initial state; initViews, updateViews and search set the button's
        // visibility again later.
        if (user_location_require == 0) {
            addressButton.setVisibility(View.GONE);
            minTextView.setVisibility(View.GONE);
        } else {
            addressButton.setVisibility(View.VISIBLE);
        }

        listView = (ListView) view.findViewById(R.id.listView);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        if (waitLoadingView != null) {
            waitLoadingView.setLoadingImage(R.drawable.loading36);
        }

        // Without this call, onCreateOptionsMenu would not be invoked and the filter action would
        // not appear.
        setHasOptionsMenu(true);

        // The action bar gets the category title and the back icon only when getAllowShipType() is
        // 0; otherwise it is left unchanged.
        if (category.getAllowShipType() == 0) initActionBar();

        return view;
    }

    private void initActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(category.getTitle());
        actionBar.setIcon(R.drawable.ic_back);

        SetTitleColor((FlipcatActivity) getSherlockActivity());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter, menu);
    }

    /**
     * Home acts as back, the filter action opens FilterCompanyFragment, and any other item returns
     * false so the host can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                break;
            case R.id.action_filter:
                activity.openFragment(new FilterCompanyFragment());
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private void openMap() {
        Intent intent = new Intent(getSherlockActivity(), MapActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // The counter is cleared before collecting starts, so each resume allows a fresh series of
        // location attempts.
        countLocationRequest = 0;
        super.onResume();
        wifiAndCellCollector.startCollect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collecting stops and the search listener is removed, so text changes made while paused
        // start no requests; onStart registers the listener again.
        wifiAndCellCollector.stopCollect();
        activity.removeSearchCategoryListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears any stale address text before initViews or startDataTask sets it again.
        if (user_location_require == 1) addressButton.setText("");

        activity.addSearchCategoryListener(this);

        LocationManager locationManager = (LocationManager) getSherlockActivity().getSystemService(Context.LOCATION_SERVICE);
        // Location counts as available when either the network or the GPS provider is enabled.
        boolean isLocationServiceEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The prompt appears at most once, because the model flag is cleared after the first check
        // whatever the user chooses.
        if (FlipcatModel.getInstance().isNeedShowLocationSettings()) {
            if (!isLocationServiceEnable && user_location_require != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                builder.setTitle(R.string.location_service_disable);
                builder.setMessage(R.string.please_start_location_service);
                // This button opens the system settings without calling initViews; the data loads
                // when the fragment starts again after the user returns, and by then the flag is
                // already cleared.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingsIntent);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                        initViews();
                    }
                });
                Dialog alertDialog = builder.create();
                // Touches outside the dialog do not close it, so the user answers through one of
                // the two buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else {
                initViews();
            }
            FlipcatModel.getInstance().setNeedShowLocationSettings(false);
        } else {
            initViews();
        }
    }

    /**
     * Resets the screen to a loading state and chooses between loading at once and first locating
     * the device.
     */
    private void initViews() {
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // A null response makes search load the catalog again even when not in search mode.
        shopCategoryResponse = null;

        if (user_location_require == 1) addressButton.setVisibility(View.VISIBLE);
        addressButton.setText(R.string.define_location);

        // The animation runs until updateViews or setShopSearchCategoryResponse stops it.
        waitLoadingView.startLoadingAnimation();

        // An already refined address means no new location is needed.
        if (FlipcatModel.getInstance().isLocationRefine()) {
            listEmptyTextView.setText(R.string.category_list_not_found_for_location);
            emptyLayout.setVisibility(View.GONE);

            startDataTask();
        } else {
            if (user_location_require == 1) {
                addressButton.setVisibility(View.VISIBLE);
                listEmptyTextView.setText(R.string.category_list_location_not_refine);

                // requestMyLocation runs on its own thread; answers come through onLocationChange,
                // which posts its UI work back with runOnUiThread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        wifiAndCellCollector.requestMyLocation();
                    }
                };
                thread.start();
            } else {
                // Categories that need no location are loaded without locating the device.
                startDataTask();
                addressButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the list, the empty placeholders and the address button from isSearchMode and the
     * stored response of the matching kind.
     */
    @Override
    public void updateViews() {

        // The placeholder and its click listener are reset on every call; both branches below may
        // set them again.
        llEmpty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        llEmpty.setOnClickListener(null);

        if (this == null || getSherlockActivity() == null) {
            return;
        }

        waitLoadingView.stopLoadingAnimation();

        // When location is required, a refined address is shown on the button; otherwise the
        // button is hidden and the empty message explains that the location is not refined.
        if (user_location_require == 1) {
            addressButton.setVisibility(View.VISIBLE);


            if (FlipcatModel.getInstance().isLocationRefine()) {
                addressButton.setText(FlipcatModel.getInstance().getAddress());
                listEmptyTextView.setText(R.string.category_list_not_found_for_location);
            } else {
                addressButton.setVisibility(View.GONE);
                addressButton.setText(getString(R.string.category_location_not_refine));
                listEmptyTextView.setText(R.string.category_list_location_not_refine);
            }
        }

        if (!isSearchMode) {

            ShopCategory[] shops = null;

            if (shopCategoryResponse != null) shops = shopCategoryResponse.getCatalogs();

            boolean emptyList = false;

            // The model's not-refine flag marks the list as empty whatever the response holds; a
            // zero-length catalog also marks it empty and shows llEmpty.
            if (FlipcatModel.getInstance().isNotRefineLocation()) emptyList = true;
            else if (shops != null && shops.length == 0 && shopCategoryResponse != null) {
                emptyList = true;
                llEmpty.setVisibility(View.VISIBLE);
                // An empty click listener makes llEmpty clickable, so taps on it are consumed
                // instead of reaching the views underneath.
                llEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }

            // When no location is needed, emptyList is forced to false, so an adapter is always
            // set, even for no shops or when the not-refine flag is set.
            if (user_location_require == 0) {
                addressButton.setVisibility(View.GONE);
                emptyList = false;
            } else {
                addressButton.setVisibility(View.VISIBLE);
            }

            {
                emptyLayout.setVisibility(View.GONE);

                listView.setVisibility(View.VISIBLE);

                if (!emptyList) {

                    // Rows call openShop, and a null or empty shop id is ignored.
                    CategoryAdapter adapter = new CategoryAdapter(ShopCategoryFragment.this, R.layout.shop_category_item, shops) {
                        @Override
                        public void openShop(String sid) {
                            if (sid != null && !sid.isEmpty()) startMainActivity(sid);
                        }
                    };

                    // With zero shops, the layout listener runs once and removes itself; the
                    // removeGlobalOnLayoutListener call is used below API 16 (JELLY_BEAN), where
                    // the newer name does not exist.
                    if (shops != null && shops.length == 0) {
                        // сдвигаем индикатор загрузки под видимые элементы списка
                        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                                // When the last row is visible, the loading view's top padding is
                                // the sum of the rows' heights plus 40: three rows of 100 px each
                                // give a padding of 340.
                                if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
                                    int h = 0;
                                    for (int i = 0; i < listView.getChildCount(); i++) {
                                        h += listView.getChildAt(i).getHeight();
                                    }
                                    if (waitLoadingView != null) {
                                        waitLoadingView.setPadding(0, h + 40, 0, 0);
                                    }

                                }
                            }
                        });
                        // After the listener is added, the list itself is hidden and llEmpty is
                        // shown.
                        llEmpty.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        llEmpty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }

                    listView.setAdapter(adapter);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        } else {
            // The search branch has the same layout trick but no override by the location
            // requirement, so an empty result shows both placeholders.
            ShopSearchCategory[] shops = null;

            if (shopSearchCategoryResponse != null) shops = shopSearchCategoryResponse.getCatalogs();

            boolean emptyList = false;

            if (FlipcatModel.getInstance().isNotRefineLocation()) emptyList = true;
            else if (shops != null && shops.length == 0 && shopSearchCategoryResponse != null) {
                emptyList = true;
            }

             if (!emptyList) {
                emptyLayout.setVisibility(View.GONE);

                listView.setVisibility(View.VISIBLE);


                SearchCategoryAdapter adapter = new SearchCategoryAdapter(ShopCategoryFragment.this, R.layout.shop_search_category_item, shops){
                    @Override
                    public void openShop(String sid) {
                        if (sid != null && !sid.isEmpty()) startMainActivity(sid);
                    }
                };

                if (shops != null && shops.length == 0) {
                    // сдвигаем индикатор загрузки под видимые элементы списка
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
                                int h = 0;
                                for (int i = 0; i < listView.getChildCount(); i++) {
                                    h += listView.getChildAt(i).getHeight();
                                }
                                if (waitLoadingView != null) {
                                    waitLoadingView.setPadding(0, h + 40, 0, 0);
                                }

                            }
                        }
                    });
                    llEmpty.setVisibility(View.VISIBLE);
                    llEmpty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }

                 listView.setAdapter(adapter);

              } else {
                llEmpty.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the shop screen with its id under "SID"; in search mode the current query goes along
     * as "TERM", and the no-animation flag suppresses the transition.
     */
    public void startMainActivity(String sid) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("SID", sid);
        if (isSearchMode)
            intent.putExtra("TERM", activity.getSearchCategoryText());

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Loads the delivery catalog for the category, using the model's filters for the current mode
     * plus the list filters and the sort order from FilterSettings; the receiver is bound to this
     * fragment.
     */
    private void startDeliveryTask() {
        ShopCategoryReceiver receiver = new ShopCategoryReceiver(ShopCategoryFragment.this);
        DeliveryTask task = new DeliveryTask(ShopCategoryFragment.this, receiver, R.string.loading,
                category, FlipcatModel.getInstance().getFiltersFor(mode),
                FilterSettings.getInstance().getListFilters(), FilterSettings.getInstance().getSort());

        task.execute();
    }

    /**
     * Same as startDeliveryTask, but for pickup.
     */
    private void startPickupTask() {
        ShopCategoryReceiver receiver = new ShopCategoryReceiver(ShopCategoryFragment.this);
        PickupTask task = new PickupTask(ShopCategoryFragment.this, receiver, R.string.loading,
                category, FlipcatModel.getInstance().getFiltersFor(mode), FilterSettings.getInstance().getListFilters(),
                FilterSettings.getInstance().getSort());

        task.execute();
    }

    /**
     * Skipped when the fragment has no activity. The category id is sent as a string, and the
     * loading animation restarts until setShopSearchCategoryResponse stops it.
     */
    private void startSearchDeliveryTask(String query) {
        if (getSherlockActivity() != null) {
            ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getSherlockActivity(), this);
            SearchDeliveryTask task = new SearchDeliveryTask(getSherlockActivity(), receiver, R.string.loading, query,
                    FlipcatModel.getInstance().getFiltersFor(mode), "" + category.getId());

            task.execute();
            waitLoadingView.startLoadingAnimation();
        }
    }

    private void startSearchPickupTask(String query) {
        if (getSherlockActivity() != null) {
            ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getSherlockActivity(), this);
            SearchPickupTask task = new SearchPickupTask(getSherlockActivity(), receiver, R.string.loading, query,
                    FlipcatModel.getInstance().getFiltersFor(mode), "" + category.getId());

            task.execute();
            waitLoadingView.startLoadingAnimation();
        }
    }

    /**
     * A null response is replaced by a new empty one, so the data counts as loaded; search("")
     * then does not reload the catalog unless search mode was on.
     */
    public void setShopCategoryResponse(ShopCategoryResponse response) {
        if (response == null) {
            shopCategoryResponse = new ShopCategoryResponse();
        } else {
            shopCategoryResponse = response;
        }

        updateViews();
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }


    @Override
    public void onLocationChange(final LbsInfo lbsInfo) {
        countLocationRequest++;

        // On the tenth call collecting stops: a poor fix loads the data without an address, and a
        // good one without an error is turned into an address.
        if (countLocationRequest == MAX_COUNT_LOCATION_REQUEST) {
            wifiAndCellCollector.stopCollect();

            if (lbsInfo == null || lbsInfo.lbsPrecision == null || !(Double.valueOf(lbsInfo.lbsPrecision) < 2000)) {
                getSherlockActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDataTask();
                    }
                });
            } else {
                wifiAndCellCollector.stopCollect();
                if (!FlipcatModel.getInstance().isLocationRefine() && !lbsInfo.isError) {
                    // The coordinates are parsed from lbsInfo's strings; the provider name only
                    // labels the Location object.
                    Location location = new Location(LocationManager.NETWORK_PROVIDER);
                    location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                    location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                    startAddressRefine(location);
                }
            }
        } else if (countLocationRequest <= MAX_COUNT_LOCATION_REQUEST) {
            if (lbsInfo == null || lbsInfo.lbsPrecision == null || !(Double.valueOf(lbsInfo.lbsPrecision) < 2000)) {
                wifiAndCellCollector.requestMyLocation();
            } else {
                wifiAndCellCollector.stopCollect();
                if (!FlipcatModel.getInstance().isLocationRefine()) {
                    if (!lbsInfo.isError) {
                        Location location = new Location(LocationManager.NETWORK_PROVIDER);
                        location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                        location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                        startAddressRefine(location);
                    } else {
                        // A good fix that carries an error shows its message in a dialog on the UI
                        // thread, and only while the fragment is still attached.
                        if (getSherlockActivity() != null) {
                            getSherlockActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (lbsInfo.isError) {
                                        if (alert != null && alert.isShowing()) {
                                            alert.hide();
                                        }

                                        if (getSherlockActivity() != null) {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                                            builder.setMessage(lbsInfo.errorMessage).setCancelable(false)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                            alert = builder.create();
                                            alert.show();
                                        }
                                    } else {
                                        startDataTask();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns coordinates into an address with AddressTask. On success the first address, if any, is
     * stored in the model; with no addresses the previous one is kept. Data loads either way.
     */
    private void startAddressRefine(Location location) {
        if (getSherlockActivity() != null) {
            AddressReceiver receiver = new AddressReceiver(getSherlockActivity()) {
                @Override
                public void onSuccessAddresses(AddressResponse result) {
                    if (result.getAddresses().size() > 0) {
                        FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                    }
                    startDataTask();
                }

                @Override
                public void onFailure(final String message) {
                    startDataTask();
                    FlipcatUtils.showToastMsg(ShopCategoryFragment.this.getSherlockActivity(),
                            ShopCategoryFragment.this.getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShopCategoryFragment.this.activity);
                    builder.setTitle(R.string.address_not_found);
                    builder.setMessage(R.string.open_map_for_refine_manual);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            openMap();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            };

            AddressTask task = new AddressTask(getSherlockActivity(), receiver, R.string.loading,
                    location.getLatitude(), location.getLongitude());

            task.execute();
        }
    }

    /**
     * Reuses the activity's current search text, so a query typed while the location was being
     * resolved gets search results instead of the catalog.
     */
    private void startDataTask() {
        if (user_location_require == 1) addressButton.setText(FlipcatModel.getInstance().getAddress());
        search(activity.getSearchCategoryText());
    }

    /**
     * Text length picks one of three paths: empty text reloads the catalog when needed, one or two
     * characters only show the minimum-length hint, and three or more start a delayed search.
     */
    @Override
    public void search(final String text) {
        if (text.length() == 0) {
            // Empty text reloads only when leaving search mode or when nothing has loaded yet; for
            // example, clearing "pizza" after a search brings the catalog back, and otherwise the
            // current list stays.
            if (isSearchMode || shopCategoryResponse == null) {
                isSearchMode = false;

                listView.setAdapter(null);
                emptyLayout.setVisibility(View.GONE);

                if (user_location_require == 1) minTextView.setVisibility(View.GONE);

                if (mode == 0) {
                    startDeliveryTask();
                } else {
                    startPickupTask();
                }
            }
        } else if (text.length() < 3) {
            isSearchMode = true;
            listView.setVisibility(View.GONE);


            if (user_location_require == 1) {
                addressButton.setVisibility(View.VISIBLE);
                minTextView.setVisibility(View.VISIBLE);
            } else {
                addressButton.setVisibility(View.GONE);
            }

            emptyLayout.setVisibility(View.GONE);
        } else {
            isSearchMode = true;
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            if (user_location_require == 1) {
                addressButton.setVisibility(View.VISIBLE);
                minTextView.setVisibility(View.GONE);
            } else {
                addressButton.setVisibility(View.GONE);
            }

            // Each call cancels the pending search, so after typing "pizz" and then "pizza" within
            // 500 ms only "pizza" is sent. The new Handler posts to the looper of the calling
            // thread.
            if (delayedHandler != null) {
                delayedHandler.removeCallbacks(delayedRunnable);
            }
            delayedHandler = new Handler();

            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mode == 0) {
                        startSearchDeliveryTask(text);
                    } else {
                        startSearchPickupTask(text);
                    }
                }
            };

            delayedHandler.postDelayed(delayedRunnable, 500);
        }
    }

    @Override
    public void setShopSearchCategoryResponse(ShopSearchCategoryResponse response) {
        // Null is replaced by an empty response so that updateViews sees loaded data; the
        // animation started by the search task is then stopped.
        if (response == null) {
            shopSearchCategoryResponse = new ShopSearchCategoryResponse();
        } else {
            shopSearchCategoryResponse = response;
        }

        updateViews();

        waitLoadingView.stopLoadingAnimation();
    }
}
