/*
 * Drives the shop's BasketActivity end to end against the test backend. A shop is opened through
 * the aggregator's HomeFragment, and items are added from a catalogue's item cards. The basket is
 * then opened from the action bar while the shop is paused and stopped, and backToShop restarts
 * the shop afterwards. The static shopController carries the shop across these steps, so each test
 * must call openShop before the other steps. Prices and counts are checked on the screen, and the
 * basket is checked as it is stored in preferences. Orders, points, favourites and history are
 * verified through the dialogs shown and through HTTP reads of the backend.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import ru.ellenia.in.db.BasketDBFacade;
import ru.ellenia.in.db.BasketItem;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.fragments.BasketFragment;
import ru.ellenia.in.ui.fragments.BuyFragment;
import ru.ellenia.in.ui.fragments.HistoryFragment;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.ellenia.in.ui.fragments.ItemsFragment;
import ru.ellenia.in.ui.fragments.OrderFragment;
import ru.ellenia.in.ui.fragments.PointsFragment;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Basket, order, points and this shop's order history (jobs C1, C2, C4, C5) from a shop's front. */
public class BasketActivityTest extends AppTest {

    @Test
    public void basketChangesCountsRemovesAndShowsAChangedPrice() {
        MainActivity shop = openShop("pizzaroma");
        toBasket(shop, "1011", 0); // Маргарита 450
        toBasket(shop, "1011", 0);
        toBasket(shop, "1011", 1); // Четыре сыра 590, 530 with the discount
        // The counter shows units, not rows: two Маргарита plus one Четыре сыра make 3.
        assertEquals("3", ((TextView) shop.findViewById(R.id.tv_counter)).getText().toString());
        // the basket was stored when Маргарита cost 400: the basket's BasketTask brings today's price
        shop.getBasketData().getGoodItemById("10001").getItem().setPrice("400");
        // Saving now makes BasketActivity read the basket with the stale price of 400.
        shop.saveBasketToPreferences();

        BasketActivity basket = openBasket(shop);
        // The changed-price dialog comes up first and is dismissed by dialogMessage.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.price_is_change), dialogMessage());
        // 2 × 450 + 530 = 1430, so today's price has replaced the stored 400.
        assertEquals("1430 руб.", text(basket, R.id.tv_total_price));
        assertEquals("3", text(basket, R.id.tv_total_count));
        ViewGroup rows = (ViewGroup) basket.findViewById(R.id.ll_basket);
        // One row per distinct item: Маргарита ×2 and Четыре сыра ×1.
        assertEquals(2, rows.getChildCount());
        assertEquals("900 руб.", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_price_count)).getText().toString());

        tap(rows.getChildAt(0).findViewById(R.id.iv_plus));
        // Plus makes Маргарита 3 × 450 = 1350, and the total becomes 1350 + 530 = 1880.
        assertEquals("1880 руб.", text(basket, R.id.tv_total_price));
        assertEquals("1350 руб.", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_price_count)).getText().toString());
        tap(rows.getChildAt(1).findViewById(R.id.iv_minus)); // one is the least
        // Маргарита drops back to 2, giving 900 + 530 = 1430, while the single Четыре сыра stays
        // at one.
        tap(rows.getChildAt(0).findViewById(R.id.iv_minus));
        assertEquals("1430 руб.", text(basket, R.id.tv_total_price));
        // Each change is written to preferences at once, not only when the basket is left.
        assertEquals(2, stored(basket).getGoodItemById("10001").getCount());

        // Closing the second row removes Четыре сыра, leaving 2 × 450 = 900 across 2 units.
        tap(rows.getChildAt(1).findViewById(R.id.iv_close));
        assertEquals(1, rows.getChildCount());
        assertEquals("900 руб.", text(basket, R.id.tv_total_price));
        assertEquals("2", text(basket, R.id.tv_total_count));
        assertFalse(stored(basket).exists("10002"));

        // 900 is above the shop's 500 minimum, so sending moves on to the order form.
        tap(basket.findViewById(R.id.sendOrderTextView));
        assertTrue(visible(basket) instanceof InfoFragment);
    }

    @Test
    public void aSumUnderTheMinimumAndTheBonusChecksKeepTheBasket() {
        MainActivity shop = openShop("pizzaroma");
        toBasket(shop, "1011", 0); // 450, the shop's minimum is 500
        BasketActivity basket = openBasket(shop);
        // 450 is under the 500 minimum: a dialog is shown and the basket fragment stays.
        tap(basket.findViewById(R.id.sendOrderTextView));
        assertEquals("Сумма заказа не может быть меньше 500 руб.", dialogMessage());
        assertTrue(visible(basket) instanceof BasketFragment);
        backToShop(basket);

        // a dessert for 200 points, kept in the basket the way the app stores it
        ItemsResponse.Item dessert = items(shop, "1003")[0];
        // Leaves the catalogue list; the basket is then replaced by hand with the single dessert
        // and saved.
        shop.onBackPressed();
        shop.getBasketData().getGoodItems().clear();
        shop.getBasketData().getGoodItems().add(shop.getBasketData().new GoodItem(dessert.getId(), dessert, 1));
        shop.saveBasketToPreferences();
        basket = openBasket(shop);
        tap(basket.findViewById(R.id.sendOrderTextView));
        // With only a points item in the basket, sending is refused until enough roubles' worth of
        // goods are added.
        assertEquals("Чтобы оплатить баллами, добавьте товаров ещё на 300.0 руб.", dialogMessage());
        backToShop(basket);

        toBasket(shop, "1011", 0);
        toBasket(shop, "1011", 0); // 900 roubles and 200 points; this stamp has no points yet
        BasketActivity withMoney = openBasket(shop);
        BasketFragment fragment = withMoney.getBasketFragment();
        // The fragment keeps -1 until the client's points have arrived, so the check must not run
        // before then.
        waitFor("the client's points", () -> myBonusCount(fragment) != -1);
        tap(withMoney.findViewById(R.id.sendOrderTextView));
        // 200 points are needed and this stamp has none.
        assertEquals("Не хватает 200 баллов", dialogMessage());
        assertTrue(visible(withMoney) instanceof BasketFragment);
    }

    @Test
    public void placeAnOrderStoresItKeepsABasketRowEmptiesTheBasketAndOffersTheFavourite() throws Exception {
        MainActivity shop = openShop("sushiwave");
        // Together with the 350 below, the expected total is 420 + 350 = 770.
        toBasket(shop, "2001", 1); // Калифорния 420
        toBasket(shop, "2001", 2); // Унаги маки 350
        BasketActivity basket = openBasket(shop);
        tap(basket.findViewById(R.id.sendOrderTextView));
        InfoFragment info = (InfoFragment) visible(basket);

        // With nothing filled in, the dialog lists all four required fields in template order.
        tap(info.getView().findViewById(R.id.sendOrderTextView)); // nothing filled in
        assertEquals("Заполните обязательные поля:\nИмя\nТелефон\nСпособ получения\nОплата", dialogMessage());

        // Way 1 is pickup, which the history below must show as "Самовывоз".
        fillOrder(info, "Анна", "+7 900 111-22-33", 1);
        assertEquals("770 руб.", text(basket, R.id.tv_total_price));
        tap(info.getView().findViewById(R.id.sendOrderTextView));
        // A row in the basket table appears only once the order has been answered, so it marks the
        // end of sending.
        waitFor("the order's answer", () -> new BasketDBFacade().getCount() > 0);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String shown = textsOf(shadowOf(done).getView());
        // (?s) lets .* cross the newlines that textsOf puts between texts.
        assertTrue(shown, shown.matches("(?s)Заказ №\\d+ принят\\. Спасибо за покупку!.*Добавить магазин в избранное.*"));
        // The backend's history for this shop and stamp must hold both items and the values
        // entered.
        String history = get("http://api.store.example/api/history?sid=sushiwave&stamp=" + FlipcatModel.getInstance().stamp);
        assertTrue(history, history.contains("\"Калифорния\"") && history.contains("\"Унаги маки\"")
                && history.contains("\"description\":\"Анна\"") && history.contains("\"description\":\"Самовывоз\""));
        List<BasketItem> rows = new BasketDBFacade().getAllRecords();
        // Only one row is kept, for shop id 102, holding the JSON of the order's items.
        assertEquals(1, rows.size());
        assertEquals(102, rows.get(0).getShop_id());
        assertTrue(rows.get(0).getJsonString().contains("Унаги маки"));
        // The name entered is remembered in preferences for later orders.
        assertEquals("Анна", basket.getPreferences().getName());

        press(done, AlertDialog.BUTTON_NEGATIVE); // "Да": add the shop to favourites
        waitFor("the favourite", () -> get("http://api.catalog.example/api/favorites?stamp="
                + FlipcatModel.getInstance().stamp).contains("\"sushiwave\""));
        // After the order the stored basket is empty, and the activity finishes once the dialog is
        // answered.
        assertEquals(0, stored(basket).getGoodItems().size());
        assertTrue(basket.isFinishing());
    }

    @Test
    public void aShopWithTheProxyChecksTheOrderThereFirst() throws Exception {
        MainActivity shop = openShop("flora");
        toBasket(shop, "3002", 0); // Композиция в коробке 1800
        BasketActivity basket = openBasket(shop);
        tap(basket.findViewById(R.id.sendOrderTextView));
        InfoFragment info = (InfoFragment) visible(basket);
        fillOrder(info, "Олег", "+7 900 222-33-44", 0);
        tap(info.getView().findViewById(R.id.sendOrderTextView));
        waitFor("the order's answer", () -> new BasketDBFacade().getCount() > 0);
        String history = get("http://api.store.example/api/history?sid=flora&stamp=" + FlipcatModel.getInstance().stamp);
        // The proxy shop's order reaches the history with a total of 1 and its item.
        assertTrue(history, history.contains("\"total\":1") && history.contains("\"Композиция в коробке\""));
        assertTrue(textsOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).contains("принят"));
    }

    @Test
    public void payWithPointsAfterLoggingInToTheLoyaltyCard() {
        MainActivity shop = openShop("pizzaroma");
        toBasket(shop, "1011", 1);
        BasketActivity basket = openBasket(shop);
        tap(basket.findViewById(R.id.sendOrderTextView));
        InfoFragment info = (InfoFragment) visible(basket);
        View pointsRow = row(info, 7); // "Оплата баллами" (sort 8)
        pointsRow.performClick();
        PointsFragment points = (PointsFragment) visible(basket);
        View v = points.getView();

        // Both fields are empty, so the card login is refused.
        tap(v.findViewById(R.id.text_get_points));
        assertEquals("Заполните все поля", dialogMessage());
        ((EditText) v.findViewById(R.id.points_login)).setText("+"); // no digits: as good as empty
        ((EditText) v.findViewById(R.id.points_password)).setText("1234");
        tap(v.findViewById(R.id.text_get_points));
        assertEquals("Заполните все поля", dialogMessage());
        ((EditText) v.findViewById(R.id.points_login)).setText("+79161234567");
        ((EditText) v.findViewById(R.id.points_password)).setText("1234");
        // Only a login with digits and a password passes, and the card's balance section then
        // becomes visible.
        tap(v.findViewById(R.id.text_get_points));
        waitFor("the card's points", () -> v.findViewById(R.id.ll_points_get).getVisibility() == View.VISIBLE);
        assertEquals("350", ((TextView) v.findViewById(R.id.points_total)).getText().toString());
        // The login is stored in its formatted form, not as typed.
        assertEquals("+7 (916) 123-45-67", basket.getPreferences().getPointsLogin());

        tap(v.findViewById(R.id.text_points_use));
        // No amount entered, so nothing is spent.
        assertEquals("Укажите, сколько баллов списать", dialogMessage());
        ((EditText) v.findViewById(R.id.count_points)).setText("400");
        tap(v.findViewById(R.id.text_points_use));
        // 400 is more than the 350 on the card.
        assertEquals("У вас нет столько баллов", dialogMessage());
        ((EditText) v.findViewById(R.id.count_points)).setText("100");
        tap(v.findViewById(R.id.text_points_use));
        // Spending 100 goes back to the order form through a fragment transaction that must be run
        // first.
        basket.getSupportFragmentManager().executePendingTransactions();

        assertTrue(visible(basket) instanceof InfoFragment);
        // The points row now shows the amount to spend as its hint.
        assertEquals("Списать баллов: 100", ((TextView) row(info, 7).findViewById(R.id.textViewVerApp)).getHint().toString());
    }

    @Test
    public void historyOfThisShopOpensAnOrderAndRepeatsItIntoTheBasket() {
        MainActivity shop = openShop("sushiwave");
        toBasket(shop, "2002", 0); // Сет «Волна» 1490
        BasketActivity basket = openBasket(shop);
        tap(basket.findViewById(R.id.sendOrderTextView));
        InfoFragment info = (InfoFragment) visible(basket);
        fillOrder(info, "Анна", "+7 900 111-22-33", 0);
        tap(info.getView().findViewById(R.id.sendOrderTextView));
        waitFor("the order's answer", () -> new BasketDBFacade().getCount() > 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // "Нет": no favourite
        assertTrue(basket.isFinishing());
        backToShop(basket);

        basket = openBasket(shop); // the basket is empty again; its action bar has the shop's history
        HistoryFragment history = openHistory(basket);
        ListView orders = (ListView) history.getView().findViewById(R.id.lv_history);
        // Only the order just placed in this shop is listed.
        assertEquals(1, orders.getAdapter().getCount());
        String order = textsOf(orders.getAdapter().getView(0, null, orders));
        assertTrue(order, order.contains("1490"));

        // the history is kept with its Last-Modified: it is shown from the cache when the server is away
        basket.onBackPressed();
        // The backend is restarted in finally, so a failing assertion cannot leave later tests
        // without a server.
        backend.BackendServer.stop();
        try {
            history = openHistory(basket);
            // The same single order is still listed while the server is down.
            assertEquals(1, ((ListView) history.getView().findViewById(R.id.lv_history)).getAdapter().getCount());
        } finally {
            backend.BackendServer.start();
        }

        ListView list = (ListView) history.getView().findViewById(R.id.lv_history);
        // No item view is passed; the list's click listener gets the position and the adapter's
        // id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        basket.getSupportFragmentManager().executePendingTransactions();
        OrderFragment orderFragment = (OrderFragment) visible(basket);
        assertTrue(text(basket, R.id.tv_orders).startsWith("Заказ №"));
        // The repeat button holds one text, and textsOf ends each text with a newline.
        assertEquals("Повторить\n", textsOf(orderFragment.getView().findViewById(R.id.repeatOrderFrameLayout)));
        tap(orderFragment.getView().findViewById(R.id.repeatOrderFrameLayout));
        assertEquals("Положить товары этого заказа в корзину?", dialogMessage());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // A copy that is never reassigned, because basket itself is reassigned above and a lambda
        // cannot capture it.
        BasketActivity repeated = basket;
        waitFor("the repeated basket", () -> visible(repeated) instanceof BasketFragment
                && ((ViewGroup) repeated.findViewById(R.id.ll_basket)).getChildCount() == 1);
        // The repeated basket has the set's one unit at 1490, and it is stored as a single good
        // item.
        assertEquals("1490 руб.", text(basket, R.id.tv_total_price));
        assertEquals("Сет «Волна»", ((TextView) ((ViewGroup) basket.findViewById(R.id.ll_basket)).getChildAt(0)
                .findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, stored(basket).getGoodItems().size());
    }

    // ---------------------------------------------------------------- steps

    private static org.robolectric.android.controller.ActivityController<MainActivity> shopController;

    /** Opens a shop the way the aggregator does and waits for it. */
    private static MainActivity openShop(String sid) {
        FlipcatActivity aggregator = StartTest.startApp();
        HomeFragment home = (HomeFragment) aggregator.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        home.open(sid);
        // The Intent that HomeFragment.open asked to start is replayed to build the shop.
        Intent intent = shadowOf(aggregator).getNextStartedActivity();
        // Kept in the static field so that openBasket can pause and stop the shop and backToShop
        // can restart it.
        shopController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity shop = shopController.get();
        // The shop loads its description asynchronously, so it is not ready until the response is
        // set.
        waitFor("the shop", () -> shop.getShopResponse() != null);
        return shop;
    }

    /**
     * Shows a catalogue's item list and waits for its items. The stored response is cleared first,
     * so the wait cannot pass on the previous catalogue's items.
     */
    private static ItemsResponse.Item[] items(MainActivity shop, String catalog) {
        shop.setItemsResponse(null);
        shop.showItemsFragment(catalog, "10");
        shop.getSupportFragmentManager().executePendingTransactions();
        waitFor("the items of " + catalog, () -> shop.getItemsResponse() != null);
        return shop.getItemsResponse().getItems();
    }

    /** Opens the item card from the catalogue's list and taps "to the basket". */
    private static void toBasket(MainActivity shop, String catalog, int position) {
        ItemsResponse.Item[] items = items(shop, catalog);
        ItemsFragment list = (ItemsFragment) shop.getSupportFragmentManager().findFragmentByTag("ItemsFragment");
        list.openBuyFragment(position, items[position].getId());
        shop.getSupportFragmentManager().executePendingTransactions();
        BuyFragment card = shop.getBuyFragment();
        // Card pages are tagged with their list position, and the card is usable only once that
        // page exists.
        waitFor("the item card", () -> card.getView() != null && card.getView().findViewWithTag(position) != null);
        card.getView().findViewWithTag(position).findViewById(R.id.toBasketTextView).performClick();
        // Two back presses undo the card and the list opened above before the pending transactions
        // are run.
        shop.onBackPressed();
        shop.onBackPressed();
        shop.getSupportFragmentManager().executePendingTransactions();
    }

    /** The action bar's basket button, then the BasketActivity it starts with its current prices. */
    private static BasketActivity openBasket(MainActivity shop) {
        tap(shop.findViewById(R.id.iv_basket));
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the shop matches a second activity covering it; backToShop undoes
        // this.
        shopController.pause().stop();
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, intent).setup().get();
        // The wait ends either when every basket item has its own row and there is at least one
        // item, or when the empty-basket view is shown; && binds tighter than ||.
        waitFor("the basket's prices", () -> ((ViewGroup) basket.findViewById(R.id.ll_basket)).getChildCount()
                == basket.getBasketData().getGoodItems().size() && basket.getBasketData().getGoodItems().size() > 0
                || basket.findViewById(R.id.emptyBasketLinearLayout).getVisibility() == View.VISIBLE);
        return basket;
    }

    /** Leaves the basket: the shop comes back and reads the basket that was stored. */
    private static void backToShop(BasketActivity basket) {
        // After an order the basket may already be finishing, so it is finished only when it is
        // not.
        if (!basket.isFinishing()) basket.finish();
        shopController.restart().resume();
    }

    /**
     * Taps the history button, runs the fragment change and waits until the history list has an
     * adapter.
     */
    private static HistoryFragment openHistory(BasketActivity basket) {
        tap(basket.findViewById(R.id.tv_history));
        basket.getSupportFragmentManager().executePendingTransactions();
        HistoryFragment history = (HistoryFragment) visible(basket);
        waitFor("the history", () -> ((ListView) history.getView().findViewById(R.id.lv_history)).getAdapter() != null);
        return history;
    }

    /** Fills the required fields of the order template: name, phone, the way (0 courier, 1 pickup), cash. */
    private static void fillOrder(InfoFragment info, String name, String phone, int way) {
        ((EditText) row(info, 0).findViewById(R.id.editText)).setText(name);
        ((EditText) row(info, 2).findViewById(R.id.editText)).setText(phone);
        // Rows 0, 2, 4 and 5 are the name, phone, way and payment rows of the template.
        select((Spinner) row(info, 4).findViewById(R.id.spinner), way);
        select((Spinner) row(info, 5).findViewById(R.id.spinner), 0);
    }

    /**
     * setSelection alone does not notify the listener at once here, so the listener is called
     * directly, with the position also passed as the id.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        listener.onItemSelected(spinner, spinner.getSelectedView(), position, position);
    }

    /** A row of the order template's list, laid out as on the screen. */
    private static View row(InfoFragment info, int position) {
        // Measuring and laying out at 1080 × 5000 makes the ListView create its row views, tall
        // enough to include row 7.
        ListView list = (ListView) info.getView().findViewById(R.id.paramsListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // Child views are counted from the first visible position, so the offset turns a list
        // position into a child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Pending transactions are run first so that the fragment found is the one most recently
     * shown.
     */
    private static Fragment visible(BasketActivity basket) {
        basket.getSupportFragmentManager().executePendingTransactions();
        return basket.getSupportFragmentManager().findFragmentById(R.id.basketFrameLayout);
    }

    /**
     * Parses the basket JSON saved in preferences under this shop's sid, not the activity's
     * in-memory basket.
     */
    private static BasketData stored(CommonActivity activity) {
        return new BasketData().fromJsonString(activity.getPreferences().getBasket(activity.getSid()));
    }

    /**
     * A down at (1, 1) and an up 10 ms later go through the view's normal touch handling. Idling
     * the main looper then runs the click that the up posts, and any work that click posts in
     * turn.
     */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the fragment's private field by reflection; it holds -1 until the client's points are
     * known.
     */
    private static int myBonusCount(BasketFragment fragment) throws Exception {
        java.lang.reflect.Field field = BasketFragment.class.getDeclaredField("myBonusCount");
        field.setAccessible(true);
        return (Integer) field.get(fragment);
    }

    /**
     * Clicks the dialog button, then idles the main looper so the work the click posts has run.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that a dialog is showing, returns its message and dismisses it, so a later call
     * cannot pass on this same dialog because it is no longer showing.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        return message;
    }

    /**
     * Walks the views depth first, adding each TextView's text and a newline; other leaf views add
     * nothing.
     */
    private static String textsOf(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes next() return the whole body as one token, read as UTF-8.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
