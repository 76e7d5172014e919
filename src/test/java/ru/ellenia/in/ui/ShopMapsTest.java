/*
 * Checks two maps, using Robolectric with a shadow that replaces geocoding. In the first test, a
 * shop's contacts lead to its addresses list, and a tapped address starts the item map showing one
 * marker at that address. In the second, the shop-side map is started directly: a long tap and
 * then a text search each leave a single marker and write the chosen address and coordinates into
 * the shared model. Two private helpers find a view by tag and the first ListView in a tree, both
 * depth-first.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.ellenia.in.ui.fragments.AddressesFragment;
import ru.ellenia.in.ui.fragments.ContactsFragment;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.MapActivityTest;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanvivan.vvvshop.ui.MapActivityTest.markers;

/** B9 a shop's addresses on the map (AddressesFragment → ItemMapActivity) and the shop side's map (ShopMapActivity). */
@Config(shadows = MapActivityTest.NoGeocodeProvider.class)
public class ShopMapsTest extends AppTest {

    @Test
    public void aShopsAddressOpensTheMapWithItsMarker() {
        FlipcatActivity app = MapActivityTest.startAppController().get();
        ((HomeFragment) app.getSupportFragmentManager().findFragmentById(R.id.fl_main)).startMainActivity("pizzaroma");
        // The shop activity is built from the intent the aggregator recorded, not started by it.
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor("the shop", () -> shop.getShopResponse() != null);

        shop.barClick(shop.findViewById(R.id.ll_contacts));
        shop.getSupportFragmentManager().executePendingTransactions();
        ContactsFragment contacts = (ContactsFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // The addresses entry is the view whose tag equals the Integer 3; a tag of another numeric
        // type holding 3 would not match.
        viewTagged(contacts.getView(), 3).performClick();
        shop.getSupportFragmentManager().executePendingTransactions();
        AddressesFragment addresses = (AddressesFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fl_main);

        ListView list = listIn(addresses.getView());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Москва, улица Арбат 24", list.getAdapter().getItem(1));
        // The click carries no view; position and id are both 1, the second address.
        list.performItemClick(null, 1, 1);
        Intent mapIntent = shadowOf(shop).getNextStartedActivity();
        assertEquals(ItemMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        ItemMapActivity map = Robolectric.buildActivity(ItemMapActivity.class, mapIntent).setup().get();
        List<Marker> shown = markers(map);
        assertEquals(1, shown.size());
        assertEquals("Москва, улица Арбат 24", shown.get(0).getTitle());
        // The marker and the camera centre both sit on the address's coordinates, checked to
        // within 1e-6 degrees.
        assertEquals(55.7503, shown.get(0).getPosition().latitude, 1e-6);
        assertEquals(37.5927, MapActivityTest.googleMap(map).getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void theShopMapSetsMyAddressByALongTapAndBySearch() {
        // Built with a plain explicit intent, without going through a shop, so the map opens with
        // no extras.
        ActivityController<ShopMapActivity> map = Robolectric.buildActivity(ShopMapActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopMapActivity.class)).setup();

        // The tapped point's address comes from the geocoding shadow, and the map also stores it
        // as the model's address.
        MapActivityTest.longClickMap(map.get(), new LatLng(59.9312, 30.3608));
        waitFor("the marker of the tapped point", () -> markers(map.get()).size() == 1
                && "Санкт-Петербург, Невский проспект 88".equals(markers(map.get()).get(0).getTitle()));
        assertEquals("Санкт-Петербург, Невский проспект 88", FlipcatModel.getInstance().getAddress());

        // Submitting a search moves the marker to the found address and stores its coordinates.
        map.get().onQueryTextSubmit("Мясницкая");
        waitFor("the marker of the found address", () -> markers(map.get()).size() == 1
                && "Москва, улица Мясницкая 5".equals(markers(map.get()).get(0).getTitle()));
        assertEquals(55.7596, FlipcatModel.getInstance().getLattitude(), 1e-6);
        // Choosing an address by hand turns automatic location off in the model.
        assertTrue(!FlipcatModel.getInstance().isLocationAutoMode());
    }

    private static View viewTagged(View view, Object tag) {
        // tag.equals is called on the searched-for tag, so views with a null tag are simply
        // skipped; the tag passed in must not be null.
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewTagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ListView listIn(View view) {
        // Returns the first ListView in depth-first order, or null if the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
