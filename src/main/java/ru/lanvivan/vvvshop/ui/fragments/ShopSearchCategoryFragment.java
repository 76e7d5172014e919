/*
 * Finds the user's position, turns it into an address, then searches shop catalogs for a term in
 * delivery or pickup mode and lists the results. The term and mode come from the fragment
 * arguments, and a UUID kept in the activity preferences is passed to WifiAndCellCollector, which
 * sends each position fix to onLocationChange. onStart may first ask the user to turn location on;
 * initViews then either searches at once, when FlipcatModel already has a refined location, or
 * requests a position on a background thread. A precise fix goes through startAddressRefine to
 * startDataTask. Results come back through setShopSearchCategoryResponse into updateViews.
 * Collection runs from onResume to onPause, and countLocationRequest limits how many fixes are
 * handled.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.android.commons.auth.Params;

import igor.shutrov.LoadingView;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.SearchCategoryAdapter;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategory;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryReceiver;
import ru.lanvivan.vvvshop.net.categories.ShopSearchCategoryResponse;
import ru.lanvivan.vvvshop.net.categories.delivery.SearchDeliveryTask;
import ru.lanvivan.vvvshop.net.categories.pickup.SearchPickupTask;
import ru.lanvivan.vvvshop.net.map_address.AddressReceiver;
import ru.lanvivan.vvvshop.net.map_address.AddressResponse;
import ru.lanvivan.vvvshop.net.map_address.AddressTask;
import ru.lanvivan.vvvshop.net.yandex.LbsInfo;
import ru.lanvivan.vvvshop.net.yandex.LbsLocationListener;
import ru.lanvivan.vvvshop.net.yandex.WifiAndCellCollector;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.MapActivity;

public class ShopSearchCategoryFragment extends DetailFragment implements LbsLocationListener, ShopSearchCategoryReceiver.SearchCategoryResult {
	public static final String PARAM_TERM = "PARAM_TERM";

	private String term;
	private int mode;
	private LinearLayout emptyLayout;
	private ShopSearchCategoryResponse shopCategoryResponse;
	private ListView listView;
	private Button addressButton;
	private TextView listEmptyTextView;
	private LoadingView waitLoadingView;
	private WifiAndCellCollector wifiAndCellCollector;
	/**
	 * Fixes received since the last onResume; onLocationChange uses it to stop after
	 * MAX_COUNT_LOCATION_REQUEST of them.
	 */
	private int countLocationRequest;
    private static final int MAX_COUNT_LOCATION_REQUEST = 10;
	private AlertDialog alert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The UUID is made once and kept in the activity's private preferences (mode 0), so later
		// views reuse it; commit writes it at once.
		SharedPreferences settings = getSherlockActivity().getPreferences(0);
		String uuid = settings.getString("UUID", null);
		if (uuid == null) {
			uuid = FlipcatUtils.generateUUID();
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("UUID", uuid);
			edit.commit();
		}

		wifiAndCellCollector = new WifiAndCellCollector(getSherlockActivity(), this, uuid);

		Bundle arguments = getArguments();
		// getArguments must not be null: the fragment needs arguments with PARAM_TERM and "mode",
		// where mode 0 means delivery and any other value pickup (see startDataTask).
		term = arguments.getString(PARAM_TERM);
		mode = arguments.getInt("mode");
		View v = inflater.inflate(R.layout.shop_category_fragment, container, false);
		emptyLayout = (LinearLayout) v.findViewById(R.id.emptyView);

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-LightItalic.ttf");
		listEmptyTextView = (TextView) emptyLayout.findViewById(R.id.listEmptyTextView);
		listEmptyTextView.setTypeface(font);

		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		TextView refineLocationTextView = (TextView) emptyLayout.findViewById(R.id.refineLocationTextView);
		refineLocationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
				}
			} );
		refineLocationTextView.setTypeface(font);

		addressButton = (Button) v.findViewById(R.id.addressButton);
		addressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
				}
			} );
		listView = (ListView) v.findViewById(R.id.listView);
		waitLoadingView = (LoadingView) v.findViewById(R.id.waitLoadingView);
		if (waitLoadingView != null) {
			waitLoadingView.setLoadingImage(R.drawable.loading36);
		}
		return v;
	}

    private void openMap(){
        Intent intent = new Intent(getSherlockActivity(), MapActivity.class);
        startActivity(intent);
    }

	@Override
	public void onResume() {
		// The count is reset before collection restarts, so each resume allows a new set of fixes.
		countLocationRequest = 0;
		super.onResume();
		wifiAndCellCollector.startCollect();
	}

	@Override
	public void onPause(){
		super.onPause();
		wifiAndCellCollector.stopCollect();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The address text is cleared until initViews or a later result sets it.
		addressButton.setText("");
		LocationManager locationManager = (LocationManager) getSherlockActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean locationServiceEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The location prompt appears only while the model flag is set, and the flag is cleared
		// whatever the user picks. After OK the search is not started here; when the settings
		// screen closes, onStart runs again and, with the flag now cleared, calls initViews.
		if (FlipcatModel.getInstance().isNeedShowLocationSettings()) {
			if (!locationServiceEnable) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
				builder.setTitle(R.string.location_service_disable);
				builder.setMessage(R.string.please_start_location_service);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						initViews();
					}
				});
				AlertDialog alertDialog = builder.create();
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
	 * Hides the list and the empty view, drops the old response and starts the spinner. With a
	 * refined location the search starts now; otherwise a position is requested off the UI thread
	 * and the flow goes on in onLocationChange. The empty text set here is shown if the view later
	 * turns out empty.
	 */
	private void initViews() {
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		shopCategoryResponse = null;
		waitLoadingView.startLoadingAnimation();
		addressButton.setText(R.string.define_location);
		if (FlipcatModel.getInstance().isLocationRefine()) {
			listEmptyTextView.setText(R.string.category_list_not_found_for_location);
			emptyLayout.setVisibility(View.GONE);
			startDataTask();
		} else {
			listEmptyTextView.setText(R.string.category_list_location_not_refine);
			new Thread() {
				public void run() {
					wifiAndCellCollector.requestMyLocation();
				}
			}.start();
		}
	}

	@Override
	public void updateViews() {
		// Runs only while attached, since getString and the adapter need the activity.
		if (this != null && getSherlockActivity() != null) {
			waitLoadingView.stopLoadingAnimation();
			ShopSearchCategory[] shops = null;
			if (shopCategoryResponse != null) {
				shops = shopCategoryResponse.getCatalogs();
			}
			if (FlipcatModel.getInstance().isLocationRefine()) {
				addressButton.setText(FlipcatModel.getInstance().getAddress());
				listEmptyTextView.setText(R.string.category_list_not_found_for_location);
			} else {
				addressButton.setText(getString(R.string.category_location_not_refine));
				listEmptyTextView.setText(R.string.category_list_location_not_refine);
			}

			// The empty view is shown when the model reports an unrefined location or when a
			// response holds zero catalogs; otherwise the list is shown.
			boolean isEmptyVisible = false;
			if (FlipcatModel.getInstance().isNotRefineLocation()) {
				isEmptyVisible = true;
			} else if (shops != null && shops.length == 0 && shopCategoryResponse != null) {
				isEmptyVisible = true;
			}

			if (!isEmptyVisible) {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				final SearchCategoryAdapter adapter = new SearchCategoryAdapter(this,
						R.layout.shop_search_category_item, shops) {
					@Override
					public void openShop(String sid) {
						if (sid != null && !sid.isEmpty()) {
							startMainActivity(sid);
						}
					}
				};

				// Чтобы отображался waitLoadingView при пустом результате
				if (shops != null && shops.length == 0) {
					// The listener removes itself on the first layout, so it runs once; the older
					// removal method is used below API 16, where the newer one does not exist. If
					// the last row is visible, the row heights are summed and the spinner is
					// padded that much plus 40 px so it sits below the rows: three rows of 100 px
					// give a top padding of 340.
					listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							// gets called after layout has been done but before display
							// so the height of the list items can be measured
							if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
								int height = 0;
								for (int i = 0; i < listView.getChildCount(); i++) {
									height += listView.getChildAt(i).getHeight();
								}

								if (waitLoadingView != null) {
									waitLoadingView.setPadding(0, height + 40, 0, 0);
								}
							}
						}
					});
				}
				listView.setAdapter(adapter);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens MainActivity for the chosen shop with the search term and no transition animation; the
	 * adapter calls it only with a non-empty sid.
	 */
	public void startMainActivity(String sid) {
		Intent dialogIntent = new Intent(getActivity(), MainActivity.class);
		dialogIntent.putExtra("SID", sid);
		dialogIntent.putExtra("TERM", term);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(dialogIntent);
	}

	/**
	 * Sends the term and the filters for the current mode; the result reaches
	 * setShopSearchCategoryResponse through the receiver. startPickupTask below differs only in
	 * the task class.
	 */
	private void startDeliveryTask() {
		ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getSherlockActivity(), this);
		SearchDeliveryTask task = new SearchDeliveryTask(getSherlockActivity(), receiver,
				R.string.loading, term, FlipcatModel.getInstance().getFiltersFor(mode));
		task.execute(new Params[] {});
		waitLoadingView.startLoadingAnimation();
	}

	private void startPickupTask() {
		ShopSearchCategoryReceiver receiver = new ShopSearchCategoryReceiver(getSherlockActivity(), this);
		SearchPickupTask task = new SearchPickupTask(getSherlockActivity(), receiver,
				R.string.loading, term, FlipcatModel.getInstance().getFiltersFor(mode));
		task.execute(new Params[] {});
		waitLoadingView.startLoadingAnimation();
	}

	@Override
	public void setShopSearchCategoryResponse(ShopSearchCategoryResponse shopCategoryResponse) {
		// A null response becomes an empty object, so updateViews treats it as a finished search
		// with no catalogs rather than as a search not yet loaded.
		if (shopCategoryResponse == null) {
			this.shopCategoryResponse = new ShopSearchCategoryResponse();
		} else {
			this.shopCategoryResponse = shopCategoryResponse;
		}
		updateViews();
		waitLoadingView.stopLoadingAnimation();
	}

	public LoadingView getWaitLoadingView() {
		return waitLoadingView;
	}

	@Override
	public void onLocationChange(final LbsInfo lbsInfo) {
		countLocationRequest++;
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
					// The parsed coordinates are wrapped in a Location only to pass latitude and
					// longitude to startAddressRefine; "network" is just the provider label.
					Location location = new Location("network");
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
					if (lbsInfo.isError) {
						if (getSherlockActivity() != null) {
							getSherlockActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (lbsInfo.isError) {
										// An open error dialog is hidden before a new one is
										// built, and the alert field keeps the newest one.
										if (alert != null && alert.isShowing()) {
											alert.hide();
										}
										if (getSherlockActivity() != null) {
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
									} else {
										startDataTask();
									}
								}
							});
						}
					} else {
						Location location = new Location("network");
						location.setLongitude(Double.valueOf(lbsInfo.lbsLongtitude));
						location.setLatitude(Double.valueOf(lbsInfo.lbsLatitude));					
						startAddressRefine(location);
					}
				}
			}
		}
	}

	/**
	 * Looks up addresses for the coordinates through AddressTask. On success the first address, if
	 * any, goes into the model and the search starts. On failure the search still runs with
	 * whatever address the model holds, and a toast plus a dialog offer to pick the place on the
	 * map.
	 */
	private void startAddressRefine(final Location location) {
		AddressReceiver receiver = new AddressReceiver(getSherlockActivity()) {
			@Override
			public void onSuccessAddresses(final AddressResponse result) {
				if (result.getAddresses().size() > 0) {
					FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
				}
				startDataTask();
			}

			@Override
			public void onFailure(String message) {
				startDataTask();
				FlipcatUtils.showToastMsg(getSherlockActivity(), getString(R.string.address_not_found), Toast.LENGTH_SHORT);
				AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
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
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		};
		AddressTask task = new AddressTask(getSherlockActivity(), receiver, R.string.loading, location.getLatitude(), location.getLongitude());
		task.execute(new Params[] {});
	}

	/**
	 * The button shows the model's current address, then the task is picked by mode: 0 means
	 * delivery, any other value pickup.
	 */
	private void startDataTask(){	
		addressButton.setText(FlipcatModel.getInstance().getAddress());
		if (mode == 0) {
			startDeliveryTask();
		} else {
			startPickupTask();
		}
	}

}
