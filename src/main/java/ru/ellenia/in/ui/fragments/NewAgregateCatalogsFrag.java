/*
 * Shows a network-loaded list of aggregate catalogs for one scope id, which the user can filter
 * and use to open a shop. onCreate reads the "id" and "title" arguments. Each onStart resets state
 * through initViews, which starts an AgregateCatalogsTask whose receiver is given this fragment;
 * setCatalogsArray, setCatalogsTotalCount, updateViews and setListViewData then turn the result
 * into list rows. Between onResume and onPause a WifiAndCellCollector reports fixes to
 * onLocationChange, which may resolve an address through an AddressTask before loading catalogs.
 * The FlipcatModel singleton holds the shared refined-location flag and address, which drive the
 * address button text and whether refinement runs.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.settings.PreferenceSettings;

import igor.shutrov.LoadingView;

import org.apache.commons.lang.ArrayUtils;

import ru.ellenia.in.adapters.AgregateCatalogsAdapter;
import ru.ellenia.in.net.catalogs.AgregateCatalogsReceiver;
import ru.ellenia.in.net.catalogs.AgregateCatalogsResponse;
import ru.ellenia.in.net.catalogs.AgregateCatalogsTask;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.ShopMapActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.net.map_address.AddressReceiver;
import ru.lanvivan.vvvshop.net.map_address.AddressResponse;
import ru.lanvivan.vvvshop.net.map_address.AddressTask;
import ru.lanvivan.vvvshop.net.yandex.LbsInfo;
import ru.lanvivan.vvvshop.net.yandex.LbsLocationListener;
import ru.lanvivan.vvvshop.net.yandex.WifiAndCellCollector;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class NewAgregateCatalogsFrag extends DetailFragment implements NetConstants, LbsLocationListener {
    private Category category;
    private LoadingView waitLoadingView;
    private ListView listView;
    private Button addressButton;
    private AgregateCatalogsAdapter catalogsAdapter;
    private RelativeLayout emptyLayout;
    private TextView listEmptyTextView;
    /**
     * Last array passed to setCatalogsArray, null right after initViews; updateViews uses it only
     * to decide whether the empty view shows, while rows come from the activity's response.
     */
    private AgregateCatalogsResponse.Catalog[] catalogsArray;
    private FlipcatActivity activity;
    /**
     * Cleared in onCreate before onCreateView runs, which hides the address button and makes
     * initViews load catalogs without waiting for a location fix.
     */
    private boolean needShowMap = true;
    private long scopeId;
    /**
     * Paging cursor; zero tells setListViewData to build a new adapter, any other value makes it
     * append to the existing rows.
     */
    private int offset;
    private int limit;
    private boolean isLoadingData;
    /**
     * Stays -1 until setCatalogsTotalCount is called, so callers can tell "unknown" from an empty
     * result.
     */
    private int totalCount = -1;
    private ActionBar actionBar;
    private String title;
    private AutoCompleteTextView searchEditText;
    private WifiAndCellCollector wifiAndCellCollector;
    private static final int MAX_COUNT_LOCATION_REQUEST = 10;
    /**
     * Number of onLocationChange callbacks since the last onResume, compared against
     * MAX_COUNT_LOCATION_REQUEST.
     */
    private int countLocationRequest;
    /**
     * Kept so a later location error can hide a still-showing earlier error dialog.
     */
    private AlertDialog alert;

    public void setCategory(Category category) {
        this.category = category;
    }


    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UUID lives in the activity's private preferences, so the collector gets the same id
        // on every launch; it is generated and committed only when missing.
        SharedPreferences settings = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
        String UUID = settings.getString("UUID", null);
        if (UUID == null) {
            UUID = FlipcatUtils.generateUUID();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UUID", UUID);
            editor.commit();
        }
        // Passing this as the listener routes every fix or error back to onLocationChange.
        wifiAndCellCollector = new WifiAndCellCollector(getSherlockActivity(), this, UUID);
        needShowMap = false;
        activity = (FlipcatActivity) getActivity();
        Bundle args = getArguments();
        // Arguments must be set before the fragment is created, since a null bundle would throw
        // here.
        scopeId = args.getLong("id");
        offset = 0;
        // Default page size; startCatalogsTask replaces it with 1000 in city mode.
        limit = 15;
        title = args.getString("title");
    }

    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalogs_fragment, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyView);

        // установим кастомный шрифт
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-LightItalic.ttf");
        // найдем TextView по идентификатору
        listEmptyTextView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        listEmptyTextView.setTypeface(font);

        addressButton = (Button) view.findViewById(R.id.addressButton);
        addressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMap();
            }
        });
        if (!needShowMap) {
            addressButton.setVisibility(View.GONE);
        }
        searchEditText = (AutoCompleteTextView) view.findViewById(R.id.et_search);
        // Each keystroke runs the adapter's Filter on the typed text; before the first data
        // arrives the adapter is null and typing does nothing.
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "]");
                if (catalogsAdapter != null) {
                    catalogsAdapter.getFilter().filter(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // The search field is shown only in city mode, where the whole list is fetched at once.
        if (activity.isCityMode()) {
            searchEditText.setVisibility(View.VISIBLE);
        } else {
            searchEditText.setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(R.id.listView);
        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        if (waitLoadingView != null) {
            waitLoadingView.setLoadingImage(R.drawable.loading36);
        }
        init_ActionBar();
        return view;
    }

    private void init_ActionBar() {
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);
        actionBar.setIcon(R.drawable.ic_action_bar_logo);

    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Starts the map screen only while attached, because getSherlockActivity is null after detach.
     */
    private void openMap() {
        if (getSherlockActivity()!=null) {
            Intent mapIntent = new Intent(getSherlockActivity(), ShopMapActivity.class);
            startActivity(mapIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives each resume a fresh budget of ten location callbacks.
        countLocationRequest = 0;
        wifiAndCellCollector.startCollect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops collection so no callbacks arrive while the fragment is paused.
        wifiAndCellCollector.stopCollect();
    }

    @Override
    public void onStart() {
        super.onStart();
        addressButton.setText("");
        initViews();
    }

    /**
     * Resetting offset to 0 makes the next setListViewData replace the adapter rather than append
     * to rows from an earlier start.
     */
    private void initViews() {
        offset = 0;
        isLoadingData = false;
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addressButton.setText(R.string.define_location);
        // Also clears isLoadingData, which is set again just below once loading starts.
        setCatalogsArray(null);
        if (FlipcatModel.getInstance().isLocationRefine()) {
            emptyLayout.setVisibility(View.GONE);
        }
        isLoadingData = true;
        waitLoadingView.startLoadingAnimation();
        if (needShowMap) {
            if (FlipcatModel.getInstance().isLocationRefine()) {
                addressButton.setText(FlipcatModel.getInstance().getAddress());
                startCatalogsTask((int) scopeId, offset, limit, false);
            } else {
                // requestMyLocation runs on a new thread, and its result comes back through
                // onLocationChange.
                new Thread() {
                    public void run() {
                        wifiAndCellCollector.requestMyLocation();
                    }
                }.start();
            }
        } else {
            startCatalogsTask((int) scopeId, offset, limit, false);
        }
    }


    @Override
    public void onLocationChange(final LbsInfo lbsInfo) {
        countLocationRequest++;
        // Tenth callback: collection stops whatever the outcome.
        if (countLocationRequest == MAX_COUNT_LOCATION_REQUEST) {
            wifiAndCellCollector.stopCollect();
            // Precision is parsed from a string; for example "1500" passes and refines the
            // address, while "2500" or a missing value falls to the else branch and loads catalogs
            // without an address.
            if (lbsInfo != null && lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000) {
                wifiAndCellCollector.stopCollect();
                if (!FlipcatModel.getInstance().isLocationRefine() && !lbsInfo.isError) {
                    Location loc = new Location("network");
                    loc.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                    loc.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                    startAddressRefine(loc);
                }
            } else {
                startCatalogsTask((int) scopeId, offset, limit, false);
            }
        } else if (countLocationRequest <= MAX_COUNT_LOCATION_REQUEST) {
            // A precise enough fix stops collection at once, so later callbacks do not start a
            // second refinement.
            if (lbsInfo != null && lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000) {
                wifiAndCellCollector.stopCollect();
                if (!FlipcatModel.getInstance().isLocationRefine()) {
                    if (!lbsInfo.isError) {
                        Location loc = new Location("network");
                        loc.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                        loc.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                        startAddressRefine(loc);
                    } else {
                        // An error report is shown as a modal dialog with the collector's message
                        // instead of a refinement.
                        if (getSherlockActivity()!=null) {
                            // Dialogs have to be built and shown on the UI thread, so this work is
                            // posted with runOnUiThread.
                            getSherlockActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (alert != null && alert.isShowing()) {
                                        alert.hide();
                                    }
                                    // Checked again inside the runnable because the fragment may
                                    // detach before it runs.
                                    if (getSherlockActivity()!=null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                                        builder.setMessage(lbsInfo.errorMessage)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        alert = builder.create();
                                        alert.show();
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                // An imprecise or empty fix asks for another one, and each answer counts toward
                // the limit of ten.
                wifiAndCellCollector.requestMyLocation();
            }
        }
    }

    /**
     * Parameters shadow the fields of the same name, so callers pass the paging values explicitly;
     * showLoading is forwarded to the task.
     */
    public void startCatalogsTask(int scopeId, int offset, int limit, boolean showLoading) {
        if (FlipcatModel.getInstance().isLocationRefine()) {
            addressButton.setText(FlipcatModel.getInstance().getAddress());
        }
        int pageSize = limit;
        // City mode requests up to 1000 catalogs in one call instead of the page limit.
        if (activity.isCityMode()) {
            pageSize = 1000;
        }

        AgregateCatalogsTask catalogsTask = new AgregateCatalogsTask(activity,
                new AgregateCatalogsReceiver<AgregateCatalogsResponse>((Context) activity, this),
                R.string.loading,
                scopeId, offset, pageSize, needShowMap, showLoading, FilterSettings.getInstance().getSort());
        // The task runs with an empty Params array, so its inputs are only the constructor values.
        catalogsTask.execute(new Params[0]);
    }

    public AgregateCatalogsResponse.Catalog[] getCatalogsArray() {
        return catalogsArray;
    }

    /**
     * Storing a result also marks loading as finished.
     */
    public void setCatalogsArray(AgregateCatalogsResponse.Catalog[] catalogsArray) {
        isLoadingData = false;
        this.catalogsArray = catalogsArray;
    }

    public void setCatalogsTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void updateViews() {
        // Returns early in effect when detached, because getString and the views need a live
        // activity.
        if (this != null && getSherlockActivity()!=null) {
            waitLoadingView.stopLoadingAnimation();
            // With no connected network, an error message is shown and the list views keep their
            // previous visibility.
            if (!internetAvailable()) {
                ru.ellenia.in.other.FlipcatUtils.showMessage(getSherlockActivity(), getString(R.string.network_error), R.string.error, null);
            } else {
                if (FlipcatModel.getInstance().isLocationRefine()) {
                    addressButton.setText(FlipcatModel.getInstance().getAddress());
                } else {
                    addressButton.setText(getString(R.string.category_location_not_refine));
                }
                // The empty layout shows only for a non-null, zero-length array while the activity
                // holds a response; a null array, as after initViews, shows the list instead.
                boolean isEmptyVisible = false;
                if (catalogsArray != null) {
                    if (catalogsArray.length == 0) {
                        if (activity.getCatalogsResponse()!=null) {
                            isEmptyVisible = true;
                        }
                    }
                }
                if (!isEmptyVisible) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Rows come from the activity's stored response, and default to an empty array
                    // when there is none.
                    AgregateCatalogsResponse.Catalog[] items = new AgregateCatalogsResponse.Catalog[0];
                    if (activity.getCatalogsResponse() != null) {
                        items = activity.getCatalogsResponse().getCatalogs();
                    }
                    setListViewData(items);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Returns true only when an active network exists and its state is CONNECTED.
     */
    public boolean internetAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSherlockActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conMgr.getActiveNetworkInfo();
        return (mWifi != null) && (mWifi.getState() == NetworkInfo.State.CONNECTED);
    }

    public void setListViewData(AgregateCatalogsResponse.Catalog[] items) {
        // For the first page, a fresh adapter whose openShop starts the shop screen replaces the
        // list and search adapters.
        if (offset == 0) {
            catalogsAdapter = new AgregateCatalogsAdapter(activity, R.layout.catalogs_item, items) {
                @Override
                public void openShop(String sid) {
                    activity.startMainActivity(sid);
                    // In city mode the chosen sid is saved as CITY_SELECTED_ITEM and this activity
                    // finishes after starting the shop screen.
                    if (activity.isCityMode()) {
                        PreferenceSettings preferenceSettings = new PreferenceSettings(activity);
                        preferenceSettings.set("CITY_SELECTED_ITEM", sid);
                        activity.finish();
                    }
                }
            };
            listView.setAdapter(catalogsAdapter);
            // The autocomplete suggestions show each Catalog through its toString.
            ArrayAdapter<AgregateCatalogsResponse.Catalog> adapter =
                    new ArrayAdapter<AgregateCatalogsResponse.Catalog>(activity,
                            android.R.layout.simple_list_item_1, items);
            searchEditText.setAdapter(adapter);

        } else {
            // For a later page, new items are merged into the current rows.
            AgregateCatalogsResponse.Catalog[] oldItems = new AgregateCatalogsResponse.Catalog[]{};

            if (catalogsAdapter != null) {
                oldItems = catalogsAdapter.getItms();
            }

            if (items != null) {
                for (AgregateCatalogsResponse.Catalog catalog : items) {
                    // Deduplication uses Catalog.equals; for example, old [A, B] plus new [B, C]
                    // gives [A, B, C].
                    if (!ArrayUtils.contains(oldItems, catalog)) {
                        oldItems = (AgregateCatalogsResponse.Catalog[]) ArrayUtils.add(oldItems, catalog);
                    }
                }
            }
            ArrayAdapter<AgregateCatalogsResponse.Catalog> adapter =
                    new ArrayAdapter<AgregateCatalogsResponse.Catalog>(activity,
                            android.R.layout.simple_list_item_1, oldItems);
            searchEditText.setAdapter(adapter);

            // The merged array replaces the adapter's items, then notifyDataSetChanged redraws the
            // list.
            catalogsAdapter.setItms(oldItems);
            catalogsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home button acts like the back key.
                getSherlockActivity().onBackPressed();
                result = true;
                break;

            default:
                result = false;
        }

        return result;
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION opens the shop screen without a transition; the sid travels as
     * the "SID" extra.
     */
    public void startMainActivity(String sid) {
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.putExtra("SID", sid);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(mainIntent);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }


    /**
     * Only valid after setListViewData has created the adapter.
     */
    public void refreshList() {
        catalogsAdapter.notifyDataSetChanged();
    }

    /**
     * The long scope id is cast to int here and in every startCatalogsTask call.
     */
    public int getScopeId() {
        return (int) scopeId;
    }

    public void setScopeId(long scopeId) {
        this.scopeId = scopeId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Turns coordinates into an address; on success catalogs load for the current scope and
     * paging.
     */
    private void startAddressRefine(final Location myCoordinate) {
        if (getSherlockActivity()!=null) {
            AddressReceiver addressReceiver = new AddressReceiver(getSherlockActivity()) {
                public void onSuccessAddresses(AddressResponse result) {
                    // Only the first address is stored; an empty list stores nothing and starts no
                    // catalog load.
                    if (result.getAddresses().size() > 0) {
                        FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                        startCatalogsTask((int) scopeId, offset, limit, false);
                    }
                }

                // The user sees both a short toast and a dialog whose positive button opens the
                // map for manual refinement.
                public void onFailure(String message) {
                    FlipcatUtils.showToastMsg(getSherlockActivity(), getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.address_not_found);
                    builder.setMessage(R.string.open_map_for_refine_manual);
                    builder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            openMap();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create();
                    // Touching outside the dialog does not close it, so the user must pick a
                    // button.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            };
            // The task takes latitude first, then longitude.
            AddressTask addressTask = new AddressTask(getSherlockActivity(), addressReceiver, R.string.loading, myCoordinate.getLatitude(), myCoordinate.getLongitude());
            addressTask.execute(new Params[0]);
        }
    }
}
