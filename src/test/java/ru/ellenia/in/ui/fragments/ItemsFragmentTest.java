/*
 * Tests the shop's item list on the sushiwave catalogue of the test backend, using ShopFrontTest's
 * helpers to move between screens and read views. names reads the item names from the activity's
 * last items response, not from the rows. openRolls opens the "Роллы" category from the home's
 * catalogue. clickRowOf clicks a row through a view built by the adapter. One test searches and
 * opens found items. The other sets a price sort, a lower price bound and two kinds of fish
 * through the filter screens, then checks that the list holds exactly the rolls from that bound
 * up, in price order.
 */
package ru.ellenia.in.ui.fragments;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.other.RangeSeekBar;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ellenia.in.ui.ShopFrontTest.answerPushDialog;
import static ru.ellenia.in.ui.ShopFrontTest.clickText;
import static ru.ellenia.in.ui.ShopFrontTest.openLoadedShop;
import static ru.ellenia.in.ui.ShopFrontTest.rows;
import static ru.ellenia.in.ui.ShopFrontTest.shown;
import static ru.ellenia.in.ui.ShopFrontTest.texts;
import static ru.ellenia.in.ui.ShopFrontTest.touch;

/** Items of a shop: searched from the home's search box, and filtered and sorted from the catalogue's list. */
public class ItemsFragmentTest extends AppTest {

    /**
     * Reflects the server's answer in its own order, so a comparison with it waits for the newest
     * request rather than the rows still shown.
     */
    static List<String> names(MainActivity shop) {
        List<String> out = new ArrayList<>();
        for (ItemsResponse.Item item : shop.getItemsResponse().getItems()) out.add(item.getName());
        return out;
    }

    static ItemsFragment openRolls(MainActivity shop) {
        View home = shown(shop).getView();
        ListView catalogue = (ListView) home.findViewById(R.id.catalogListView);
        // getView(0, null, …) builds a detached view of the first catalogue entry, and its "Роллы"
        // text opens that category.
        clickText(catalogue.getAdapter().getView(0, null, catalogue), "Роллы");
        ItemsFragment items = (ItemsFragment) shown(shop);
        waitFor("the rolls", () -> items.getItemsListView().getAdapter() != null);
        return items;
    }

    @Test
    public void searchFromTheHomeFindsTheShopsItems() {
        MainActivity shop = openLoadedShop("sushiwave");
        // Answers the push dialog shown on opening the shop with its negative button, so it does
        // not stay over the screen.
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        // Tapping the home's search box shows the ItemsFragment with its search field.
        shown(shop).getView().findViewById(R.id.et_search).performClick();
        ItemsFragment items = (ItemsFragment) shown(shop);
        EditText term = (EditText) items.getView().findViewById(R.id.itemsSearchEditText);
        assertEquals(View.VISIBLE, term.getVisibility());

        term.setText("ло");                                   // under three letters: a hint, no search
        assertEquals(View.VISIBLE, items.getView().findViewById(R.id.et_minimum3).getVisibility());
        // Five letters start a search on the server, so the list is waited for until it is both
        // visible and filled.
        term.setText("лосос");
        waitFor("the found items", () -> items.getItemsListView().getVisibility() == View.VISIBLE
                && items.getItemsListView().getAdapter() != null);
        List<String> found = rows(items.getItemsListView());
        // Three items match. The first row begins with the name and the price 490, and the other
        // two may come in either order.
        assertEquals(found.toString(), 3, found.size());
        assertTrue(found.toString(), found.get(0).startsWith("Филадельфия|490"));
        assertTrue(found.toString(), String.join("/", found).contains("Ролл с лососем") && String.join("/", found).contains("Запечённый ролл с лососем"));

        // Opening a found item shows its card as a BuyFragment.
        clickRowOf(items.getItemsListView(), 0);
        assertTrue(shown(shop) instanceof BuyFragment);
        openAnotherAfterBack(shop, items);
    }

    /** Back from an item's card to the kept list, whose rows open items again. */
    static void openAnotherAfterBack(MainActivity shop, ItemsFragment items) {
        // Back must pop the card and return to the same ItemsFragment instance, whose list must
        // still open cards.
        shop.onBackPressed();
        assertTrue(shown(shop) instanceof ItemsFragment);
        clickRowOf(items.getItemsListView(), 1);
        assertTrue(shown(shop) instanceof BuyFragment);
    }

