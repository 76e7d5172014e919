/*
 * Shows a Google map on which the user picks a delivery location in one of three ways: tapping the
 * map, typing an address into the action-bar search field, or asking for an automatic fix from
 * Wi-Fi and cell data. Each way ends by writing an address into the shared FlipcatModel singleton.
 * updateMap then reads that model to place the single marker, fill the search text and move the
 * camera. Coordinates are turned into addresses, and typed text into coordinates, by AddressTask
 * jobs that report back through AddressReceiver callbacks. Typed text also feeds a suggestions
 * dropdown backed by an in-memory cursor that runs its own address lookup for each filter pass.
 */
package ru.lanvivan.vvvshop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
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
 * Serves as its own click, query-text and location listener, so the collector, the SearchView and
 * any clickable views all call back into this one instance.
 */
public class MapActivity extends SherlockFragmentActivity implements NetConstants, View.OnClickListener, SearchView.OnQueryTextListener, LbsLocationListener {

    /**
     * The only marker kept on the map. Every path removes it before adding a new one, and onStop
     * copies its position into the model.
     */
    private Marker curr;
    private SupportMapFragment mapFragment;
    private ProgressBar waitProgressBar;

    /**
     * Made once in onCreate. onStart starts it, onStop stops it, and onLocationChange stops it
     * once a fix is accepted or the request limit is reached.
     */
    private WifiAndCellCollector wifiAndCellCollector;
    /**
     * Holds the last location-error dialog so a new error can hide the old one instead of stacking
     * dialogs.
     */
    private AlertDialog alert;
    private ActionBar actionBar;

    private SearchView searchView;
    /**
     * Created on the first non-empty query change and then handed to every new suggestions
     * adapter.
     */
    private SearchSuggestionsAdapter.SuggestionsCursor cursor;
    private GoogleMap googleMap;

    /**
     * Caps how many location callbacks are handled per automatic search. The counter below is
     * reset to 0 by autoRefineLocationEnable.
     */
    private static final int MAX_COUNT_LOCATION_REQUEST = 10;
    private int countLocationRequest;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateMap checks it before writing
     * the address.
     */
    private SearchView.SearchAutoComplete searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UUID is stored in this activity's private preferences. It is made once and then
        // reused, so the collector always gets the same identifier on this install.
        SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        String UUID = settings.getString("UUID", null);
        // если при старте приложения в настройках не найден UUID, то генерируем его и сохраняем для дальнейшего использования
        if (UUID == null) {
            UUID = FlipcatUtils.generateUUID();
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("UUID", UUID);
            edit.commit();
        }
        setContentView(R.layout.map_activity);
        // The activity is passed both as the context and as the LbsLocationListener that receives
        // onLocationChange.
        wifiAndCellCollector = new WifiAndCellCollector(this, this, UUID);

        waitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);

        // The map fragment comes from the layout inflated above, so setContentView must run before
        // this lookup.
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView));

        initActionBar();
    }


    @Override
    protected void onStart() {
        super.onStart();
        wifiAndCellCollector.startCollect();

        // getMap returns null when the map cannot be shown. In that case the else branch shows a
        // toast and closes the activity.
        googleMap = mapFragment.getMap();

        if (googleMap != null) {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A 50 ms vibration confirms the tap before the address lookup starts.
                    final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    // отмечаем, что дальше местоположение будет вводиться вручную, пользователем
                    FlipcatModel.getInstance().setLocationAutoMode(false);
                    if (curr != null) {
                        curr.remove();
                    }
                    // needZoom is true, so once the address resolves the camera centres on the
                    // tapped point with animation.
                    setLocation(latLng, true);
                }
            });
            // Runs with zoom but no animation, so a location already stored in the model appears
            // at once when the screen opens. If none is stored, the search text is cleared.
            updateMap(true, false);
        } else {
            FlipcatUtils.showToastMsg(this, getString(R.string.map_not_available), Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reverse-geocodes the given point, stores the first address in the model, and on the UI
     * thread either redraws the map or warns that no address was recognised. The progress bar is
     * shown here and hidden again in the task's onPostExecute and in updateMap.
     */
    private void setLocation(final LatLng latLng, final boolean needZoom) {

        waitProgressBar.setVisibility(View.VISIBLE);

        // ищем адрес по широте и долготе
        updateAddress(latLng.latitude, latLng.longitude, new AddressReceiver(this) {
            @Override
            public void onSuccessAddresses(AddressResponse result) {
                // сохраняем найденный адрес
                FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                MapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // если адрес был найден успешно, то обновляем карту и ставим маркер
                        if (FlipcatModel.getInstance().isLocationRefine()) {
                            updateMap(needZoom, true);
                        } else if (FlipcatModel.getInstance().getLattitude() != -1 && FlipcatModel.getInstance().getLongitude() != -1) {
                            FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.not_recognize_address, String.valueOf(FlipcatModel.getInstance().getLattitude()), String.valueOf(FlipcatModel.getInstance().getLongitude())), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String messageToUser) {
                FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.address_not_refind), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onStop() {
        // Collection stops before the marker position is saved, so a location callback cannot
        // overwrite the model between these steps.
        wifiAndCellCollector.stopCollect();
        // сохраняем координаты метки на карте
        if (curr != null) {
            // Only the marker's coordinates are copied. The address text already in the model is
            // left as it is.
            FlipcatModel.getInstance().setLongitude(curr.getPosition().longitude);
            FlipcatModel.getInstance().setLattitude(curr.getPosition().latitude);
        }
        super.onStop();
    }


    /* инициализация ActionBar */
    private void initActionBar() {
        // The calls apply in order and the later ones win: home-as-up is turned on and then off,
        // and the custom view is enabled and then disabled. The bar ends with no home icon, no up
        // affordance, no custom view and an empty title.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.ic_back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");

        actionBar.setDisplayShowCustomEnabled(false);
    }

    // Задаем цвет кнопкам при нажатии
    public void setFlipcatStyle(View v) {

        // Tints the view's image white and sets a background that shows the bar colour only in the
        // pressed state. Other states have no drawable, so the background is blank then. The cast
        // means this only works for an ImageView.
        StateListDrawable states = new StateListDrawable();
        Drawable d = ((ImageView) v).getDrawable();
        d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.color.blue_flipcat_bar));
        v.setBackgroundDrawable(states);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Starts as true so the home case can return it directly. For the refine item it is
        // overwritten by the provider check.
        boolean locationServiceEnable =  true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return locationServiceEnable;

            case R.id.auto_refine_location:
                LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // проверяем включена ли служба геолокации на устройстве
                locationServiceEnable = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || service.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // если пользователь отметил что больше показывать диалог не надо, то пользователь вручную должен включить геолокацию
                if (FlipcatModel.getInstance().isNeedShowLocationSettings()) {
                    // проверяем включена ли служба геолокации на устройстве
                    if (!locationServiceEnable) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.location_service_disable);
                        builder.setMessage(R.string.please_start_location_service);
                        // OK only opens the system location settings and does not start the
                        // search. Cancel dismisses the dialog and starts the automatic search with
                        // the services as they are.
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                autoRefineLocationEnable();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        // Touching outside the dialog does not close it, so the user must choose
                        // one of the two buttons.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        autoRefineLocationEnable();
                    }
                    // указываем, чтобы повторно диалог не отображался.
                    FlipcatModel.getInstance().setNeedShowLocationSettings(false);
                } else {
                    autoRefineLocationEnable();
                }
                break;
        }
        // After the refine case the menu item still goes to the superclass handler.
        return super.onMenuItemSelected(featureId, item);

    }

    /**
     * Moves the screen into automatic mode: the marker and stored location are cleared, the
     * progress bar is shown and the request counter is reset. The first request then goes out on a
     * background thread, and its results arrive in onLocationChange.
     */
    private void autoRefineLocationEnable() {
        // включаем режим автоматического поиска местоположения
        FlipcatModel.getInstance().setLocationAutoMode(true);
        if (curr != null) {
            curr.remove();
        }
        // очищаем картографические данные
        FlipcatModel.getInstance().clearLocation();
        waitProgressBar.setVisibility(View.VISIBLE);
        // Must be reset before the request starts, or a leftover count from an earlier run would
        // cut the new attempt short.
        countLocationRequest = 0;
        // requestMyLocation runs off the UI thread, so every UI change that follows from it is
        // sent back to the UI thread with runOnUiThread.
        new Thread(){
            @Override
            public void run(){
                // запускаем процедуру поиска местоположения устройства vvv
                wifiAndCellCollector.requestMyLocation();
            }
        }.start();
    }

    /**
     * Counts callbacks and accepts the first fix whose precision parses below 2000. Weaker fixes
     * trigger another request until the tenth callback. For example, precisions "3500", "2400" and
     * then "150" give two new requests and then a geocode. Callbacks after the tenth do nothing.
     * Values are parsed with Double.valueOf, so text that is not numeric throws
     * NumberFormatException.
     */
    @Override
    public void onLocationChange(final LbsInfo lbsInfo) {

        countLocationRequest++;
        // On the tenth callback collection always stops. The fix is still used if it is precise
        // enough, but no further request is sent either way.
        if (countLocationRequest == MAX_COUNT_LOCATION_REQUEST) {
            wifiAndCellCollector.stopCollect();
            if (lbsInfo != null && lbsInfo.lbsPrecision != null && Double.valueOf(lbsInfo.lbsPrecision) < 2000) {
                wifiAndCellCollector.stopCollect();
                // если адрес уже был определен, то просто отключаем сервис
                if ((!FlipcatModel.getInstance().isLocationRefine())) {
                    // если при обработке данных сервисом не возникло ошибки, то обновляем карту, и сохраняем адрес в модель данных
                    if (!lbsInfo.isError) {
                        // Latitude and longitude come in as strings and are parsed here. The
                        // lookup runs on the UI thread through the coordinate overload of
                        // updateAddress.
                        updateAddress(Double.valueOf(lbsInfo.lbsLatitude), Double.valueOf(lbsInfo.lbsLongtitude), new AddressReceiver(this) {
                            @Override
                            public void onSuccessAddresses(AddressResponse result) {
                                // сохраняем найденный адрес
                                FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                                MapActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // если адрес был найден успешно, то обновляем карту и ставим маркер
                                        if (FlipcatModel.getInstance().isLocationRefine()) {
                                            // The automatic result always zooms and animates to
                                            // the new marker.
                                            updateMap(true, true);
                                        } else if (FlipcatModel.getInstance().getLattitude() != -1 && FlipcatModel.getInstance().getLongitude() != -1) {
                                            FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.not_recognize_address, String.valueOf(FlipcatModel.getInstance().getLattitude()), String.valueOf(FlipcatModel.getInstance().getLongitude())), Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String messageToUser) {
                                FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.address_not_refind), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            }
            return;
        } else  if (countLocationRequest <= MAX_COUNT_LOCATION_REQUEST){
            // The negated comparison also sends a new request when the precision parses to NaN.
            // Callbacks 1 to 9 therefore either accept a good fix or ask again.
            if (lbsInfo == null || lbsInfo.lbsPrecision == null || !(Double.valueOf(lbsInfo.lbsPrecision) < 2000)) {
                wifiAndCellCollector.requestMyLocation();
            } else {
                wifiAndCellCollector.stopCollect();
                if ((!FlipcatModel.getInstance().isLocationRefine())) {
                    if (!lbsInfo.isError) {
                        updateAddress(Double.valueOf(lbsInfo.lbsLatitude), Double.valueOf(lbsInfo.lbsLongtitude), new AddressReceiver(this) {
                            @Override
                            public void onSuccessAddresses(AddressResponse result) {
                                // сохраняем найденный адрес
                                FlipcatModel.getInstance().setAddress(result.getAddresses().get(0));
                                MapActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // если адрес был найден успешно, то обновляем карту и ставим маркер
                                        if (FlipcatModel.getInstance().isLocationRefine()) {
                                            updateMap(true, true);
                                        } else if (FlipcatModel.getInstance().getLattitude() != -1 && FlipcatModel.getInstance().getLongitude() != -1) {
                                            FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.not_recognize_address, String.valueOf(FlipcatModel.getInstance().getLattitude()), String.valueOf(FlipcatModel.getInstance().getLongitude())), Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String messageToUser) {
                                FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.address_not_refind), Toast.LENGTH_SHORT);
                            }
                        });
                    } else {
                        // The dialog is built on the UI thread because this callback may arrive on
                        // the collector's thread. The error text comes from lbsInfo.errorMessage.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hides an earlier error dialog that is still showing, so only the
                                // latest error stays on screen.
                                if (alert != null && alert.isShowing()) {
                                    alert.hide();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                                builder.setMessage(lbsInfo.errorMessage)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The dialog cannot be cancelled by back or touch,
                                                // so OK is the only way to close it.
                                                dialog.cancel();
                                            }
                                        });
                                alert = builder.create();
                                alert.show();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Hides the progress bar and redraws from the model. With a refined location it replaces the
     * marker, writes the address into the search text and, if asked, moves or animates the camera.
     * Without one it only clears the text. needAnimate has effect only when needZoom is true.
     */
    private void updateMap(boolean needZoom, boolean needAnimate) {

        // Hidden before the branch, so each caller's progress indicator ends here even when there
        // is no location to show.
        waitProgressBar.setVisibility(View.GONE);

        // если местоположение найдено, то ставим маркер и перемещаем камеру на найденое местоположение
        if (FlipcatModel.getInstance().isLocationRefine()) {
            if (curr != null) {
                curr.remove();
            }
            // отображаем маркер с текущим местоположением
            curr = googleMap.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(FlipcatModel.getInstance().getLattitude(), FlipcatModel.getInstance().getLongitude()))
                            .title(FlipcatModel.getInstance().getAddress())
            );
            if (searchText != null) {
                searchText.setText(FlipcatModel.getInstance().getAddress());
            }
            if (needZoom) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(FlipcatModel.getInstance().getLattitude(), FlipcatModel.getInstance().getLongitude()))
                        .zoom(17)                // Sets the zoom
                        .bearing(45)                // Sets the orientation of the camera to northeast
                        .tilt(20)                   // Sets the tilt of the camera to 20 degrees
                        .build();                   // Creates a CameraPosition from the builder

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

                if (needAnimate) {
                    googleMap.animateCamera(cameraUpdate);
                } else {
                    // moveCamera jumps at once. The map-click path uses it on first display so the
                    // screen does not open mid-animation.
                    googleMap.moveCamera(cameraUpdate);
                }
            }
        } else {
            // With no refined location the old address text is cleared so it cannot suggest a
            // stale point.
            if (searchText != null) {
                searchText.setText("");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Builds the search field as the activity's main control. It opens expanded and focused,
        // closing it finishes the activity, and a suggestion click or a submit writes the chosen
        // address into the model and calls updateMap.
        getSupportMenuInflater().inflate(R.menu.map_menu, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        // Expanded at once so the search field fills the bar. Collapsing it is handled below as
        // closing the screen.
        searchMenuItem.expandActionView();
        searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int i) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int i) {

                    // SimpleCursorAdapter.getItem moves the cursor and returns the cursor itself,
                    // so the call gives the SuggestionsCursor. Its own getItem(i) then returns the
                    // clicked row's address object.
                    SearchSuggestionsAdapter.SuggestionsCursor cursor = (SearchSuggestionsAdapter.SuggestionsCursor) searchView.getSuggestionsAdapter().getItem(0);
                    AddressResponse.MapShortAddress address = cursor.getItem(i);

                    // включено ли автоматическое поиск местоположения
                    FlipcatModel.getInstance().setLocationAutoMode(false);
                    // сбриваем текущие данные по адресу
                    FlipcatModel.getInstance().clearLocation();
                    if (curr != null) {
                        curr.remove();
                    }

                    // сохраняем местоположение в модель данных
                    FlipcatModel.getInstance().setAddress(address);
                    // если адрес был найден успешно, то обновляем карту и ставим маркер
                    searchText.setText(address.getAddress());
                    searchText.setTextColor(getResources().getColor(R.color.flipcat_bar_text));
                    updateMap(true, true);
                    // Returns false, so SearchView's default suggestion handling still runs after
                    // this code.
                    return false;
                }
            });

            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(com.actionbarsherlock.view.MenuItem menuItem) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(com.actionbarsherlock.view.MenuItem menuItem) {
                    // Collapsing the search view closes the activity, since the search field is
                    // its only header control.
                    MapActivity.this.finish();
                    return true;
                }
            });
            searchView.setIconified(false);
            // The hint is wrapped in an HTML font tag to give it its own colour.
            searchView.setQueryHint(Html.fromHtml("<font color = #9ED8EC>" + getResources().getString(R.string.enter_address) + "</font>"));
                // Both -1 values equal MATCH_PARENT, so the search view fills its frame.
                FrameLayout.LayoutParams linLayoutParam = new FrameLayout.LayoutParams(-1, -1);
            searchView.setLayoutParams(linLayoutParam);
                // The inner text field is found by the ActionBarSherlock layout id. The rest of
                // the class reads and writes the query through this reference.
                searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.abs__search_src_text);
                searchText.setDropDownBackgroundResource(R.drawable.abs__menu_dropdown_panel_holo_light);
                searchText.setTextColor(getResources().getColor(R.color.flipcat_bar_text));
                searchView.clearFocus();
                searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // The stored address is shown only if both coordinates differ from -1 and the address
            // is non-empty. Otherwise the field starts blank.
            if (FlipcatModel.getInstance().getLattitude() != -1 && FlipcatModel.getInstance().getLongitude() != -1 && !"".equals(FlipcatModel.getInstance().getAddress())) {
                searchText.setText(FlipcatModel.getInstance().getAddress());
                } else {
                searchText.setText("");
                }
            // Links the search view to this activity's searchable configuration. With the submit
            // button off, submission happens through the keyboard action and reaches
            // onQueryTextSubmit through the listener set below.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(this);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Both ids do the same thing: set a right-slide transition and close the activity.
        switch (v.getId()) {
            case R.id.itemImageViewLogotype:
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
            case R.id.backImageView:
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        updateAddress(s, new AddressReceiver(MapActivity.this) {
            @Override
            public void onSuccessAddresses(AddressResponse result) {
                // size() is checked first, so an empty result list leads to the not-found toast
                // and never to get(0).
                if ((result.getAddresses().size() > 0) && (!result.getAddresses().get(0).getAddress().isEmpty())) {
                    // включено ли автоматическое поиск местоположения
                    FlipcatModel.getInstance().setLocationAutoMode(false);
                    if (curr != null) {
                        curr.remove();
                    }

                    AddressResponse.MapShortAddress addr = result.getAddresses().get(0);
                    // сохраняем местоположение в модель данных
                    FlipcatModel.getInstance().setAddress(addr);
                    // если адрес был найден успешно, то обновляем карту и ставим маркер
                    searchText.setText(addr.getAddress());
                    searchText.setTextColor(getResources().getColor(R.color.flipcat_bar_text));
                    updateMap(true, true);

                } else {
                    FlipcatUtils.showToastMsg(MapActivity.this, getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                }
                // Focus is dropped in both the found and not-found cases, so the dropdown and
                // cursor do not stay on the field.
                searchView.clearFocus();
            }

            @Override
            public void onFailure(String messageToUser) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                builder.setTitle(R.string.address_not_refind);
                builder.setMessage(R.string.location_manual);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
        return false;
    }

    /**
     * Runs the text lookup from the calling thread and toggles the progress bar around it. It is
     * only called from onQueryTextSubmit, which runs on the UI thread.
     */
    private void updateAddress(String address, AddressReceiver addressReceiver) {
        AddressTask addressTask = new AddressTask(this, addressReceiver, R.string.loading, address) {
            @Override
            protected void onPreExecute() {
                waitProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(AddressResponse result) {
                // The superclass handler runs before the bar is hidden, so the receiver callbacks
                // run while the bar is still visible.
                super.onPostExecute(result);
                waitProgressBar.setVisibility(View.GONE);
            }
        };
        addressTask.execute();
    }

    /**
     * The coordinate lookup is started through runOnUiThread because it is also reached from
     * location callbacks on other threads. This way the onPreExecute step, which shows the
     * progress bar, runs on the UI thread.
     */
    private void updateAddress(double latitude, double longitude, AddressReceiver addressReceiver) {
        final AddressTask addressTask = new AddressTask(this, addressReceiver, R.string.loading, latitude, longitude) {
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
                addressTask.execute();
            }
        });
    }


    /**
     * For each non-empty text the old adapter's cursor is dropped with changeCursor(null), which
     * also closes it. A fresh adapter for the new text is then installed. Empty or null text
     * leaves the current adapter as it is. Returns false so SearchView keeps its default handling.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (s != null && s.length() > 0) {
            if (searchView.getSuggestionsAdapter() != null) {
                searchView.getSuggestionsAdapter().changeCursor(null);
            }
            if (cursor == null) {
                cursor = new SearchSuggestionsAdapter.SuggestionsCursor(this);
            }
            searchView.setSuggestionsAdapter(new SearchSuggestionsAdapter(this, s, cursor));
        }
        return false;
    }


    /**
     * Shows address suggestions as single-line list rows. The adapter starts with no cursor. Rows
     * come from runQueryOnBackgroundThread, which the dropdown's filter calls with the typed text.
     */
    public static class SearchSuggestionsAdapter extends SimpleCursorAdapter {

        /**
         * CursorAdapter needs an "_id" column. "result" holds the address text that is read at
         * column index 1.
         */
        private static final String[] mFields = new String[]{"_id", "result"};
        private String searchText;
        private static final String[] mVisible = new String[]{"result"};
        /**
         * Maps the "result" column to the single text view of simple_list_item_1.
         */
        private static final int[] mViewIds = new int[]{android.R.id.text1};

        public SearchSuggestionsAdapter(Context context, String searchText, SuggestionsCursor cursor) {
            super(context, android.R.layout.simple_list_item_1, null, mVisible, mViewIds, 0);
            this.searchText = searchText;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A new cursor is built for every filter pass, so results from one query do not carry
            // over into the next.
            SuggestionsCursor cursor = new SuggestionsCursor(mContext);
            cursor.setSearchContraint(constraint);
            return cursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the address text at the cursor's current row and puts it in the row's
            // TextView. The cast relies on simple_list_item_1, whose root view is a TextView.
            final String title = createItem(cursor);
            ((TextView) view).setText(title);
        }

        private String createItem(Cursor cursor) {
            // Column 1 is the only string column that SuggestionsCursor supports.
            String text = cursor.getString(1);
            String result = text;
            return result;
        }

        /**
         * A read-only, in-memory cursor over a list of addresses. The row index is the _id, and
         * column 1 is the address text. Any other getter or column throws
         * UnsupportedOperationException.
         */
        public static class SuggestionsCursor extends AbstractCursor {

            private Context context;
            private ArrayList<AddressResponse.MapShortAddress> mResults;

            public SuggestionsCursor(Context context) {
                this.context = context;
                this.mResults = new ArrayList<AddressResponse.MapShortAddress>();
            }

            /**
             * Looks up the text, keeps only the addresses with non-empty text, and shows a toast
             * when the response has none. It then calls requery so observers see the new count.
             * Results are appended, so each query needs a new cursor.
             */
            public void setSearchContraint(CharSequence search) {

                AddressTask addressTask = new AddressTask(context, null, R.string.loading, search.toString());
                // The response is read right after this call, so the lookup must finish before the
                // method goes on.
                AddressResponse response = addressTask.doTaskOnMainThread();
                if (response.getAddresses().size() > 0) {
                    for (AddressResponse.MapShortAddress address : response.getAddresses()) {
                        if (!address.getAddress().isEmpty()) {
                            mResults.add(address);
                        }
                    }
                } else {
                    FlipcatUtils.showToastMsg(context, context.getString(R.string.address_not_found), Toast.LENGTH_SHORT);
                }
                System.out.print(mResults);
                requery();
            }

            /**
             * Returns the address object for a row position, not the current cursor row. A
             * position outside 0 to count-1 throws IndexOutOfBoundsException.
             */
            public AddressResponse.MapShortAddress getItem(int pos) {
                return mResults.get(pos);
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
                    // The _id of each row is its position, so the ids run from 0 to count-1 in
                    // list order.
                    return mPos;
                }
                throw new UnsupportedOperationException("unimplemented");
            }

            @Override
            public String getString(int column) {
                if (column == 1) {
                    // Uses mPos, which AbstractCursor sets through moveToPosition, so the cursor
                    // must be positioned on a row first.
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
                // Both supported columns are always filled, since empty addresses are filtered out
                // when the list is built.
                return false;
            }
        }
    }
}
