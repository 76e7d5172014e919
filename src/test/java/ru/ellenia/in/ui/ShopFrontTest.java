/*
 * Helpers and tests for the shop front as a user reaches it from the aggregator's home. openShop
 * reads back the intent the aggregator recorded and builds the shop activity from it, and
 * openLoadedShop then polls until the home fragment has drawn. The other helpers walk view trees
 * to collect visible texts, build list rows through their adapters, click by text or position, and
 * answer the push question; each click idles the main looper so that posted work has run before
 * the next check. The tests cover the home blocks and catalogue drill-down, paged tile lists, a
 * failed load, the screen-on refresh from cache, the push subscription asked only once, and the
 * way back to the aggregator.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.fragments.CatalogFragment;
import ru.ellenia.in.ui.fragments.ItemsFragment;
import ru.ellenia.in.ui.fragments.ShopFragment;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop front (MainActivity) opened from the aggregator: home, catalogue, tabs. */
public class ShopFrontTest extends AppTest {

    /** Opens a shop the way the aggregator does (HomeFragment.open) and waits for the shop's answer. */
    public static MainActivity openShop(String sid) {
        FlipcatActivity aggregator = StartTest.startApp();
        HomeFragment home = (HomeFragment) aggregator.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        home.open(sid);
        // Under Robolectric the aggregator's startActivity is only recorded, so the intent is read
        // back and checked for the shop activity class and the SID extra before the shop is built
        // from it.
        Intent intent = shadowOf(aggregator).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sid, intent.getStringExtra("SID"));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static MainActivity openLoadedShop(String sid) {
        MainActivity shop = openShop(sid);
        // A response alone is not enough: it can arrive before the home fragment sits in the
        // container or has drawn any text, so all three conditions are polled together.
        waitFor("the shop " + sid, () -> shop.getShopResponse() != null && shown(shop) instanceof ShopFragment
                && !texts(shown(shop).getView()).isEmpty());
        return shop;
    }