    static void clickRowOf(ListView list, int position) {
        // Passes the adapter's position and id, so the list needs no layout for the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void filterAndSortAskTheServerForTheChosenItems() {
        MainActivity shop = openLoadedShop("sushiwave");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        openRolls(shop);

        // The filter screen asks the server for the shop's filters, which are waited for before
        // its texts are read.
        touch(shop.findViewById(R.id.iv_filter));
        FilterFragment filter = (FilterFragment) shown(shop);
        waitFor("the shop's filters", () -> shop.getFilterResponse() != null);
        View screen = filter.getView();
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.contains("Рыба") && shown.contains("Количество"));
        // The price row shows 310-640, the cheapest and dearest of the six rolls listed below.
        assertTrue(shown.toString(), String.join("/", shown).contains("310-640"));

        // sort by price, lowest first
        screen.findViewById(R.id.sortLinearLayout).performClick();
        FilterSortFragment sort = (FilterSortFragment) shown(shop);
        sort.getView().findViewById(R.id.ll_price_sort).performClick();
        // Choosing the price sort shows its mark. The back icon then returns to the filter screen.
        assertEquals(View.VISIBLE, sort.getView().findViewById(R.id.iv_price).getVisibility());
        touch(shop.findViewById(R.id.iv_back));

        // prices from the middle of the range: the left thumb dragged half way
        waitFor("the filters again", () -> shown(shop) instanceof FilterFragment && shown(shop).getView() != null);
        shown(shop).getView().findViewById(R.id.priceLinearLayout).performClick();
        FilterPriceFragment price = (FilterPriceFragment) shown(shop);
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((LinearLayout) price.getView().findViewById(R.id.priceSeekBarLinearLayout)).getChildAt(0);
        // The bar is laid out 1000 px wide, so the drag's x positions map to known fractions of
        // the price range.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        // Dragging the left thumb to x = 500, the middle of the bar, aims at about (310 + 640) / 2
        // = 475. The check accepts anything between 400 and 520.
        drag(bar, bar.getHeight() / 2f, 500);
        float from = shop.getFilterPriceStart();
        assertTrue("from " + from, from > 400 && from < 520);
        touch(shop.findViewById(R.id.iv_back));

        // only two kinds of fish
        waitFor("the filters again", () -> shown(shop) instanceof FilterFragment && shown(shop).getView() != null
                && shop.getFilterResponse() != null && texts(shown(shop).getView()).contains("Рыба"));
        clickText(shown(shop).getView(), "Рыба");
        FilterCustomFragment fish = (FilterCustomFragment) shown(shop);
        // Unchecking the other three kinds leaves salmon and eel, which the filter screen lists in
        // either order.
        for (String other : Arrays.asList("краб", "тунец", "креветка")) clickText(fish.getView(), other);
        touch(shop.findViewById(R.id.iv_back));
        waitFor("the filters again", () -> shown(shop) instanceof FilterFragment && shown(shop).getView() != null
                && texts(shown(shop).getView()).contains("Рыба"));
        String chosen = String.join("/", texts(shown(shop).getView()));
        assertTrue(chosen, chosen.contains("лосось, угорь") || chosen.contains("угорь, лосось"));

        // The yes icon applies the filters and returns to the item list, which reloads from the
        // server.
        touch(shop.findViewById(R.id.iv_yes));
        ItemsFragment items = (ItemsFragment) shown(shop);
        List<String> expected = new ArrayList<>();
        for (Object[] roll : new Object[][]{{"Ролл с лососем", 310}, {"Унаги маки", 350}, {"Запечённый ролл с лососем", 460},
                {"Филадельфия", 490}, {"Ролл с угрём и авокадо", 520}, {"Дракон", 640}}) {
            // Rolls priced at or above the lower bound are kept in price order. With from = 475
            // these are Филадельфия 490, Ролл с угрём и авокадо 520 and Дракон 640.
            if ((Integer) roll[1] >= from) expected.add((String) roll[0]);
        }
        // Comparing the names of the response ends the wait only once the filtered answer has
        // replaced the earlier list.
        waitFor("the filtered rolls", () -> items.getItemsListView().getAdapter() != null && names(shop).equals(expected));
        List<String> list = rows(items.getItemsListView());
        assertEquals(list.toString(), expected.size(), list.size());
        assertTrue(list.toString(), list.get(0).startsWith(expected.get(0)));
        clickRowOf(items.getItemsListView(), 0);
        openAnotherAfterBack(shop, items);
    }

    /** A finger puts down on the left thumb and moves it to x. */
    static void drag(View bar, float y, float x) {
        // The finger goes down 12 dp from the bar's left edge, scaled to pixels by the display
        // density. That is where the left thumb sits at the start of the range.
        float left = 12 * bar.getResources().getDisplayMetrics().density;
        // All three events share one down time and are 10 ms apart, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }
}
