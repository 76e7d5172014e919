/*
 * Checks the order history screen against orders placed over HTTP. placeOrder POSTs an order body
 * carrying FlipcatModel's current stamp. backendHistory reads the history for that same stamp as
 * raw JSON text, so the placed orders and the checked history belong to one installation. Each
 * test starts the app, places its orders, opens the history through the drawer and then the newest
 * order's detail. It presses the detail's footer buttons and checks the dialogs, the started
 * intents or the backend text.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (drawer position 3): the orders placed through the basket, their detail, repeat, re-basket and review. */
public class OrderHistoryFragmentTest extends AppTest {

    /**
     * Fixed checkout form fields as id/value pairs, sent with every order. The repeat test expects
     * a repeated order to carry exactly this fields text again.
     */
    private static final String FIELDS = "[{\"id\":2,\"value\":\"Иван\"},{\"id\":1,\"value\":\"ул. Ленина, 1\"},"
            + "{\"id\":3,\"value\":\"+79001234567\"},{\"id\":5,\"value\":\"Курьером\"},{\"id\":6,\"value\":\"Наличными курьеру\"}]";

    /** The order as the basket's OrderTask sends it (POST /api/cart_template_order with the OrderData JSON). */
    static String placeOrder(String sid, String items) throws Exception {
        // The JSON is built by concatenation. items must already be a JSON array text, and sid is
        // inserted between quotes unescaped.
        String body = "{\"sid\":\"" + sid + "\",\"stamp\":\"" + FlipcatModel.getInstance().stamp + "\",\"items\":" + items
                + ",\"fields\":" + FIELDS + "}";
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.shop.example/api/cart_template_order").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Try-with-resources closes the request body before getInputStream is called for the
        // reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String reply = read(connection.getInputStream());
        // The reply itself is the assertion message, so a refused order shows the server's text in
        // the failure.
        assertTrue(reply, reply.contains("принят"));
        return reply;
    }

    static String backendHistory() throws Exception {
        // The history is asked for by the model's stamp, the same one placeOrder sends. The tests
        // search its raw text rather than parsing it.
        return read(new URL("http://shopservice.example/api/history?stamp=" + FlipcatModel.getInstance().stamp).openStream());
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    static OrderHistoryFragment openHistory(FlipcatActivity activity) {
        activity.selectItem(3);
        // Pending transactions run first so that fl_main holds the fragment selectItem put there.
        // The cast throws ClassCastException if that fragment is anything else.
        activity.getSupportFragmentManager().executePendingTransactions();
        OrderHistoryFragment fragment = (OrderHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // A non-null response marks a finished load. An empty history also gives one, with a
        // zero-length orders array.
        waitFor("the order history", () -> fragment.getOrderHistoryResponse() != null);
        return fragment;
    }

    static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins the row's title and price as "title | price", e.g. "Пицца Рома | 1100 руб. (2) 200
        // баллов (1)".
        return ((TextView) row.findViewById(R.id.titleTextView)).getText() + " | " + ((TextView) row.findViewById(R.id.priceTextView)).getText();
    }

    /** Opens the newest order's detail (ShopOrderFragment) by tapping its row. */
    static ShopOrderFragment openNewestOrder(FlipcatActivity activity, OrderHistoryFragment history) {
        ListView list = (ListView) history.getView().findViewById(R.id.orderHistoryListView);
        // The click goes to the row view built by the adapter, so it triggers the row's own click
        // listener, not the ListView's item click.
        list.getAdapter().getView(0, null, list).performClick();
        // Runs the transaction the row click committed, so fl_main holds the order detail when it
        // is cast.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (ShopOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    static Button footerButton(View screen, int id) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // The buttons sit in the last adapter position (getCount() - 1), the footer. An empty
        // adapter would ask for position -1.
        return (Button) adapter.getView(adapter.getCount() - 1, null, list).findViewById(id);
    }

    static AlertDialog dialogSaying(String text) {
        // String.valueOf keeps a dialog without a message from throwing; it is compared as "null".
        waitFor("a dialog saying " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anEmptyHistoryShowsItsEmptyView() {
        FlipcatActivity activity = StartTest.startApp();
        OrderHistoryFragment history = openHistory(activity);
        // A freshly started app has placed no orders under its stamp.
        assertEquals(0, history.getOrderHistoryResponse().getOrders().length);
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.orderHistoryListView).getVisibility());
    }

    @Test
    public void ordersAreListedNewestFirstWithShopsSumsAndBonusItems() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        placeOrder("pizzaroma", "[{\"unit_id\":10004,\"count\":10}]");
        placeOrder("flora", "[{\"unit_id\":30002,\"count\":1}]");
        // The three orders are placed oldest first, so this third order appears at row 0 and
        // becomes №7003.
        placeOrder("pizzaroma", "[{\"unit_id\":10001,\"count\":2},{\"unit_id\":10007,\"count\":1}]");

        OrderHistoryFragment history = openHistory(activity);
        ListView list = (ListView) history.getView().findViewById(R.id.orderHistoryListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.emptyView).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        String newest = rowText(list, 0);
        // 2 × 450 + 200 for the courier, and the dessert paid with 200 points
        assertEquals("Пицца Рома | 1100 руб. (2) 200 баллов (1)", newest);
        assertEquals("Флора | 3200 руб. (1) 0 баллов (0)", rowText(list, 1));
        // The first order placed is the last row, confirming newest-first order.
        assertEquals("Пицца Рома | 6400 руб. (10) 0 баллов (0)", rowText(list, 2));

        ShopOrderFragment order = openNewestOrder(activity, history);
        ListView lines = (ListView) order.getView().findViewById(R.id.listView);
        View header = lines.getAdapter().getView(0, null, lines);
        // Adapter position 0 of the detail list is the header with the order number and shop.
        assertEquals("№7003", ((TextView) header.findViewById(R.id.numberTextView)).getText().toString());
        assertEquals("Пицца Рома", ((TextView) header.findViewById(R.id.companyNameTextView)).getText().toString());
    }

