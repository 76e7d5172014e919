/*
 * Loads and lists the shops (catalogs) of one scope, optionally after finding the device's
 * location. Each onStart goes through initViews, which resets paging and either starts the
 * catalogs request at once or first asks the WiFi and cell collector for a location on a
 * background thread. onLocationChange accepts a fix finer than 2000, reverse-geocodes it in
 * startAddressRefine, and then calls startCatalogsTask; a coarse fix on the final allowed callback
 * loads catalogs without an address. updateViews reads the catalogs response held by the activity
 * and passes it to setListViewData, which builds a new adapter when offset is 0 and merges items
 * otherwise. Text typed in the search box filters that adapter.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import org.apache.commons.lang.StringUtils;

import ru.ellenia.in.adapters.CatalogsAdapter;
import ru.ellenia.in.net.catalogs.CatalogsReceiver;
import ru.ellenia.in.net.catalogs.CatalogsResponse;
import ru.ellenia.in.net.catalogs.CatalogsResponse.Catalog;
import ru.ellenia.in.net.catalogs.CatalogsTask;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.ScopesActivity;
import ru.ellenia.in.ui.ShopMapActivity;
import ru.lanvivan.vvvshop.R;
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

/**
 * Класс фрагмента для отображения списка магазинов
 */
public class NewCatalogsFragment extends DetailFragment implements NetConstants, LbsLocationListener {
	
    /**
     * Максимальное кол-во запросов на получение геопозиции
     */
	private static final int MAX_COUNT_LOCATION_REQUEST = 10;

    /**
     * Список магазинов
     */
	private ListView listView;
    /**
     * Массивы магазинов
     */
	private Catalog[] catalogsArray;
    /**
     * Адаптер магазинов
     */
	private CatalogsAdapter catalogsAdapter;
    /**
     * Спинеры
     */
    private LoadingView waitLoadingView;
    /**
     * Флаг загрузки
     */
	private boolean isLoadingData;

	/**
	 * Start position of the requested page; 0 means the first page, and setListViewData then
	 * rebuilds the adapter instead of merging into it. Reset to 0 in onCreate and initViews.
	 */
	private int offset;
	/**
	 * Page size, 15 from onCreate; startCatalogsTask replaces it with 1000 in city mode for that
	 * call only, leaving this field unchanged.
	 */
	private int limit;
    /**
     * Activity
     */
    private ScopesActivity activity;
    /**
     * ID закведения
     */
    private long scopeId;
    /**
     * ActionBar
     */
    private ActionBar actionBar;

	/**
	 * While true, its initial value, the address button is shown and initViews may look up the
	 * location before loading catalogs; when false, catalogs load at once.
	 */
	private boolean needShowMap = true;
	/** фильтр по городу */
	private AutoCompleteTextView searchEditText;
	private Button addressButton;
	private RelativeLayout emptyLayout;
	private TextView listEmptyTextView;
	/**
	 * Created in onCreate, started in onResume and stopped in onPause; it reports fixes back
	 * through onLocationChange.
	 */
	private WifiAndCellCollector wifiAndCellCollector;
	/**
	 * Callbacks received since the last onResume, compared against MAX_COUNT_LOCATION_REQUEST to
	 * end the location search.
	 */
	private int countLocationRequest;
	/**
	 * Last error dialog built in onLocationChange, kept so it can be hidden before a new one is
	 * shown.
	 */
	private AlertDialog alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The UUID is generated once and stored in the activity's private preferences, so the
		// collector gets the same identifier on every later launch; commit writes it
		// synchronously.
		SharedPreferences settings = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
		String uuid = settings.getString("UUID", null);
		if (uuid==null)	{
			uuid = FlipcatUtils.generateUUID();
			Editor edit = settings.edit();
			edit.putString("UUID", uuid);
			edit.commit();
		}
		wifiAndCellCollector = new WifiAndCellCollector(getSherlockActivity(), this, uuid);
		
		// Throws ClassCastException if the host activity is not a ScopesActivity.
		activity = (ScopesActivity)getActivity();
		