    public static Fragment shown(MainActivity shop) {
        // Pending fragment transactions are committed first, otherwise the container could still
        // report the previous fragment right after a click.
        shop.getSupportFragmentManager().executePendingTransactions();
        return shop.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** A finger lifted on the view: the bar's and action bar's views answer through MainActivity.onTouch. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at point (1,1) with equal down and event times and no meta state, which is
        // enough for the touch handler to treat it as a lifted finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are invisible or gone add nothing, and neither does their subtree, so the
        // result matches what a user sees; a null view gives an empty list.
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so texts come out in on-screen tree order.
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    /** Texts of every row of a list, each row drawn by its adapter. */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and its texts are joined with "|"; for
            // example, a tile row holding "A" and "B" gives "A|B".
            out.add(String.join("|", texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    public static void clickRow(ListView list, int position) {
        // The clicked view is a freshly built row, not a child of the list, because an unlaid-out
        // list may have no child views for the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the nearest clickable view holding the text. */
    public static void clickText(View root, String text) {
        View found = find(root, text);
        assertNotNull(text + " in " + texts(root), found);
        while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        found.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        // An exact match, the first in depth-first order; unlike texts, views that are not visible
        // are searched too.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void answerPushDialog(int button) {
        // Robolectric keeps the last AlertDialog shown, which here is the push question the shop
        // asks once it has loaded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsTheShopsBlocksAndItsCatalogueLeadsToTheItems() {
        MainActivity shop = openLoadedShop("pizzaroma");
        View home = shown(shop).getView();
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains("Москва, улица Тверская 12"));
        // The slider pager on the home screen has two pages for this shop.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_slider)).getAdapter().getCount());
        File cache = new File(shop.getFullJSONPath("shop.json_pizzaroma"));
        assertTrue(FlipcatUtils.readTextFile(cache.getPath()).contains("Пицца Рома"));
        // The push question is refused so it does not cover the catalogue in the steps below.
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);

        ListView catalogue = (ListView) home.findViewById(R.id.catalogListView);
        List<String> catalogs = rows(catalogue);
        assertEquals(catalogs.toString(), 3, catalogs.size());
        assertTrue(catalogs.toString(), catalogs.get(0).startsWith("Пицца"));

        clickRow(catalogue, 0);
        assertTrue(shown(shop) instanceof CatalogFragment);
        ListView sub = (ListView) shown(shop).getView().findViewById(R.id.lv_catalog);
        List<String> subs = rows(sub);
        assertTrue(subs.toString(), subs.get(0).startsWith("Классические") && subs.get(1).startsWith("Острые"));

        clickRow(sub, 0);
        assertTrue(shown(shop) instanceof ItemsFragment);
        ItemsFragment items = (ItemsFragment) shown(shop);
        // The items arrive asynchronously after the items fragment is shown, so the test waits for
        // a non-empty adapter before reading rows.
        waitFor("the items", () -> items.getItemsListView().getAdapter() != null && items.getItemsListView().getAdapter().getCount() > 0);
        String list = String.join("/", rows(items.getItemsListView()));
        assertTrue(list, list.contains("Маргарита") && list.contains("Четыре сыра"));
        assertEquals("Классические", ((TextView) items.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void tileCatalogueOpensAListPagedByTen() {
        MainActivity shop = openLoadedShop("sushiwave");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        View home = shown(shop).getView();
        ListView catalogue = (ListView) home.findViewById(R.id.catalogListView);
        View row = catalogue.getAdapter().getView(0, null, catalogue);
        // In a tile catalogue one adapter row holds two tiles, so the first row's texts join to
        // two catalogue names.
        assertEquals(rows(catalogue).toString(), "Роллы|Сеты", String.join("|", texts(row)));
        clickText(row, "Роллы");

        ItemsFragment items = (ItemsFragment) shown(shop);
        waitFor("the first page", () -> items.getItemsListView().getAdapter() != null);
        ListView list = items.getItemsListView();
        assertEquals(10 + 1, list.getAdapter().getCount());          // ten rolls and the row waiting for the next page
        list.getAdapter().getView(10, null, list);                    // the waiting row comes into view
        // The second page adds one item, giving 11 items in all, and the waiting row is gone, so
        // the adapter also reports 11.
        waitFor("the second page", () -> shop.getItemsResponse().getItems().length == 11);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Дракон", ((ru.ellenia.in.net.items.ItemsResponse.Item) list.getAdapter().getItem(10)).getName());
    }

    @Test
    public void aShopThatFailsToLoadShowsTheErrorAndGoesBack() {
        // openShop rather than openLoadedShop, since this shop never loads and the loaded state
        // would never come.
        MainActivity shop = openShop("nosuchshop");
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("nosuchshop"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pressing the error dialog's positive button finishes the shop activity.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void screenOnRefreshesTheShopFromItsCacheWhenNotModified() {
        MainActivity shop = openLoadedShop("pizzaroma");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        // what a 304 answer brings back is the cached copy
        String path = shop.getFullJSONPath("shop.json_pizzaroma");
        // Marking the company name in the cached file lets the wait below tell a reload served
        // from the file apart from the response already shown.
        FlipcatUtils.writeTextFile(path, FlipcatUtils.readTextFile(path).replace("Пицца Рома", "Пицца Рома (из кэша)"));
        // the screen comes on: Android hands the receiver the activity that registered it
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver
                : shadowOf(shop.getApplication()).getRegisteredReceivers()) {
            // Unlike the helper in the screen-on test, this calls every matching receiver and does
            // not require exactly one.
            if (receiver.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) {
                receiver.getBroadcastReceiver().onReceive(shop, new Intent(Intent.ACTION_SCREEN_ON));
            }
        }
        waitFor("the refreshed shop", () -> "Пицца Рома (из кэша)".equals(shop.getShopResponse().getInfo().getCompany_name()));
    }

    @Test
    public void theShopAsksOnceToSendItsPushesAndSubscribes() throws Exception {
        MainActivity shop = openLoadedShop("pizzaroma");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The question is the string resource followed by a space and the shop's name.
        assertEquals(shop.getString(R.string.question_get_push_from_shop) + " Пицца Рома", shadowOf(dialog).getMessage().toString());
        answerPushDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(shop.getString(R.string.request_on_push_complete), ShadowToast.getTextOfLatestToast());
        // The sid appears in quotes, that is, as a JSON string in the backend's favourites answer.
        assertTrue(favouriteShopsOfThisDevice().contains("\"pizzaroma\""));

        touch(shop.findViewById(R.id.ll_contacts));
        // Leaving home and coming back recreates the shop fragment, the point at which a repeated
        // question would show.
        touch(shop.findViewById(R.id.ll_home));
        assertTrue(shown(shop) instanceof ShopFragment);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();   // not asked again
        // Passes if no newer dialog appeared, or if the newest one is not about this shop.
        assertTrue(latest == dialog || !String.valueOf(shadowOf(latest).getMessage()).contains("Пицца Рома"));
    }

    /** The backend's favourite shops of the app's stamp, as the aggregator's favourites screen reads them. */
    public static String favouriteShopsOfThisDevice() throws Exception {
        java.net.URL url = new java.net.URL("http://api.catalog.example/api/favorites?stamp="
                + java.net.URLEncoder.encode(ru.lanvivan.vvvshop.other.FlipcatModel.getInstance().stamp, "UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            // With "\A" as the delimiter, Scanner returns the whole response body as one token; an
            // empty body would make next throw.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void theHomeIconGoesBackToTheAggregator() {
        MainActivity shop = openLoadedShop("flora");
        touch(shop.getSupportActionBar().getCustomView().findViewById(R.id.iv_pda));
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(FlipcatActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing "fs" extra fail the check.
        assertEquals(1, next.getIntExtra("fs", 0));
        FlipcatActivity aggregator = Robolectric.buildActivity(FlipcatActivity.class, next).setup().get();
        waitFor("the aggregator's home", () -> aggregator.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof HomeFragment);
    }
}
