/*
 * Walks the category screens from the home grid and the drawer down to shop lists. It also covers
 * the near-me list with a location set, with location off and with no address found, plus search
 * inside a category and the filter screen. Taps go through click, which lays out a grid and clicks
 * the tile whose texts contain the title. Screens are read through current, tab and shopList, each
 * of which settles pending fragment work before the lookup. texts flattens a view tree, or every
 * row of a ListView, into the non-empty visible strings the assertions compare.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.FilterSettings;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.MapActivityTest;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1–A4: the categories from the home screen to the shops of a category, near me, searched and filtered. */
public class CategoriesJobsTest extends AppTest {

    @Test
    public void homeCategoryOpensItsSubcategoriesThenItsShops() {
        FlipcatActivity activity = StartTest.startApp();
        // Each click waits for the next screen through current, so the fragment read right after
        // it is the one the tile opened.
        click(activity, R.id.rvMainCategory, "Еда");
        SubCategoryFragment sub = (SubCategoryFragment) current(activity);
        assertEquals("[Пицца, Суши и роллы]", texts(sub.getView().findViewById(R.id.rvC)).toString());

        click(activity, R.id.rvC, "Суши и роллы");
        ShopCategoryFragment shops = (ShopCategoryFragment) current(activity);
        // Only membership is checked, so other shops of the category may appear as well.
        assertTrue(texts(shopList(shops)).toString(), texts(shopList(shops)).contains("Суши Волна"));
    }

