/*
 * Exercises address selection under Robolectric. The device position comes from a simulated
 * network location fix, and address search and map taps go through MapActivity. The chosen address
 * must then reach FlipcatModel and the delivery shop list. The Geocoder shadow makes Android's
 * geocoder throw, so no address seen here can come from the platform geocoder. Markers and click
 * listeners are read by reflection from private fields of the GoogleMap object, which ties these
 * helpers to those field names.
 */
package ru.lanvivan.vvvshop.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.categories.Category;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;
import ru.lanvivan.vvvshop.ui.fragments.ShopCategoryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A5: my address on the map (search, point, define location) and my position from the device. */
@Config(shadows = MapActivityTest.NoGeocodeProvider.class)
public class MapActivityTest extends AppTest {

    /** The host has no geocoding provider (no Play services): Android's Geocoder fails as on such a device. */
    @Implements(Geocoder.class)
    public static class NoGeocodeProvider {
        /**
         * Replaces reverse geocoding, failing with the checked IOException that
         * Geocoder.getFromLocation declares.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }

        /**
         * Lookup by name fails the same way, which covers the search box.
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    /**
     * Address that the first device position resolves to; it is compared with contentEquals
     * because a button's getText returns a CharSequence.
     */
    private static final String TVERSKAYA = "Москва, улица Тверская 12";
    /**
     * Address that both the search and the picked map point resolve to.
     */
    private static final String ARBAT = "Москва, улица Арбат 24";

