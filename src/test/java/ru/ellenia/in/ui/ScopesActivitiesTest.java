/*
 * Tests the two scope-picking launch screens, each opened by LaunchActivity after the stamp
 * request with a map address already placed in FlipcatModel. A scope is chosen by clicking its
 * grid cell by title, the screen then lists the shops of that scope, and clicking a shop's row
 * starts MainActivity with the shop's SID. ScopesActivity goes straight from a scope to its shops,
 * while AgregateScopesActivity first fills the grid with the chosen scope's child scopes. Titles
 * are read by having the adapter build each row's view, so rows that are off screen count too.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.android.commons.settings.PreferenceSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.ui.fragments.AgregateCatalogsFragment;
import ru.ellenia.in.ui.fragments.AgregateScopesFragment;
import ru.ellenia.in.ui.fragments.NewCatalogsFragment;
import ru.ellenia.in.ui.fragments.ScopesFragment;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.map_address.AddressResponse;
import ru.lanvivan.vvvshop.other.FlipcatModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ScopesActivity (launch type 3) and AgregateScopesActivity (type 4): pick a scope, then a shop of its
 * catalogue, which opens the store front.
 */
public class ScopesActivitiesTest extends AppTest {

    /** The app's start up to the stamp; the launcher then opens the other launch types' screens. */
    private static LaunchActivity launcher() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The stamp request ends in a started screen; that intent is dropped so later reads see
        // only the screens the tests open.
        waitFor("the stamp", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        shadowOf(launcher).getNextStartedActivity();
        return launcher;
    }

    /** The user's address, as the map screen (MapActivity) leaves it: Myasnitskaya street in Moscow. */
    private static void addressSetOnTheMap() {
        // The address goes into the shared FlipcatModel before the screen opens; the shop list
        // shows it on its address button.
        AddressResponse.MapShortAddress address = new AddressResponse.MapShortAddress();
        address.setAddress("Москва, улица Мясницкая 5");
        address.setLat(55.7596);
        address.setLng(37.6327);
        address.setCountry("Россия");
        FlipcatModel.getInstance().setAddress(address);
    }

    private static List<String> titles(AdapterView<?> view) {
        // Each row is built from the adapter without a convertView and its titleTextView read, so
        // the view need not be laid out; every row must have that view.
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, view).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    private static void click(GridView grid, String title) {
        // The title must be listed, as indexOf gives -1 otherwise.
        int position = titles(grid).indexOf(title);
        ListAdapter adapter = grid.getAdapter();
        // performItemClick with a freshly built cell, its position and item id runs the grid's
        // item-click listener as a tap would.
        grid.performItemClick(adapter.getView(position, null, grid), position, adapter.getItemId(position));
    }

    private static Intent openShop(CommonActivity activity, ListView list, String title) {
        int position = titles(list).indexOf(title);
        // A shop opens from a click on itemLinearLayout inside its row, not through the list's
        // item click, so the click goes to that layout in a freshly built row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.itemLinearLayout).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aScopesShopsOpenTheStoreFront() {
        LaunchActivity launcher = launcher();
        addressSetOnTheMap();
        launcher.startScopesActivity();
        ScopesActivity activity = Robolectric.buildActivity(ScopesActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Both the fragment and the grid's adapter must be there before the titles are read.
        waitFor("the scopes", () -> activity.getSupportFragmentManager().findFragmentByTag("ScopesFragment") != null
                && ((GridView) activity.findViewById(R.id.scopesGridView)).getAdapter() != null);
        GridView grid = (GridView) activity.findViewById(R.id.scopesGridView);
        assertEquals("[Еда, Цветы, Электроника]", titles(grid).toString());

        click(grid, "Цветы");
        // The shop list is ready once the catalogs fragment and answer exist and the list view is
        // visible.
        waitFor("the shops of the scope", () -> activity.getCatalogsFragment() != null
                && activity.getCatalogsResponse() != null && activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CatalogsFragment") instanceof NewCatalogsFragment);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals("[Флора]", titles(list).toString());
        String address = ((Button) activity.findViewById(R.id.addressButton)).getText().toString();
        assertTrue(address, address.contains("Мясницкая"));

        // Opening the shop starts MainActivity with the shop's SID.
        Intent shop = openShop(activity, list, "Флора");
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("flora", shop.getStringExtra("SID"));
        // not in city mode (CommonActivity.isCityMode() is false): no city is remembered, the scopes stay open
        assertEquals("", new PreferenceSettings(activity).getString(CommonActivity.CITY_SELECTED_ITEM));
        // The scopes screen is not finishing, so it stays open under the store front.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAggregatedScopesChildScopeListsItsShopsForTheStoreFront() {
        LaunchActivity launcher = launcher();
        addressSetOnTheMap();
        // The launcher starts the aggregated scopes screen, type 4.
        launcher.startAgregateScopesActivity();
        AgregateScopesActivity activity = Robolectric.buildActivity(AgregateScopesActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor("the scopes", () -> activity.getScopesFragment() != null
                && ((GridView) activity.findViewById(R.id.scopesGridView)).getAdapter() != null);
        GridView grid = (GridView) activity.findViewById(R.id.scopesGridView);
        assertEquals("[Еда, Цветы, Электроника]", titles(grid).toString());

        click(grid, "Еда");
        // Clicking Еда fills the grid with its child scopes; the grid is found again after the
        // wait rather than reusing the old reference.
        waitFor("the child scopes", () -> titles((GridView) activity.findViewById(R.id.scopesGridView)).contains("Пицца"));
        grid = (GridView) activity.findViewById(R.id.scopesGridView);
        assertEquals("[Пицца, Суши и роллы]", titles(grid).toString());
        // The child scopes are shown by the fragment tagged AgregateScopesFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AgregateScopesFragment") instanceof AgregateScopesFragment);

        click(grid, "Суши и роллы");
        waitFor("the shops of the scope", () -> activity.getCatalogsFragment() != null
                && activity.getCatalogsResponse() != null && activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        AgregateCatalogsFragment catalogs = activity.getCatalogsFragment();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals("[Суши Волна]", titles(list).toString());
        // After this answer the fragment reports a total of one shop and an offset of 15.
        assertEquals(1, catalogs.getTotalCount());
        assertEquals(15, catalogs.getOffset());

        // The child scope's shop opens its store front the same way, with its own SID.
        Intent shop = openShop(activity, list, "Суши Волна");
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("sushiwave", shop.getStringExtra("SID"));
    }
}