		// Requires arguments with an "id" entry; Bundle.getLong returns 0 when the key is absent.
		scopeId = getArguments().getLong("id");
        offset = 0;
		limit = 15;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalogs_fragment, container, false);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyView);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-LightItalic.ttf");
        listEmptyTextView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
        listEmptyTextView.setTypeface(typeface);


        addressButton = (Button) view.findViewById(R.id.addressButton);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        if(!needShowMap){
            addressButton.setVisibility(View.GONE);
        }

        searchEditText = (AutoCompleteTextView) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");
                // The adapter exists only after the first setListViewData, so text typed before
                // results arrive does not filter anything.
                if (catalogsAdapter != null)
                    catalogsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The search box is shown only in city mode, the same mode in which the request limit
        // becomes 1000.
        if(activity.isCityMode()){
            searchEditText.setVisibility(View.VISIBLE);
        } else {
            searchEditText.setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(R.id.listView);

		waitLoadingView = (LoadingView)view.findViewById(R.id.waitLoadingView);
        if (waitLoadingView != null) 
        	waitLoadingView.setLoadingImage(R.drawable.loading36);

        initActionBar();
		return view;
	}
	
	private void initActionBar() {
	   	// инициализировать ActionBar
		actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Up navigation is enabled only when the activity's scopes response has more than one
        // entry; a null response or a single scope disables the home button. onOptionsItemSelected
        // turns that button into a back press.
        if (activity.getScopesResponse()!=null && activity.getScopesResponse().size()>1) {
        	actionBar.setDisplayHomeAsUpEnabled(true);
    		actionBar.setHomeButtonEnabled(true);
    		actionBar.setDisplayShowHomeEnabled(true);
    	} else {
    		actionBar.setDisplayHomeAsUpEnabled(false);
    		actionBar.setHomeButtonEnabled(false);
    		actionBar.setDisplayShowHomeEnabled(false);
    	}
        actionBar.setBackgroundDrawable(activity.getActionBarBackground());
        actionBar.setCustomView(R.layout.scope_bar);
        ImageView logo=(ImageView)actionBar.getCustomView().findViewById(R.id.scopeLogoImageView);
        FlipcatModel.getInstance().displayImage("http://api.shopservice.example/logos/shop/logo.png", logo);
        // A transparent icon keeps the default icon from showing beside the custom scope bar.
        actionBar.setIcon(android.R.color.transparent);
   }
	private void openMap(){
        // Returns without action when the fragment is no longer attached to an activity.
        if (getSherlockActivity()!=null) {
            Intent intent = new Intent(getSherlockActivity(), ShopMapActivity.class);
            startActivity(intent);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the counter gives every resume a fresh round of up to
		// MAX_COUNT_LOCATION_REQUEST location callbacks.
		countLocationRequest=0;
        wifiAndCellCollector.startCollect();
	}

	@Override
	public void onPause() {
		super.onPause();
		wifiAndCellCollector.stopCollect();
	}

	@Override
	public void onStart() {
		super.onStart();

		// initViews sets the placeholder text right after this.
		addressButton.setText(StringUtils.EMPTY);
		initViews();
	}

	private void initViews() {
        offset=0;
		isLoadingData=false;
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        addressButton.setText(ru.lanvivan.vvvshop.R.string.define_location);
		// setCatalogsArray also clears isLoadingData, so the flag is set to true again afterwards.
		setCatalogsArray(null);
		if (FlipcatModel.getInstance().isLocationRefine()) {
            emptyLayout.setVisibility(View.GONE);
		}
		isLoadingData=true;
		waitLoadingView.startLoadingAnimation();
        if(needShowMap){
            // When an address was already refined earlier, the location step is skipped and
            // catalogs load for that address.
            if (FlipcatModel.getInstance().isLocationRefine()) {
                addressButton.setText(FlipcatModel.getInstance().getAddress());
                startCatalogsTask((int)scopeId, offset, limit, false);
            } else {
                // requestMyLocation runs on a new thread so the UI thread is not blocked; the
                // error dialog in onLocationChange is therefore posted with runOnUiThread.
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        wifiAndCellCollector.requestMyLocation();
                    }
                };
                thread.start();
            }
        } else {
            startCatalogsTask((int)scopeId, offset, limit, false);
        }
	}

    /**
     * Получает от LBS Yandex информацию о местоположении и уточняет адрес по координатам
     * @param lbsInfo информация о местоположении
     */
    @Override
    public void onLocationChange(LbsInfo lbsInfo) {
        // With MAX_COUNT_LOCATION_REQUEST at 10, callbacks 1 to 9 either accept a fix or ask for
        // another, callback 10 stops collecting and either refines the address or loads catalogs
        // without one, and callbacks 11 and later fall through both branches.
        countLocationRequest++;
        if (countLocationRequest==MAX_COUNT_LOCATION_REQUEST) {
            wifiAndCellCollector.stopCollect();
                // lbsPrecision is a string parsed with Double.valueOf, which throws
                // NumberFormatException for text that is not a number; for example "150" passes
                // and "2500" does not.
                if (lbsInfo!=null && lbsInfo.lbsPrecision!=null && Double.valueOf(lbsInfo.lbsPrecision)<2000.0) {
                    wifiAndCellCollector.stopCollect();
                    if (!FlipcatModel.getInstance().isLocationRefine() && !lbsInfo.isError) {
                        Location location=new Location("network");
                        location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                        location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                        startAddressRefine(location);
                    }
                } else {
                    startCatalogsTask((int)scopeId, offset, limit, false);
                }
        } else if(countLocationRequest<=MAX_COUNT_LOCATION_REQUEST){
            // A fix finer than 2000 ends collection at once, before the limit is reached.
            if (lbsInfo!=null && lbsInfo.lbsPrecision!=null && Double.valueOf(lbsInfo.lbsPrecision)<2000.0) {
                    wifiAndCellCollector.stopCollect();
                    // The address is refined only once; when the model already has one, the fix is
                    // ignored.
                    if (!FlipcatModel.getInstance().isLocationRefine()) {
                        if (!lbsInfo.isError) {
                            Location location=new Location("network");
                            location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
                            location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));
                            startAddressRefine(location);
                        } else if (this.getSherlockActivity()!=null){
                            this.getSherlockActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The previous dialog is hidden so repeated errors do not
                                    // stack dialogs.
                                    if (alert!=null && alert.isShowing())
                                        alert.hide();

                                    if (NewCatalogsFragment.this.getSherlockActivity()!=null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                                        builder.setMessage(lbsInfo.errorMessage)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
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
            } else {
                // The fix is missing or too coarse; another request is made and its result arrives
                // as the next counted callback.
                wifiAndCellCollector.requestMyLocation();
            }
        }
    }
    /**
     * Reverse-geocodes the coordinates with an AddressTask; success and failure both end in
     * startCatalogsTask, so the list loads either way.
     */
    private void startAddressRefine(Location location) {
        if (getSherlockActivity()!=null) {
            AddressReceiver newReceiver = new AddressReceiver(getSherlockActivity()) {

                @Override
                public void onSuccessAddresses(AddressResponse result) {
                    // Only the first returned address is stored; an empty list leaves the model's
                    // address unchanged.
                    if (result.getAddresses().size()>0) {
                        FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                    }
                    startCatalogsTask((int)scopeId, offset,limit, false);
                }

                @Override
                public void onFailure(String message) {
                    // Catalogs load without an address first; the dialog then offers to open the
                    // map to choose one by hand.
                    startCatalogsTask((int)scopeId, offset,limit, false);
                    ru.lanvivan.vvvshop.other.FlipcatUtils.showToastMsg(getSherlockActivity(), getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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


                    final AlertDialog alertDialog = builder.create();
                    // The user must press a button to close it; touching outside does nothing.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            };
            // Latitude is passed before longitude.
            AddressTask task = new AddressTask(getSherlockActivity(), newReceiver, R.string.loading, location.getLatitude(), location.getLongitude());
            task.execute();
        }
    }
	
	/**
	 * Получить список магазинов по ID закведения
	 * @param scopeId
	 * @param offset
	 * @param limit
	 * @param showDialogs
	 */
	public void startCatalogsTask(int scopeId, int offset, int limit, boolean showDialogs) {
		if(FlipcatModel.getInstance().isLocationRefine()){
			addressButton.setText(FlipcatModel.getInstance().getAddress());
		}
		// The local parameter is replaced, so a city-mode request asks for up to 1000 shops while
		// the limit field stays as it was.
		if(activity.isCityMode()){
			limit = 1000;
		}
		// The receiver gets both the activity and this fragment; showDialogs is passed through
		// unchanged, and every caller in this class passes false.
		CatalogsTask catalogsTask = new CatalogsTask(activity, new CatalogsReceiver<CatalogsResponse>(activity, this), R.string.loading, scopeId, offset, limit, needShowMap, showDialogs);
		catalogsTask.execute();
	}
    /**
     * Получить лист массивы магазинов
     * @return массив магазинов
     */
	public Catalog[] getCatalogsArray() {
		return catalogsArray;
	}
    /**
     * Присвоить массив магазинов
     * @param catalogsArray массив магазинов
     */
	public void setCatalogsArray(Catalog[] catalogsArray) {
        // Storing results, including null from initViews, also clears the loading flag.
        isLoadingData=false;
        this.catalogsArray = catalogsArray;
	}

    @Override
    public void updateViews() {
        // Returns when the fragment is detached, since the steps below need the activity.
        if(this==null || getSherlockActivity()==null)
            return;

        // The spinner stops before the network check, so it also stops when only an error is
        // shown.
        waitLoadingView.stopLoadingAnimation();
        // With no connection only an error message appears; the list and empty views stay hidden
        // as initViews left them.
        if (!internetAvailable()) {
            ru.ellenia.in.other.FlipcatUtils.showMessage(getSherlockActivity(), getString(R.string.network_error), R.string.error, null);
        } else {
            boolean show_empty = false;
            if (FlipcatModel.getInstance().isLocationRefine()) {
                addressButton.setText(FlipcatModel.getInstance().getAddress());
            } else {
                addressButton.setText(getString(R.string.category_location_not_refine));
            }

            // The empty view appears only when catalogsArray is a non-null empty array and the
            // activity holds a response; a null catalogsArray shows the list, even one with no
            // items.
            if ((catalogsArray != null && catalogsArray.length == 0) && (activity.getCatalogsResponse() != null)) {
                show_empty = true;
            }

            if( !show_empty){
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Falls back to an empty array when the activity has no response yet.
                Catalog[] cts = new Catalog[0];
                if (activity.getCatalogsResponse() != null) {
                    cts = activity.getCatalogsResponse().getCatalogs();
                }
                setListViewData(cts);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Проверка доступности интернета
	 * @return доступность интернета
	 */
	public boolean internetAvailable() {
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable, as does any state other than CONNECTED.
		ConnectivityManager conMgr = (ConnectivityManager) getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = conMgr.getActiveNetworkInfo();

		return connected != null && connected.getState() == NetworkInfo.State.CONNECTED;
	}

    /** обновляем список 
     * @param cts*/
	public void setListViewData(Catalog[] cts) {
		// The first page replaces the adapter; choosing a shop opens the main activity for its id,
		// and in city mode also saves that id as the selected city item and closes the scopes
		// activity.
		if (offset==0) {
            catalogsAdapter = new CatalogsAdapter(activity, R.layout.catalogs_item, cts) {
				@Override
				public void openShop(String sid) {
                    activity.startMainActivity(sid);

                    if(activity.isCityMode()){
                        PreferenceSettings settings = new PreferenceSettings(activity);
                        settings.set("CITY_SELECTED_ITEM", sid);
                        activity.finish();
                    }
				}

			};
			listView.setAdapter(catalogsAdapter);
            // The autocomplete box gets its own ArrayAdapter over the same items, showing each
            // Catalog's toString.
            ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(
                    activity, android.R.layout.simple_list_item_1, cts);
            searchEditText.setAdapter(adapter);
		} else {
            // Later pages are merged into the current items, skipping any catalog
            // ArrayUtils.contains finds by equals; for example, existing [A, B] plus new [B, C]
            // gives [A, B, C].
            Catalog[] catItems = new Catalog[0];
            if(catalogsAdapter!=null){
                catItems = catalogsAdapter.getItms();
            }
            if(cts!=null){
                for(Catalog ctr : cts){
                    if(!ArrayUtils.contains(catItems, ctr)) {
                        catItems = (Catalog[]) ArrayUtils.add(catItems, ctr);
                    }
                }
            }
            ArrayAdapter<Catalog> adapter = new ArrayAdapter<Catalog>(
                    activity, android.R.layout.simple_list_item_1, catItems);
            searchEditText.setAdapter(adapter);
			// The existing adapter is updated in place, and notifyDataSetChanged redraws the list.
			catalogsAdapter.setItms(catItems);
			catalogsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// The home button behaves like the back button.
	        	getSherlockActivity().onBackPressed();
	            return true;
	    }	    
	    return false;
	}
	
	/**
	 * Запуск основной активити
	 */
	public void startMainActivity(String sid) {
		// Opens MainActivity with the shop id under the "SID" extra and no transition animation.
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("SID", sid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	};

    public LoadingView getWaitLoadingView() {
        return waitLoadingView;
    }

    public void refreshList() {
        // Requires an adapter, which exists only after the first setListViewData.
        this.catalogsAdapter.notifyDataSetChanged();
    }

    public int getScopeId() {
        // The long id is narrowed to int, so values outside the int range wrap.
        return (int)scopeId;
    }

    public void setScopeId(long id) {
        this.scopeId = id;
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
}