    @Test
    public void myPositionFromTheDeviceAndAnAddressSearchedOnTheMapGoBackToTheShopList() {
        // The position is set before the app starts, so the shop list can resolve my address from
        // it.
        devicePositionAt(55.7648, 37.6054);
        ActivityController<FlipcatActivity> app = startAppController();
        ShopCategoryFragment list = openPizzaShops(app.get());
        Button addressButton = (Button) list.getView().findViewById(R.id.addressButton);
        // The address arrives asynchronously, so the button text is polled rather than asserted at
        // once.
        waitFor("the address of my position", () -> TVERSKAYA.contentEquals(addressButton.getText()));
        ListView shops = (ListView) list.getView().findViewById(R.id.listView);
        waitFor("the shops near me", () -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);

        addressButton.performClick();
        // Robolectric records the started intent without launching it, so the map screen is built
        // from that intent by hand.
        Intent mapIntent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // Moves the shop screen into the background, so bringing it back later goes through
        // restart and resume.
        app.pause().stop();
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup();
        // The map opens with one marker titled with my current address.
        assertEquals(TVERSKAYA, markers(map.get()).get(0).getTitle());

        // Calls the search callback directly, as if the user had typed and submitted the query.
        map.get().onQueryTextSubmit("Арбат");
        waitFor("the found address's marker", () -> markers(map.get()).size() == 1
                && ARBAT.equals(markers(map.get()).get(0).getTitle()));
        // The camera must centre on the found address; a tolerance of 1e-6 degrees absorbs
        // floating-point noise.
        assertEquals(new LatLng(55.7503, 37.5927).latitude, googleMap(map.get()).getCameraPosition().target.latitude, 1e-6);
        // A hand-built menu item with android.R.id.home plays the action bar's up button.
        map.get().onMenuItemSelected(0, new ActionMenuItem(map.get(), 0, android.R.id.home, 0, 0, ""));
        assertTrue(map.get().isFinishing());
        // The map screen is torn down fully before the shop screen comes back, as when returning
        // to the previous activity.
        map.pause().stop().destroy();

        // On return the shop list must pick up the address chosen on the map and load shops for it
        // again.
        app.restart().resume();
        waitFor("the shop list for the address set on the map", () -> ARBAT.contentEquals(addressButton.getText())
                && shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
    }

    @Test
    public void aPointPickedOnTheMapAndDefineLocationSetMyAddress() {
        // This position resolves to a different address from the tapped point, so the two results
        // in this test can be told apart.
        devicePositionAt(55.7597, 37.6326);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();

        // A tap near 55.7504, 37.5926 must resolve to the same address as the search in the first
        // test.
        clickMap(map.get(), new LatLng(55.7504, 37.5926));
        waitFor("the picked point's address", () -> markers(map.get()).size() == 1
                && ARBAT.equals(markers(map.get()).get(0).getTitle()));
        assertEquals(ARBAT, FlipcatModel.getInstance().getAddress());
        // Picking a point by hand switches automatic location off.
        assertTrue(!FlipcatModel.getInstance().isLocationAutoMode());

        // auto_refine_location goes back to the device position and its address, and turns
        // automatic mode on again.
        map.get().onMenuItemSelected(0, new ActionMenuItem(map.get(), 0, R.id.auto_refine_location, 0, 0, ""));
        waitFor("my position's address", () -> markers(map.get()).size() == 1
                && "Москва, улица Мясницкая 5".equals(markers(map.get()).get(0).getTitle()));
        assertTrue(FlipcatModel.getInstance().isLocationAutoMode());
    }

    @Test
    public void locationServiceDisabledAndAddressNotFound() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off no position can be obtained, which must bring up the
        // disabled-service dialog.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();

        map.get().onMenuItemSelected(0, new ActionMenuItem(map.get(), 0, R.id.auto_refine_location, 0, 0, ""));
        AlertDialog disabled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.location_service_disable), shadowOf(disabled).getTitle().toString());
        // The positive button must open the system location settings; idling the main looper lets
        // the click's posted work run before the started activity is read.
        disabled.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(map.get()).getNextStartedActivity().getAction());

        map.get().onQueryTextSubmit("улица Несуществующая");
        // Compares by identity with the earlier dialog, which stays the latest until the new one
        // appears.
        waitFor("the address-not-found dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != disabled);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.address_not_refind), shadowOf(notFound).getTitle().toString());
        assertEquals(context.getString(R.string.location_manual), shadowOf(notFound).getMessage().toString());
        // A failed search leaves the map without any marker.
        assertTrue(markers(map.get()).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    public static ShadowLocationManager devicePositionAt(double lat, double lng) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ShadowLocationManager shadow = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider is enabled here, and the fix below is reported through it.
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(40);
        // Both the wall-clock time and the elapsed time are set to now, so the fix is current by
        // either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadow.simulateLocation(fix);
        // Returns the shadow so callers can send further fixes or switch providers.
        return shadow;
    }

    public static ActivityController<FlipcatActivity> startAppController() {
        // Going through LaunchActivity first makes sure the stamp exists before FlipcatActivity is
        // built from the intent the launcher started.
        Intent next = StartTest.launch();
        ActivityController<FlipcatActivity> controller = Robolectric.buildActivity(FlipcatActivity.class, next).setup();
        waitFor("the categories", () -> FlipcatModel.getInstance().getCategoriesResponse() != null);
        return controller;
    }

    /** Home → "Пицца" (a category that needs my address): its delivery shop list. */
    static ShopCategoryFragment openPizzaShops(FlipcatActivity app) {
        HomeFragment home = (HomeFragment) app.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // Takes the first child of the first top-level category, where the test data must hold the
        // pizza category.
        Category pizza = FlipcatModel.getInstance().getCategoriesResponse().get(0).getChildren().get(0);
        // A getULocReq() of 1 marks a category that needs my address, the case in which the shop
        // list works from an address.
        assertEquals(1, pizza.getULocReq());
        home.showShopCategoryFragment(pizza);
        // Runs the pending transaction at once, so findFragmentById returns the new fragment
        // rather than the home screen.
        app.getSupportFragmentManager().executePendingTransactions();
        return (ShopCategoryFragment) app.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    public static GoogleMap googleMap(android.support.v4.app.FragmentActivity activity) {
        // Finds the map fragment by its container id, so the activity must already be set up.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    @SuppressWarnings("unchecked")
    public static List<Marker> markers(android.support.v4.app.FragmentActivity activity) {
        // Reads the private markers list of the GoogleMap object; the cast is unchecked because
        // reflection returns Object.
        return (List<Marker>) field(googleMap(activity), "markers");
    }

    /** A tap on the map (the stand-in draws nothing, so its listener is called as the map would). */
    public static void clickMap(android.support.v4.app.FragmentActivity activity, LatLng point) {
        ((GoogleMap.OnMapClickListener) field(googleMap(activity), "onMapClickListener")).onMapClick(point);
    }

    /**
     * Same approach for long taps, using the long-click listener field.
     */
    public static void longClickMap(android.support.v4.app.FragmentActivity activity, LatLng point) {
        ((GoogleMap.OnMapLongClickListener) field(googleMap(activity), "onMapLongClickListener")).onMapLongClick(point);
    }

    /**
     * getDeclaredField searches only the object's own class, so a field inherited from a
     * superclass is not found.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including a missing field, fails the test.
            throw new AssertionError(e);
        }
    }
}
