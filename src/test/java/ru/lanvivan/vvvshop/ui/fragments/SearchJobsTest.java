/*
 * Exercises the home screen search and the launch by deep link. The SearchView is found by a
 * depth-first walk of the decor view. searchTypes types a query and idles the main looper, then
 * expects the home fragment to show a two-entry list of search types. Entry 1 searches shops by
 * name in place, and entry 0 starts SearchByItemActivity with its delivery and pickup tabs. The
 * deep-link tests build FlipcatActivity from ACTION_VIEW intents. They check whether it forwards
 * to MainActivity with SID and NEWS_ID and finishes, or stays on HomeFragment. current,
 * placeDevice, texts and shopList come from CategoriesJobsTest.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.other.History;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.SearchByItemActivity;
import ru.lanvivan.vvvshop.ui.MapActivityTest;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanvivan.vvvshop.ui.fragments.CategoriesJobsTest.current;
import static ru.lanvivan.vvvshop.ui.fragments.CategoriesJobsTest.placeDevice;
import static ru.lanvivan.vvvshop.ui.fragments.CategoriesJobsTest.texts;

/** A6: the home screen's search (shops by name, companies by item); A8: opening a shop, also by a deep link. */
public class SearchJobsTest extends AppTest {

    @Test
    public void shopsByNameAreListedAndOpenedIntoTheHistory() {
        FlipcatActivity activity = StartTest.startApp();
        HomeFragment home = (HomeFragment) current(activity);
        SearchView search = searchView(activity.getWindow().getDecorView());

        // A two-letter query shows minTextView and keeps the search list hidden.
        search.setQuery("пи", false);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.minTextView).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.FlipcatSearchListView).getVisibility());

        ListView list = searchTypes(home, search, "пицц");
        // Position 1 of the type list is the search of shops by name. A null view and id -1
        // suffice because only the position is passed on.
        list.performItemClick(null, 1, -1);
        waitFor("the shops found", () -> home.getSearchResponse() != null);
        // The results hold the shop's name and site, then a trailing entry offering to ask a
        // question.
        assertEquals("[Пицца Рома, http://pizzaroma.example, Не нашли, что искали? Задайте вопрос]",
                texts(list).toString());

        list.performItemClick(null, 0, -1);
        // Tapping result 0 starts MainActivity for that shop.
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("pizzaroma", shop.getStringExtra("SID"));
        History history = new History(activity);
        history.loadHistoryList();
        // Opening the shop also records its sid first in History and saves its company name in
        // HistoryDBFacade.
        assertEquals("pizzaroma", history.get(0));
        assertEquals("Пицца Рома", new HistoryDBFacade().getSingleRecord("pizzaroma").getCompany_name());
    }

    @Test
    @Config(shadows = MapActivityTest.NoGeocodeProvider.class)
    public void companiesByItemAreListedInDeliveryAndPickupTabs() {
        FlipcatActivity home = StartTest.startApp();
        HomeFragment fragment = (HomeFragment) current(home);
        ListView types = searchTypes(fragment, searchView(home.getWindow().getDecorView()), "роз");
        // Position 0 of the type list is the search of companies by item, which starts a separate
        // activity.
        types.performItemClick(null, 0, -1);
        Intent byItem = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchByItemActivity.class.getName(), byItem.getComponent().getClassName());

        SearchByItemActivity activity = Robolectric.buildActivity(SearchByItemActivity.class, byItem).setup().get();
        // The device is placed at 55.76, 37.63 before the tabs are read.
        placeDevice(activity, 55.7600, 37.6300);
        SearchCategoryFragment tabs = (SearchCategoryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        FragmentTabHost host = (FragmentTabHost) tabs.getView().findViewById(android.R.id.tabhost);
        host.setCurrentTabByTag("pickup");
        // FragmentTabHost adds a tab's fragment through the child fragment manager. Running its
        // pending transactions makes the "pickup" fragment findable by tag.
        tabs.getChildFragmentManager().executePendingTransactions();
        ShopSearchCategoryFragment pickup = (ShopSearchCategoryFragment) tabs.getChildFragmentManager().findFragmentByTag("pickup");
        ListView list = CategoriesJobsTest.shopList(pickup);
        assertTrue(texts(list).toString(), texts(list).contains("Букет из 15 роз"));

        // The click goes to the row's itemLinearLayout. The intent it starts carries the shop's
        // sid and the typed search term as TERM.
        list.getAdapter().getView(0, null, list).findViewById(R.id.itemLinearLayout).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals("flora", shop.getStringExtra("SID"));
        assertEquals("роз", shop.getStringExtra("TERM"));

        // its filter button opens the filters over the results
        tabs.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.filter_button, 0, 0, ""));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FilterCompanyFragment);
    }

    @Test
    public void deepLinkOpensTheShopWithItsNews() {
        // The sid and newsid path segments become the SID and NEWS_ID extras, and FlipcatActivity
        // finishes after forwarding.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("delivery.test://delivery.test.ru/sid/flora/newsid/7"));
        FlipcatActivity activity = Robolectric.buildActivity(FlipcatActivity.class, link).setup().get();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("flora", shop.getStringExtra("SID"));
        assertEquals("7", shop.getStringExtra("NEWS_ID"));
        assertTrue(activity.isFinishing());

        // Without a newsid segment the forwarded intent has no NEWS_ID.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("delivery.test://delivery.test.ru/sid/pizzaroma"));
        activity = Robolectric.buildActivity(FlipcatActivity.class, link).setup().get();
        shop = shadowOf(activity).getNextStartedActivity();
        assertEquals("pizzaroma", shop.getStringExtra("SID"));
        assertNull(shop.getStringExtra("NEWS_ID"));
    }

    @Test
    public void deepLinkWithoutAShopOpensTheHomeScreen() {
        // Covers a link with no path and one with "sid" but no value; neither forwards, and home
        // is shown.
        for (String link : new String[] {"delivery.test://delivery.test.ru/", "delivery.test://delivery.test.ru/sid"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            FlipcatActivity activity = Robolectric.buildActivity(FlipcatActivity.class, intent).setup().get();
            assertTrue(link, current(activity) instanceof HomeFragment);
            assertNull(link, shadowOf(activity).getNextStartedActivity());
        }
    }

    /** Types the text into the home screen's search and returns the list of the two search types it offers. */
    private static ListView searchTypes(HomeFragment home, SearchView search, String text) {
        search.setQuery(text, false);
        // Idling the main looper for 500 ms lets any delayed handling of the query run before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = (ListView) home.getView().findViewById(R.id.FlipcatSearchListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        return list;
    }

    /**
     * Depth-first, returns the first SearchView in child order, or null when the tree has none.
     * The callers use the result without a null check.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
