/*
 * Loads and lists the catalogs of one scope, first finding the device's address when the map
 * button is enabled. onStart resets paging and either reuses an address already refined in the
 * shared FlipcatModel or asks the WifiAndCellCollector for a position. Location callbacks come
 * back through onLocationChange, which counts them and sends a fix more precise than 2000 to a
 * reverse-geocoding AddressTask. Both its success and its failure start the catalogs task.
 * updateViews renders the catalogs response held by the activity, and setListViewData either
 * builds a new adapter (offset 0) or merges a further page into the existing one.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.settings.PreferenceSettings;

import igor.shutrov.LoadingView;

import org.apache.commons.lang.ArrayUtils;

import ru.ellenia.in.adapters.AgregateCatalogsAdapter;
import ru.ellenia.in.net.catalogs.AgregateCatalogsReceiver;
import ru.ellenia.in.net.catalogs.AgregateCatalogsResponse;
import ru.ellenia.in.net.catalogs.AgregateCatalogsResponse.Catalog;
import ru.ellenia.in.net.catalogs.AgregateCatalogsTask;
import ru.ellenia.in.ui.AgregateScopesActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.ShopMapActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.map_address.AddressReceiver;
import ru.lanvivan.vvvshop.net.map_address.AddressResponse;
import ru.lanvivan.vvvshop.net.map_address.AddressTask;
import ru.lanvivan.vvvshop.net.yandex.LbsInfo;
import ru.lanvivan.vvvshop.net.yandex.LbsLocationListener;
import ru.lanvivan.vvvshop.net.yandex.WifiAndCellCollector;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class AgregateCatalogsFragment extends DetailFragment implements NetConstants, LbsLocationListener {

    /**
     * How many location callbacks are counted before giving up on precision: on the tenth, a fix
     * that is still imprecise loads catalogs without any address.
     */
    private static final int MAX_COUNT_LOCATION_REQUEST = 10;
    private AgregateCatalogsResponse.Catalog[] catalogsArray;
    /**
     * Reset to 0 in onResume, so every resume gets a full run of attempts.
     */
    private int countLocationRequest;
    /**
     * Set true when initViews starts a load and cleared again by setCatalogsArray.
     */
    private boolean isLoadingData;
    private RelativeLayout emptyLayout;
    private TextView listEmptyTextView;
    private LoadingView waitLoadingView;
    private long scopeId;
    /**
     * When false, the address button is hidden and catalogs load at once, with no location lookup;
     * the value is also passed to the catalogs task.
     */
    private boolean needShowMap = true;
    private WifiAndCellCollector wifiAndCellCollector;
    private AlertDialog alert;

    private AutoCompleteTextView searchEditText;
    private Button addressButton;

    private ListView listView;
    private AgregateCatalogsAdapter catalogsAdapter;
    /**
     * Stays -1 until setCatalogsTotalCount delivers a count.
     */
    private int totalCount = -1;
    /**
     * Paging offset: 0 makes setListViewData replace the adapter, and any other value appends to
     * the current items.
     */
    private int offset;
    /**
     * Page size, 15 from onCreate; in city mode startCatalogsTask overrides only its own parameter
     * to 1000 and leaves this field unchanged.
     */
    private int limit;
    private AgregateScopesActivity activity;
    private ActionBar actionBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The UUID lives in this activity's private preferences, so the collector gets the same
        // identifier on later launches; it is generated only when absent.
        SharedPreferences settings = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
        String uuid = settings.getString("UUID", null);
        if(uuid == null){
            uuid = FlipcatUtils.generateUUID();
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("UUID", uuid);
            edit.commit();
        }

        wifiAndCellCollector = new WifiAndCellCollector(getSherlockActivity(), this, uuid);

        // The fragment must be hosted by an AgregateScopesActivity, otherwise this cast throws
        // ClassCastException.
        activity = (AgregateScopesActivity) getActivity();

        // The fragment must be created with an arguments bundle; a missing "id" entry reads as 0.
        scopeId = getArguments().getLong("id");

        offset = 0;
        limit = 15;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.catalogs_fragment, container, false);

        emptyLayout = (RelativeLayout)view.findViewById(R.id.emptyView);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-LightItalic.ttf");
        listEmptyTextView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        listEmptyTextView.setTypeface(typeface);

        addressButton = (Button)view.findViewById(R.id.addressButton);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        if (!needShowMap) {
            addressButton.setVisibility(View.GONE);
        }
        
        //КАТАЛОГИ
        searchEditText = (AutoCompleteTextView)view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
			
			// Filters on every text change; before the first load the adapter is null, so text
			// typed that early filters nothing.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");
				if (catalogsAdapter != null) {
					catalogsAdapter.getFilter().filter(s.toString());
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {   }
			
			public void afterTextChanged(Editable s) {   }
		});
        // The search box is only offered in city mode, where the whole list is loaded in one page.
        if(activity.isCityMode()){
        	searchEditText.setVisibility(View.VISIBLE);
        }else{
        	searchEditText.setVisibility(View.GONE);
        }
        listView = (ListView)view.findViewById(R.id.listView);

        waitLoadingView = (LoadingView) view.findViewById(R.id.waitLoadingView);
        if (waitLoadingView != null) {
            waitLoadingView.setLoadingImage(R.drawable.loading36);
        }
        initActionBar();
        return view;
    }

    public int getTotalCount() {
        return totalCount;
    }
    
    private void initActionBar(){
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Up navigation appears only when the activity has more than one scope to go back to.
        if(activity.getScopesResponse() == null || activity.getScopesResponse().size() <= 1){
        	actionBar.setDisplayHomeAsUpEnabled(false);
        	actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }else{
	    	actionBar.setDisplayHomeAsUpEnabled(true);
	    	actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
    	}
    	
        actionBar.setBackgroundDrawable(activity.getActionBarBackground());
        actionBar.setCustomView(R.layout.scope_bar);
        ImageView logo = (ImageView) actionBar.getCustomView().findViewById(R.id.scopeLogoImageView);
		String logoUrl = "http://api.shopservice.example/logos/shop/logo.png";
		FlipcatModel.getInstance().displayImage(logoUrl, logo);
		// A transparent icon hides the default one, so only the custom logo view is seen.
		actionBar.setIcon(android.R.color.transparent);
    }

    private void openMap() {
        if (getSherlockActivity() != null) {
            Intent intent = new Intent(getSherlockActivity(), ShopMapActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        countLocationRequest = 0;
        wifiAndCellCollector.startCollect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collection stops while the fragment is paused; onResume starts it again.
        wifiAndCellCollector.stopCollect();
    }

    @Override
    public void onStart() {
        super.onStart();
        addressButton.setText("");
        initViews();
    }

    /**
     * Runs on every onStart, so returning to the fragment reloads from the first page.
     */
    private void initViews() {
        offset = 0;
        isLoadingData = false;
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addressButton.setText(R.string.define_location);
        // Drops the previous results before the new load; this also clears isLoadingData, which is
        // set again just below.
        setCatalogsArray(null);

        if (FlipcatModel.getInstance().isLocationRefine()) {
            emptyLayout.setVisibility(View.GONE);
        }
        isLoadingData = true;
        waitLoadingView.startLoadingAnimation();
        if (needShowMap) {
            // A cached refined address skips the location lookup entirely.
            if (FlipcatModel.getInstance().isLocationRefine()) {
                addressButton.setText(FlipcatModel.getInstance().getAddress());
                startCatalogsTask((int) scopeId, offset, limit, false);
            }else{
                // requestMyLocation runs on a background thread. Its answers arrive through
                // onLocationChange, whose error branch posts to the UI thread before it touches
                // any dialog.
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
        // Only the tenth callback takes this branch. Precision "1500" parses to 1500 < 2000, so
        // the address is refined. Precision "2500", or no fix at all, loads catalogs without an
        // address.
        if (countLocationRequest == MAX_COUNT_LOCATION_REQUEST) {
            wifiAndCellCollector.stopCollect();

            // lbsPrecision is a string parsed with Double.valueOf, so a non-numeric value throws
            // NumberFormatException.
            if (lbsInfo != null && lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000) {
                wifiAndCellCollector.stopCollect();

                // If the address was already refined, nothing more is started from here.
                if (!FlipcatModel.getInstance().isLocationRefine()) {
                    if (!lbsInfo.isError) {
                        Location location = new Location("network");
                        location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                        location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                        startAddressRefine(location);
                    }
                }
            } else {
                startCatalogsTask((int) scopeId, offset, limit, false);
            }
        }
        else if (countLocationRequest <= MAX_COUNT_LOCATION_REQUEST) {

            if (lbsInfo != null && lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000) {
                wifiAndCellCollector.stopCollect();

                if (!FlipcatModel.getInstance().isLocationRefine()) {
                    if (!lbsInfo.isError) {
                        Location location = new Location("network");
                        location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                        location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                        startAddressRefine(location);
                    } else {
                        if (getSherlockActivity() != null) {
                            getSherlockActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hiding the previous alert keeps repeated location errors
                                    // from stacking dialogs.
                                    if (alert != null && alert.isShowing()) {
                                        alert.hide();
                                    }
                                    // Checked again because the runnable runs later, when the
                                    // fragment may have been detached.
                                    if (getSherlockActivity() != null) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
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
                // Each reply to this request comes back here and raises the counter, so retries
                // stop at ten.
                wifiAndCellCollector.requestMyLocation();
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names; only this call's limit is raised to 1000
     * in city mode. Sorting comes from FilterSettings, and showLoading is passed through to the
     * task.
     */
    public void startCatalogsTask(int scope, int offset, int limit, boolean showLoading) {

        if (FlipcatModel.getInstance().isLocationRefine()) {
            addressButton.setText(FlipcatModel.getInstance().getAddress());
        }
        
        if(activity.isCityMode()){
        	limit = 1000;
        }
        // The receiver is given both the activity and this fragment.
        AgregateCatalogsTask catalogsTask = new AgregateCatalogsTask(activity,
                new AgregateCatalogsReceiver<AgregateCatalogsResponse>(activity, this),
                R.string.loading, scope, offset, limit, needShowMap, showLoading, FilterSettings.getInstance().getSort());
        catalogsTask.execute();
    }

    public AgregateCatalogsResponse.Catalog[] getCatalogsArray() {
        return catalogsArray;
    }

    /**
     * Storing results also marks loading as finished.
     */
    public void setCatalogsArray(AgregateCatalogsResponse.Catalog[] catalogsArray) {
        isLoadingData = false;
        this.catalogsArray = catalogsArray;
    }

    public void setCatalogsTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void updateViews() {
        // Skips rendering once the fragment is no longer attached to an activity.
        if (this != null && getSherlockActivity() != null) {
            // The animation stops before the connectivity check, so it also stops when only the
            // network error is shown.
            waitLoadingView.stopLoadingAnimation();

            // Offline, an error message is shown and the list and empty view are left as they
            // were.
            if (!internetAvailable()) {
                ru.ellenia.in.other.FlipcatUtils.showMessage(getSherlockActivity(), getString(R.string.network_error), R.string.error, null);
            } else {

                if (FlipcatModel.getInstance().isLocationRefine()) {
                    addressButton.setText(FlipcatModel.getInstance().getAddress());
                } else {
                    addressButton.setText(getString(R.string.category_location_not_refine));
                }

                boolean isEmptyVisible = false;
                // The empty view needs this fragment's array to be non-null and empty and the
                // activity to hold a response. Otherwise the list shows the activity's catalogs,
                // or an empty array when the activity has no response.
                if (catalogsArray != null && catalogsArray.length == 0 && activity.getCatalogsResponse() != null) {
                    isEmptyVisible = true;
                }
                if (!isEmptyVisible) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    Catalog[] catalogs = new Catalog[0];
                    if(activity.getCatalogsResponse() != null){
                    	catalogs = activity.getCatalogsResponse().getCatalogs();
                    }
                    setListViewData(catalogs);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Only the CONNECTED state counts; a network that is still connecting is treated as offline.
     */
    public boolean internetAvailable(){
    	ConnectivityManager conMgr = (ConnectivityManager) getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
    	  return true;
    	}else{
    		return false;
    	}
    }

    /**
     * With offset 0 a fresh adapter replaces the list contents. Otherwise new catalogs are merged
     * into the items of the adapter built for an earlier first page, which must already exist.
     */
    public void setListViewData(AgregateCatalogsResponse.Catalog[] catalogs) {
        if (offset == 0) {
            catalogsAdapter = new AgregateCatalogsAdapter(activity, R.layout.catalogs_item, catalogs) {
                @Override
                public void openShop(String sid) {
                    activity.startMainActivity(sid);
                    
                    if(activity.isCityMode()){
                    	new PreferenceSettings(activity).set("CITY_SELECTED_ITEM", sid);
                    	activity.finish();
                    }
                }
            };
            listView.setAdapter(catalogsAdapter);
            // The suggestion list shows each Catalog through its toString, as ArrayAdapter does by
            // default.
            ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(activity, android.R.layout.simple_list_item_1, catalogs);
            searchEditText.setAdapter(adapter);
        } else {
        	AgregateCatalogsResponse.Catalog[] array = new AgregateCatalogsResponse.Catalog[0];
            if(catalogsAdapter != null){
            	array = catalogsAdapter.getItms();
            }
            if(catalogs != null){
                for (Catalog catalog : catalogs) {
                	// ArrayUtils.contains compares with equals, and add returns a new array. For
                	// example, existing [A, B] plus new [B, C] gives [A, B, C].
                	if(!ArrayUtils.contains(array, catalog)){
                		array = (AgregateCatalogsResponse.Catalog[]) ArrayUtils.add(array, catalog);
                	}
                }
            }
            // The suggestions are rebuilt so they also include the appended catalogs.
            ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(activity, android.R.layout.simple_list_item_1, array);
            searchEditText.setAdapter(adapter);
            catalogsAdapter.setItms(array);
            catalogsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The home button acts as Back; other items are left unhandled (false).
            case android.R.id.home:
                getSherlockActivity().onBackPressed();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Passes the shop id under the "SID" extra and suppresses the transition animation.
     */
    public void startMainActivity(String sid) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("SID", sid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    /**
     * Requires an adapter, which exists only after the first page has been shown.
     */
    public void refreshList() {
        catalogsAdapter.notifyDataSetChanged();
    }

    /**
     * Narrows the stored long id to int, the same cast used when starting catalog tasks.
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
     * Reverse-geocodes the fix. On success the first address found, if any, is stored in
     * FlipcatModel before catalogs load. On failure catalogs still load, and the user is offered
     * the map to choose an address by hand. Nothing happens once the fragment is detached.
     */
    private void startAddressRefine(Location location) {
        if (getSherlockActivity() != null) {
            AddressReceiver addressMapReceivers = new AddressReceiver(getSherlockActivity()) {

                @Override
                public void onSuccessAddresses(AddressResponse result) {
                    // An empty address list leaves the model's address untouched but still loads
                    // catalogs.
                    if (result.getAddresses().size() > 0) {
                        FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                    }
                    startCatalogsTask((int) scopeId, offset, limit, false);
                }

                @Override
                public void onFailure(String message) {
                    startCatalogsTask((int) scopeId, offset, limit, false);
                    FlipcatUtils.showToastMsg(getSherlockActivity(),
                            getString(R.string.address_not_found), Toast.LENGTH_SHORT);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.address_not_found);
                    builder.setMessage(R.string.open_map_for_refine_manual);
                    builder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    openMap();
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                    Dialog alertDialog = builder.create();
                    // Touching outside is ignored, so the dialog closes only through one of its
                    // buttons.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }

            };

            // The task takes latitude before longitude.
            AddressTask addressMapTask = new AddressTask(getSherlockActivity(), addressMapReceivers, R.string.loading,
                    location.getLatitude(), location.getLongitude());
            addressMapTask.execute();
        }
    }
}
