/*
 * Lets the user pick a location on a Google map in one of three ways: long-pressing the map,
 * searching for an address with a suggestion dropdown, or asking for an automatic fix from
 * WifiAndCellCollector. All paths keep their result in the FlipcatModel singleton (address,
 * latitude, longitude, auto mode and refine flag). updateMap reads that model to redraw the single
 * marker `current`, fill the search field and move the camera. Address lookups run through the two
 * updateAddress overloads, which wrap AddressTask. Their AddressReceiver callbacks write the first
 * address into the model and then refresh the map on the UI thread. The nested adapter and cursor
 * turn a typed query into rows for the search dropdown.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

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

/**
 * The activity is its own click, query-text and location listener; it passes itself to
 * WifiAndCellCollector in onCreate, so fixes come back to onLocationChange.
 */
public class ShopMapActivity extends CommonActivity implements NetConstants, View.OnClickListener, SearchView.OnQueryTextListener, LbsLocationListener {
    /**
     * Caps how many onLocationChange callbacks one automatic request may consume; on the tenth
     * callback collection stops and the map is refreshed whatever the precision.
     */
    private static final int MAX_COUNT_LOCATION_REQUEST = 10;
    private SearchView searchView;
    private SupportMapFragment mapFragment;
    private ActionBar actionBar;
    private MenuItem autoLocation;
    private SearchView.SearchAutoComplete searchText;
    private WifiAndCellCollector wifiAndCellCollector;
    private ImageView backImageView;
    private GoogleMap map;
    /**
     * The only marker this activity places; every path that sets a new location removes it first,
     * and updateMap removes it again before adding the replacement.
     */
    private Marker current;
    /**
     * Reset to 0 by autoRefineLocationEnable and incremented once per onLocationChange, so a new
     * automatic request always gets the full allowance of callbacks.
     */
    private int countLocationRequest;
    private ProgressBar waitProgressBar;
    /**
     * Created lazily on the first non-empty query text and then handed to every new
     * SearchSuggestionsAdapter.
     */
    private SearchSuggestionsAdapter.SuggestionsCursor suggestionCursor;
    /**
     * The last error dialog opened from onLocationChange; it is hidden before a new one is shown
     * so they do not stack.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPreferences uses a preference file private to this activity, so the identifier is
        // generated on the first launch and the same value is read back afterwards.
        SharedPreferences sharedPrefs = this.getPreferences(Context.MODE_PRIVATE);
        String uuId = sharedPrefs.getString("UUID", null);
        if (uuId == null) {
            uuId = FlipcatUtils.generateUUID();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("UUID", uuId);
            // commit writes synchronously, so the identifier is stored before the collector below
            // is built with it.
            editor.commit();
        }
        setContentView(R.layout.map_activity);
        // Must follow the UUID lookup because the collector is built with it; the activity serves
        // as both context and location listener.
        wifiAndCellCollector = new WifiAndCellCollector(this, this, uuId);
        // The map fragment lives in the layout, so it can only be found after setContentView.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        waitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);
        initActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopCollect in onStop, so collection runs only while the activity is
        // visible.
        wifiAndCellCollector.startCollect();
        // getMap returns null when the map cannot be shown; in that case the user gets a toast and
        // the activity closes instead of running without a map.
        map = mapFragment.getMap();
        if (map != null) {
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    FlipcatModel.getInstance().setLocationAutoMode(false);
                    if (current != null) {
                        current.remove();
                    }
                    setLocation(latLng, true);
                }
            });
            // Shows the location stored in the model (if refined) by jumping the camera without
            // animation, since the screen is only just appearing.
            updateMap(true, false);
        } else {
            FlipcatUtils.showToastMsg(this, getString(R.string.map_not_available), Toast.LENGTH_SHORT);
            this.finish();
        }
    }

    /**
     * Reverse-geocodes a point. The progress bar stays visible until updateMap or the task's
     * onPostExecute hides it. needZoom is passed through to updateMap once the address is known.
     */
    private void setLocation(LatLng latLng, final boolean needZoom) {
        waitProgressBar.setVisibility(View.VISIBLE);
        updateAddress(latLng.latitude, latLng.longitude, new AddressReceiver(this) {
            @Override
            public void onSuccessAddresses(AddressResponse result) {
                // Only the first returned address is kept; setting it is what updates the model's
                // coordinates and refine state that are read just below.
                FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The map is redrawn only when the model reports a refined location.
                        // Otherwise, if both coordinates are stored (neither is -1), a toast shows
                        // those raw coordinates instead of an address.
                        if (FlipcatModel.getInstance().isLocationRefine()) {
                            updateMap(needZoom, true);
                        } else if (FlipcatModel.getInstance().getLattitude() != -1
                                && FlipcatModel.getInstance().getLongitude() != -1) {
                            FlipcatUtils.showToastMsg(ShopMapActivity.this,
                                    getString(R.string.not_recognize_address,
                                            String.valueOf(FlipcatModel.getInstance().getLattitude()),
                                            String.valueOf(FlipcatModel.getInstance().getLongitude())), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // A failed lookup only shows a toast; the old marker has already been removed by
                // the caller and is not restored.
                FlipcatUtils.showToastMsg(ShopMapActivity.this,
                        getString(R.string.address_not_refind), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops collecting and copies the marker position back into the model, so a marker the
        // user sees is what the model holds when the activity comes back.
        wifiAndCellCollector.stopCollect();
        if (current != null) {
            FlipcatModel.getInstance().setLongitude(current.getPosition().longitude);
            FlipcatModel.getInstance().setLattitude(current.getPosition().latitude);
        }
        super.onStop();
    }

    /**
     * Gives the action bar a dark blue background and passes three drawables (the location icon,
     * the logo and the back arrow) to setColorDrawable with the button background color.
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        int textColor = getResources().getColor(R.color.flipcat_bar_text);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.dark_blue));
        int colorBuyButton = getButtonBackgroundColor();
        Drawable drawable;
        drawable = getResources().getDrawable(R.drawable.ic_action_location_searching);
        setColorDrawable(drawable, colorBuyButton);
        drawable = getResources().getDrawable(R.drawable.ic_action_bar_logo);
        setColorDrawable(drawable, colorBuyButton);
        drawable = getResources().getDrawable(com.actionbarsherlock.R.drawable.abs__ic_ab_back_holo_dark);
        setColorDrawable(drawable, colorBuyButton);
    }


    @Override
    public boolean onMenuItemSelected(int i, MenuItem menuItem) {
        // Home closes the screen. The auto-refine item first checks whether either the network or
        // the GPS provider is enabled, because the collector needs one of them.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.auto_refine_location:
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean locationServiceEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // The settings prompt appears at most once: the flag is cleared below whatever the
                // user chooses, so later taps go straight to autoRefineLocationEnable.
                if (FlipcatModel.getInstance().isNeedShowLocationSettings()) {
                    if (!locationServiceEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.location_service_disable);
                        builder.setMessage(R.string.please_start_location_service);
                        builder.setPositiveButton(ru.cloudpayments.sdk.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK only opens the system location settings; it does not start
                                // automatic refinement, so the user taps the item again after
                                // coming back.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Cancel still starts automatic refinement, which then has to rely
                                // on whatever sources are available.
                                autoRefineLocationEnable();
                            }
                        });
                        Dialog alertDialog = builder.create();
                        // Touching outside the dialog does not dismiss it, so the user picks one
                        // of the two buttons.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        autoRefineLocationEnable();
                    }
                    FlipcatModel.getInstance().setNeedShowLocationSettings(false);
                } else {
                    autoRefineLocationEnable();
                }
                break;
        }
        // Reached by the auto-refine item and any other item; only home returns early.
        return super.onMenuItemSelected(i, menuItem);
    }

    /**
     * Switches to automatic mode: drops the marker, clears the stored location, shows the progress
     * bar and resets the callback counter. It then asks the collector for a fix on a new thread,
     * so the request does not run on the UI thread. Results arrive through onLocationChange.
     */
    private void autoRefineLocationEnable() {
        FlipcatModel.getInstance().setLocationAutoMode(true);
        if (current != null) {
            current.remove();
        }
        FlipcatModel.getInstance().clearLocation();
        waitProgressBar.setVisibility(View.VISIBLE);
        countLocationRequest = 0;
        new Thread() {
            @Override
            public void run() {
                wifiAndCellCollector.requestMyLocation();
            }
        }.start();
    }

    @Override
    public void onLocationChange(final LbsInfo lbsInfo) {
        // Calls 1 to 9 take the lower branch, call 10 takes the first branch, and any later
        // callbacks fall through both and are ignored.
        countLocationRequest++;
        // Tenth callback. Example: nine fixes reporting precision 3500 each triggered another
        // request; the tenth stops collection. If it reports under 2000, it is geocoded. In either
        // case the map is then refreshed from whatever the model holds.
        if (countLocationRequest == MAX_COUNT_LOCATION_REQUEST) {
            wifiAndCellCollector.stopCollect();
            if (lbsInfo != null && (lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000.0)) {
                wifiAndCellCollector.stopCollect();
                // If the model already has a refined location, nothing more is done, not even the
                // final updateMap.
                if (FlipcatModel.getInstance().isLocationRefine()) {
                    return;
                }
                if (!lbsInfo.isError) {
                    // The collector reports coordinates as strings, so they are parsed with
                    // Double.valueOf before the reverse-geocoding lookup.
                    updateAddress(Double.valueOf(lbsInfo.lbsLatitude), Double.valueOf(lbsInfo.lbsLongtitude),
                            new AddressReceiver(ShopMapActivity.this) {
                                @Override
                                public void onSuccessAddresses(AddressResponse result) {
                                    FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (FlipcatModel.getInstance().isLocationRefine()) {
                                                updateMap(true, true);
                                            } else if (FlipcatModel.getInstance().getLattitude() != -1
                                                    && FlipcatModel.getInstance().getLongitude() != -1) {
                                                FlipcatUtils.showToastMsg(ShopMapActivity.this,
                                                        getString(R.string.not_recognize_address,
                                                                String.valueOf(FlipcatModel.getInstance().getLattitude()),
                                                                String.valueOf(FlipcatModel.getInstance().getLongitude())), Toast.LENGTH_SHORT);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String message) {
                                    FlipcatUtils.showToastMsg(ShopMapActivity.this,
                                            getString(R.string.address_not_refind), Toast.LENGTH_SHORT);
                                }
                            });
                }
            }
            // Runs on the tenth callback whether or not a lookup was started. It hides the
            // progress bar and shows the model's current state, possibly before the lookup above
            // has answered.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMap(true, true);
                }
            });
        } else if (countLocationRequest <= MAX_COUNT_LOCATION_REQUEST) {
            // Calls 1 to 9: a fix with precision under 2000 stops collection at once. Example:
            // precision 850 on the second call is accepted; a missing or larger precision leads to
            // another request below.
            if (lbsInfo != null && lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000.0) {
                wifiAndCellCollector.stopCollect();
                if (FlipcatModel.getInstance().isLocationRefine()) {
                    return;
                }
                // A precise enough fix that carries no error is reverse-geocoded the same way as
                // the tenth callback, animating to it once the address arrives.
                if (!lbsInfo.isError) {
                    updateAddress(Double.valueOf(lbsInfo.lbsLatitude), Double.valueOf(lbsInfo.lbsLongtitude),
                            new AddressReceiver(ShopMapActivity.this) {
                                @Override
                                public void onSuccessAddresses(AddressResponse result) {
                                    FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (FlipcatModel.getInstance().isLocationRefine()) {
                                                updateMap(true, true);
                                            } else if (FlipcatModel.getInstance().getLattitude() != -1
                                                    && FlipcatModel.getInstance().getLongitude() != -1) {
                                                FlipcatUtils.showToastMsg(ShopMapActivity.this,
                                                        getString(R.string.not_recognize_address,
                                                                String.valueOf(FlipcatModel.getInstance().getLattitude()),
                                                                String.valueOf(FlipcatModel.getInstance().getLongitude())), Toast.LENGTH_SHORT);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String message) {
                                    FlipcatUtils.showToastMsg(ShopMapActivity.this,
                                            getString(R.string.address_not_refind), Toast.LENGTH_SHORT);
                                }
                            });
                } else {
                    // A precise fix flagged as an error shows its errorMessage in a dialog that
                    // can only be closed with its button. Dialog work is posted to the UI thread
                    // because this callback is not assumed to run there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (alert != null && alert.isShowing()) {
                                alert.hide();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShopMapActivity.this);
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
                    });
                }

            } else {
                // Precision missing or too coarse: ask again. The counter limits this loop to ten
                // callbacks in total.
                wifiAndCellCollector.requestMyLocation();
            }
        }
    }

    /**
     * Always hides the progress bar first, so every finished lookup path ends the waiting state
     * here.
     */
    private void updateMap(boolean needZoom, boolean needAnimate) {
        waitProgressBar.setVisibility(View.GONE);
        // With a refined location, the marker is replaced at the model's coordinates and titled
        // with its address. searchText is null until the options menu is built, hence the checks.
        if (FlipcatModel.getInstance().isLocationRefine()) {
            if (current != null) {
                current.remove();
            }
            current = map.addMarker(new MarkerOptions()
                    .position(new LatLng(FlipcatModel.getInstance().getLattitude(),
                            FlipcatModel.getInstance().getLongitude()))
                    .title(FlipcatModel.getInstance().getAddress()));
            if (searchText != null) {
                searchText.setText(FlipcatModel.getInstance().getAddress());
            }
            if (needZoom) {
                // Fixed camera at zoom 17, bearing 45 and tilt 20. needAnimate picks a smooth
                // animation, used after user actions, or an instant jump, used on start.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(FlipcatModel.getInstance().getLattitude(),
                                FlipcatModel.getInstance().getLongitude())).
                                        zoom(17).bearing(45).tilt(20)
                        .build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                if (needAnimate) {
                    map.animateCamera(cameraUpdate);
                } else {
                    map.moveCamera(cameraUpdate);
                }
            }
        } else {
            // Without a refined location, the search field is emptied so it does not show a stale
            // address.
            if (searchText != null) {
                searchText.setText("");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        getSupportMenuInflater().inflate(R.menu.map_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        autoLocation = menu.findItem(R.id.auto_refine_location);
        // The auto-location icon is colored like the other action bar icons set up in
        // initActionBar.
        setColorDrawable(autoLocation.getIcon(), getButtonBackgroundColor());
        // The search item is expanded at once and kept open. Collapsing it, for example with the
        // back control, finishes the activity through the expand listener below.
        searchItem.expandActionView();
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int i) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int i) {
                    // getItem on a cursor adapter returns its cursor, here a SuggestionsCursor;
                    // row i of that cursor's list is the clicked suggestion.
                    SearchSuggestionsAdapter.SuggestionsCursor selectedCursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchView.getSuggestionsAdapter().getItem(0);
                    AddressResponse.MapShortAddress mapShortAddress = selectedCursor.getItem(i);
                    // A chosen suggestion counts as a manual location, just like a long press or a
                    // submitted query.
                    FlipcatModel.getInstance().setLocationAutoMode(false);
                    if (current != null) {
                        current.remove();
                    }
                    FlipcatModel.getInstance().setAddress(mapShortAddress);
                    searchText.setText(mapShortAddress.getAddress());
                    updateMap(true, true);
                    // Returning false leaves the SearchView's own suggestion-click handling to run
                    // as well.
                    return false;
                }
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    ShopMapActivity.this.finish();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
            searchView.setIconified(false);
            // Masks off the alpha byte and formats the rest as six hex digits for the HTML font
            // color. Example: 0xFF3366CC gives "3366CC".
            String hexColor = String.format("%06X", (0xFFFFFF & getButtonBackgroundColor()));
            searchView.setQueryHint(Html.fromHtml("<font color = #" + hexColor + ">" +
                    getResources().getString(R.string.enter_address) + "</font>"));
            // The text field inside the action bar SearchView, looked up by the library's own view
            // id so its dropdown, color and size can be set.
            searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.abs__search_src_text);
            searchText.setDropDownBackgroundResource(com.actionbarsherlock.R.drawable.abs__menu_dropdown_panel_holo_light);
            searchText.setTextColor(getButtonBackgroundColor());
            searchView.clearFocus();
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12sp.
            searchText.setTextSize(2, 12);
            // The field is prefilled only when both coordinates are set (not -1) and the stored
            // address is non-empty.
            if (FlipcatModel.getInstance().getLattitude() != -1
                    && FlipcatModel.getInstance().getLongitude() != -1
                    && !"".equals(FlipcatModel.getInstance().getAddress())) {
                searchText.setText(FlipcatModel.getInstance().getAddress());
            } else {
                searchText.setText("");
            }
            // Links the view to this activity's searchable configuration; the submit button is
            // hidden and this activity handles submit and text changes.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View view) {
        // Both the logo and the back image close the screen with the same slide transition.
        switch (view.getId()) {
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

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Forward-geocodes the typed text. Only a first result with a non-empty address is
        // accepted, and it becomes a manual location. An empty result gets a toast. Focus is
        // cleared either way so the keyboard and dropdown close.
        updateAddress(s, new AddressReceiver(this) {
            @Override
            public void onSuccessAddresses(AddressResponse result) {
                if (result.getAddresses().size() > 0 && !result.getAddresses().get(0).getAddress().isEmpty()) {
                    FlipcatModel.getInstance().setLocationAutoMode(false);
                    if (current != null) {
                        current.remove();
                    }
                    AddressResponse.MapShortAddress mapShortAddress = result.getAddresses().get(0);
                    FlipcatModel.getInstance().setAddress(mapShortAddress);
                    searchText.setText(mapShortAddress.getAddress());
                    updateMap(true, true);
                } else {
                    FlipcatUtils.showToastMsg(ShopMapActivity.this,
                            getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                }
                searchView.clearFocus();
            }

            @Override
            public void onFailure(String message) {
                // Unlike the other lookups, a failure here shows a dialog that only offers Cancel;
                // the current marker stays in place because nothing was removed.
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopMapActivity.this);
                builder.setTitle(R.string.address_not_refind);
                builder.setMessage(R.string.location_manual);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text leaves the current adapter untouched. Otherwise the old adapter's cursor is
        // detached and closed through changeCursor(null) before a new adapter is built for the new
        // text.
        if (newText != null && newText.length() > 0) {
            if (searchView.getSuggestionsAdapter() != null) {
                searchView.getSuggestionsAdapter().changeCursor(null);
            }
            if (suggestionCursor == null) {
                suggestionCursor = new SearchSuggestionsAdapter.SuggestionsCursor(this);
            }
            searchView.setSuggestionsAdapter(new SearchSuggestionsAdapter(this, newText, suggestionCursor));
        }
        return false;
    }

    /**
     * Text lookup. The task subclass shows the progress bar before the request and hides it after
     * super.onPostExecute has run, so the bar is off even when a receiver does not call updateMap.
     */
    private void updateAddress(String s, final AddressReceiver addressReceiver) {
        AddressTask task = new AddressTask(this, addressReceiver, R.string.loading, s) {
            @Override
            protected void onPreExecute() {
                waitProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(AddressResponse result) {
                super.onPostExecute(result);
                waitProgressBar.setVisibility(View.GONE);
            }
        };
        task.execute();
    }

    /**
     * Coordinate lookup. execute is posted to the UI thread because this overload is also reached
     * from onLocationChange, not only from UI handlers.
     */
    private void updateAddress(double latitude, double longitude, final AddressReceiver addressReceiver) {
        final AddressTask task = new AddressTask(this, addressReceiver, R.string.loading, latitude, longitude) {
            @Override
            protected void onPreExecute() {
                waitProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(AddressResponse result) {
                super.onPostExecute(result);
                waitProgressBar.setVisibility(View.GONE);
            }
        };
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }


    /**
     * Fills the search dropdown. It starts with no cursor, maps the "result" column into text1 of
     * a one-line list row, and passes flags 0 so it never requeries by itself. Filtering calls
     * runQueryOnBackgroundThread for each constraint.
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        /**
         * Column 0 is the _id that cursor adapters require, and column 1 holds the address text
         * shown in the row.
         */
        private static final String[] mFields = {"_id", "result"};

        private static final String[] mVisible = {"result"};

        private static final int[] mViewIds = {android.R.id.text1};

        private String searchText;

        public SearchSuggestionsAdapter(Context context, String searchText, SuggestionsCursor cursor) {
            super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
            this.searchText = searchText;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Each constraint gets a fresh cursor, so its result list starts empty and holds only
            // the matches for this text.
            SuggestionsCursor cursor = new SuggestionsCursor(mContext);
            cursor.setSearchContraint(constraint);
            return cursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Column 1 of the current row is the address; the row layout's root is a TextView,
            // hence the cast.
            String item = createItem(cursor);
            ((TextView) view).setText(item);
        }

        private String createItem(Cursor cursor) {
            String item = cursor.getString(1);
            return item;
        }

        /**
         * An in-memory cursor over address results. _id is the row position and result is the
         * address text. Only getLong(0) and getString(1) return values; every other typed getter
         * throws.
         */
        public static class SuggestionsCursor extends AbstractCursor {

            private Context context;

            private ArrayList<AddressResponse.MapShortAddress> mResults;

            public SuggestionsCursor(Context context) {
                this.context = context;
                mResults = new ArrayList<AddressResponse.MapShortAddress>();
            }

            // Looks up addresses synchronously on the calling thread and keeps the non-empty ones
            public void setSearchContraint(CharSequence constraint) {
                // Without a receiver, the task is run directly through doTaskOnMainThread and its
                // response used here.
                AddressTask task = new AddressTask(context, null, R.string.loading, constraint.toString());
                AddressResponse result = task.doTaskOnMainThread();
                // Entries whose address is empty are skipped, so the row count can be lower than
                // the number of returned addresses. An empty response shows a toast and leaves the
                // cursor with no rows.
                if (result.getAddresses().size() > 0) {
                    for (AddressResponse.MapShortAddress obj : result.getAddresses()) {
                        if (!obj.getAddress().isEmpty()) {
                            mResults.add(obj);
                        }
                    }
                } else {
                    FlipcatUtils.showToastMsg(context,
                            (context).getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                }

                System.out.print(mResults);

                // requery notifies the cursor's registered observers, so an attached adapter reads
                // the new count.
                requery();

            }

            /**
             * position is a row index in mResults; a value outside 0..getCount()-1 throws
             * IndexOutOfBoundsException.
             */
            public AddressResponse.MapShortAddress getItem(int position) {
                return mResults.get(position);
            }


            @Override
            public int getCount() {
                return mResults.size();
            }

            @Override
            public String[] getColumnNames() {
                return mFields;
            }

            @Override
            public long getLong(int column) {
                if (column == 0) {
                    // The row id is the current position, so the third row has id 2.
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                if (column == 1) {
                    // mPos is the row set by AbstractCursor's move methods; the address is read
                    // from the list at that index.
                    return mResults.get(mPos).getAddress();
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public short getShort(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public int getInt(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public float getFloat(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public double getDouble(int column) {
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public boolean isNull(int column) {
                // Both supported columns always have a value for every row, so no column is
                // reported as null.
                return false;
            }
        }
    }
}