    @Test
    public void anOrderIsRepeatedWithTheSameItemsAndFields() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        placeOrder("flora", "[{\"unit_id\":30001,\"count\":2},{\"unit_id\":30003,\"count\":1}]");
        ShopOrderFragment order = openNewestOrder(activity, openHistory(activity));

        Button repeat = footerButton(order.getView(), R.id.repeatButton);
        assertEquals("Повторить", repeat.getText().toString());
        repeat.performClick();
        // The first dialog asks for confirmation with R.string.repeat_now; its positive button
        // sends the repeat.
        AlertDialog confirm = dialogSaying(activity.getString(R.string.repeat_now));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The repeat becomes order №7002 because one order was placed before it.
        dialogSaying("Заказ №7002 принят").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String orders = backendHistory();
        assertTrue(orders, orders.contains("\"total_orders\":2"));
        // The start of each order's record in the raw text; each later indexOf searches from
        // there.
        int repeated = orders.indexOf("\"sys_order_id\":7002"), first = orders.indexOf("\"sys_order_id\":7001");
        // The text between "items" and "fields" of each order must match. This assumes each record
        // lists items, then fields, then price.
        assertEquals(orders.substring(orders.indexOf("\"items\"", first), orders.indexOf("\"fields\"", first)),
                orders.substring(orders.indexOf("\"items\"", repeated), orders.indexOf("\"fields\"", repeated)));
        // Compares each order's text from "fields" up to its "price" key, so the form fields were
        // sent unchanged.
        assertEquals(orders.substring(orders.indexOf("\"fields\"", first), orders.indexOf("\"price\"", orders.indexOf("\"fields\"", first))),
                orders.substring(orders.indexOf("\"fields\"", repeated), orders.indexOf("\"price\"", orders.indexOf("\"fields\"", repeated))));
        // Each check runs pending transactions. The wait ends when that call ran any, or when
        // fl_main already holds OrderHistoryFragment.
        waitFor("back to the history", () -> activity.getSupportFragmentManager().executePendingTransactions()
                || activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof OrderHistoryFragment);
    }

    @Test
    public void anOrderGoesBackIntoTheShopsBasket() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        placeOrder("sushiwave", "[{\"unit_id\":20001,\"count\":2}]");
        ShopOrderFragment order = openNewestOrder(activity, openHistory(activity));

        // The basket button starts MainActivity for the order's shop with the order lines in
        // CART_ITEMS.
        footerButton(order.getView(), R.id.shoppingCartButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sushiwave", intent.getStringExtra("SID"));
        // The extra holds 2 entries for the single line of count 2.
        assertEquals(2, ((Object[]) intent.getSerializableExtra("CART_ITEMS")).length);

        MainActivity shop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The shop built from that intent ends with one basket good whose count is 2.
        assertEquals(1, shop.getBasketData().getGoodItems().size());
        assertEquals(2, shop.getBasketData().getGoodItems().get(0).getCount());
        // The shop starts BasketActivity itself after setup, so the test waits for that started
        // intent.
        waitFor("the basket", () -> shadowOf(shop).peekNextStartedActivity() != null);
        assertEquals(BasketActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderIsReviewedWithRatingAndComment() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        placeOrder("pizzaroma", "[{\"unit_id\":10002,\"count\":1}]");
        ShopOrderFragment order = openNewestOrder(activity, openHistory(activity));

        footerButton(order.getView(), R.id.reviewButton).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ReviewOrderFragment review = (ReviewOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // The fourth star gives the rating "4" that the backend record is checked for below.
        review.getView().findViewById(R.id.ivStar4).performClick();
        ((EditText) review.getView().findViewById(R.id.editText)).setText("Горячая и вовремя");
        review.getView().findViewById(R.id.sendButton).performClick();

        // The thanks names order №7001, the only order placed in this test.
        dialogSaying("Спасибо за отзыв о заказе №7001").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String orders = backendHistory();
        assertTrue(orders, orders.contains("\"review\":{\"review_comment\":\"Горячая и вовремя\",\"review_rating\":\"4\"}"));
        // Same wait as in the repeat test, here ending back on ShopOrderFragment.
        waitFor("back to the order", () -> activity.getSupportFragmentManager().executePendingTransactions()
                || activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof ShopOrderFragment);
    }
}