    @Test
    public void categoryWithNoShopsSaysNothingFound() {
        FlipcatActivity activity = StartTest.startApp();
        click(activity, R.id.rvMainCategory, "Электроника");
        ShopCategoryFragment shops = (ShopCategoryFragment) current(activity);
        // An empty category shows llEmpty and hides listView, so shopList, which waits for rows,
        // is not used here.
        waitFor("the empty answer", () -> shops.getView().findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        assertEquals("[Магазины не найдены]", texts(shops.getView().findViewById(R.id.llEmpty)).toString());
        assertEquals(View.GONE, shops.getView().findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void categoriesEntryShowsShopsByDeliveryAndByPickup() {
        FlipcatActivity activity = StartTest.startApp();
        // Drawer item 2 opens the categories list, whose tiles lead to a tabbed CategoryFragment
        // rather than straight to the shops.
        activity.selectItem(2);
        assertTrue(current(activity) instanceof CategoriesFragment);
        click(activity, R.id.rvC, "Цветы");
        CategoryFragment tabs = (CategoryFragment) current(activity);

        // Флора only gives its flowers out at the shop
        ShopCategoryFragment delivery = tab(tabs, "delivery");
        waitFor("the empty delivery list", () -> delivery.getView().findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
        ShopCategoryFragment pickup = tab(tabs, "pickup");
        // The pickup tab's fragment has mode 1, and the flower shop is listed only there.
        assertEquals(1, pickup.mode);
        assertTrue(texts(shopList(pickup)).toString(), texts(shopList(pickup)).contains("Флора"));
    }

    @Test
    @Config(shadows = MapActivityTest.NoGeocodeProvider.class)
    public void nearMeListsTheShopsForTheDevicesAddress() {
        FlipcatActivity activity = StartTest.startApp();
        // The location is placed before the category opens, so the near-me lookup finds a last
        // known position on the network provider.
        placeDevice(activity, 55.7650, 37.6050);
        click(activity, R.id.rvMainCategory, "Еда");
        click(activity, R.id.rvC, "Пицца");
        ShopCategoryFragment delivery = tab((CategoryFragment) current(activity), "delivery");

        List<String> shown = texts(shopList(delivery));
        assertTrue(shown.toString(), shown.contains("Пицца Рома"));
        // With MapActivityTest's shadow configured, the address button shows an address for the
        // position, and the model's country is set to id 1 along the way.
        assertEquals("Москва, улица Тверская 12",
                ((TextView) delivery.getView().findViewById(R.id.addressButton)).getText().toString());
        assertEquals("1", FlipcatModel.getInstance().getCountry().getId());
    }

    @Test
    public void nearMeWithLocationOffSaysLocationNotRefined() {
        FlipcatActivity activity = StartTest.startApp();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers disabled, opening the delivery tab brings up a dialog asking to turn
        // location on. Its negative button declines, after which the empty view says the location
        // is not refined.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(activity, R.id.rvMainCategory, "Еда");
        click(activity, R.id.rvC, "Пицца");
        ShopCategoryFragment delivery = tab((CategoryFragment) current(activity), "delivery");

        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_start_location_service), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View empty = delivery.getView().findViewById(R.id.emptyView);
        waitFor("the location message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.category_list_location_not_refine),
                ((TextView) empty.findViewById(R.id.listEmptyTextView)).getText().toString());
    }

    @Test
    public void nearMeWhenNoAddressIsFoundForThePositionSaysSoAndStillLoadsTheList() {
        FlipcatActivity activity = StartTest.startApp();
        placeDevice(activity, 55.7650, 37.6050); // Robolectric's Geocoder finds no address for it
        click(activity, R.id.rvMainCategory, "Еда");
        click(activity, R.id.rvC, "Пицца");
        ShopCategoryFragment delivery = tab((CategoryFragment) current(activity), "delivery");

        // A dialog titled with address_not_found must appear, and the list is still loaded
        // afterwards, ending in the not-refined empty view.
        waitFor("the address-not-found dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.address_not_found).contentEquals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        View empty = delivery.getView().findViewById(R.id.emptyView);
        waitFor("the loaded list", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.category_list_location_not_refine),
                ((TextView) empty.findViewById(R.id.listEmptyTextView)).getText().toString());
    }

    @Test
    @Config(shadows = MapActivityTest.NoGeocodeProvider.class)
    public void searchInsideACategoryFromTheSearchField() {
        FlipcatActivity activity = StartTest.startApp();
        placeDevice(activity, 55.7650, 37.6050);
        click(activity, R.id.rvMainCategory, "Еда");
        click(activity, R.id.rvC, "Пицца");
        ShopCategoryFragment delivery = tab((CategoryFragment) current(activity), "delivery");
        // shopList waits for the list's rows before any typing, so the search starts from a loaded
        // list.
        shopList(delivery);
        // The action bar's custom view is the search field.
        EditText field = (EditText) activity.getSupportActionBar().getCustomView();

        // Two characters are too few, so minTextView asks for at least three.
        field.setText("Ма");
        assertEquals(View.VISIBLE, delivery.getView().findViewById(R.id.minTextView).getVisibility());
        assertEquals("Введите не менее 3 символов",
                ((TextView) delivery.getView().findViewById(R.id.minTextView)).getText().toString());

        field.setText("Маргар");
        // Advances the main looper's clock by 500 ms, so anything posted on it with a delay of up
        // to that long after typing gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = (ListView) delivery.getView().findViewById(R.id.listView);
        waitFor("the items found", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, delivery.getView().findViewById(R.id.minTextView).getVisibility());
        assertTrue(texts(list).toString(), texts(list).contains("Маргарита"));

        // getView with a null convertView builds a fresh row. Clicking its itemLinearLayout starts
        // the shop activity with the shop's sid as SID and the typed text as TERM.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemLinearLayout).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("pizzaroma", shop.getStringExtra("SID"));
        assertEquals("Маргар", shop.getStringExtra("TERM"));
    }

    @Test
    public void filterSendsOnlyShopsWithBonusItemsSortedByMinimalOrder() {
        FlipcatActivity activity = StartTest.startApp();
        click(activity, R.id.rvMainCategory, "Еда");
        click(activity, R.id.rvC, "Суши и роллы");
        ShopCategoryFragment shops = (ShopCategoryFragment) current(activity);
        shopList(shops);

        // The filter screen is opened by calling onOptionsItemSelected with a menu item built for
        // action_filter, not through a real menu.
        shops.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.action_filter, 0, 0, ""));
        FilterCompanyFragment filter = (FilterCompanyFragment) current(activity);
        ((CheckBox) filter.getView().findViewById(R.id.cbBonusItems)).setChecked(true);
        ViewGroup sorts = (ViewGroup) filter.getView().findViewById(R.id.rgSort);
        ((RadioButton) sorts.getChildAt(2)).setChecked(true);
        // Back returns to the shop list, and the choices are then read from the FilterSettings
        // singleton.
        activity.onBackPressed();

        ShopCategoryFragment filtered = (ShopCategoryFragment) current(activity);
        assertEquals("min_order", FilterSettings.getInstance().getSort());
        assertEquals("[ballsOnly]", FilterSettings.getInstance().getListFilters().toString());
        // Суши Волна has no items for bonus points
        waitFor("the filtered list", () -> filtered.getView().findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ helpers

    static void placeDevice(Context context, double lat, double lng) {
        // A network-provider fix with 50 m accuracy, stamped with the current time, is set as the
        // last known location on Robolectric's LocationManager shadow. No location updates are
        // sent.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(50);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    static Fragment current(FlipcatActivity activity) {
        // Pending transactions run first, then waitFor runs with a condition that holds at once,
        // so fl_main is read only after that call.
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor("the screen", () -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** Opens the tab of a CategoryFragment and returns its shop list. */
    static ShopCategoryFragment tab(CategoryFragment tabs, String tag) {
        FragmentTabHost host = (FragmentTabHost) tabs.getView().findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps no indicator views: the tab is chosen as a click on its indicator does
        host.setCurrentTabByTag(tag);
        tabs.getChildFragmentManager().executePendingTransactions();
        waitFor("the tab", () -> true);
        // The child fragment is looked up by the same tag the tab was selected by.
        return (ShopCategoryFragment) tabs.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the shops of the list and returns it. */
    static ListView shopList(DetailFragment shops) {
        ListView list = (ListView) shops.getView().findViewById(R.id.listView);
        // All three checks must hold, so a list that stays empty never passes the wait; empty
        // screens are checked through llEmpty instead.
        waitFor("the shops", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Clicks the tile of a grid (RecyclerView) of the current screen that shows the text. */
    static void click(FlipcatActivity activity, int gridId, String title) {
        // The grid is laid out first because a RecyclerView has no children until it is, and then
        // the first child whose texts contain the title is clicked.
        RecyclerView grid = (RecyclerView) current(activity).getView().findViewById(gridId);
        layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(title)) {
                grid.getChildAt(i).performClick();
                // current runs the transaction the tile started, so callers find the next screen
                // in fl_main.
                current(activity);
                return;
            }
        }
        // No tile matched, so the message lists the grid's texts to show what was there.
        throw new AssertionError(title + " not in " + texts(grid));
    }

    static void layout(View view) {
        // Exact 1080 by 5000 specs give a grid room for many rows; tiles below 5000 px are not
        // created, so they cannot be found or clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The visible texts of a view; of a ListView, those of all its rows. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A ListView is read through its adapter, with each row built afresh from a null
        // convertView. Rows off screen therefore count, and the ListView's own visibility is not
        // checked.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
            return out;
        }
        // A RecyclerView is laid out here so its children exist. After that, an invisible view
        // adds nothing, and neither do any of its children.
        if (view instanceof RecyclerView) layout(view);
        if (view.getVisibility() != View.VISIBLE) return out;
        // Only non-empty TextView texts are kept, and other groups are walked depth first, so the
        // order follows the view tree.
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
