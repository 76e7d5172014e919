/*
 * Drives an order in the card-paying shop under Robolectric, from the app's start through the
 * basket, the order form and the card form. The static helpers build on one another: order fills
 * and sends the basket's info form, cardForm takes the card activity the basket then starts, form
 * and fillCard reach into that activity's fragment, and waitForTasks and removeDraft check what
 * the backend kept. PaymentFactory.setTestAnswer is shared static state: with no answer set a card
 * payment comes back refused, and with one set it is approved, so the @After method clears it
 * between tests. Results are read from started intents, the latest alert dialog or toast, and the
 * store's order history over HTTP.
 */
package ru.ellenia.in.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import ru.cloudpayments.sdk.PaymentFactory;
import ru.cloudpayments.sdk.business.domain.model.billing.CardsAuthResponse;
import ru.cloudpayments.sdk.business.domain.model.billing.CardsTransaction;
import ru.ellenia.in.db.BasketDBFacade;
import ru.ellenia.in.db.RecurrentPayDB;
import ru.ellenia.in.receiver.AlbaIntentService;
import ru.lanvivan.vvvshop.other.FlipcatModel;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C3: card payment of an order in the shop with card payment (pizzaroma). */
public class CardPaymentTest extends AppTest {

    /**
     * Sends a DOWN then an UP at the view's corner with one timestamp, so a view that acts in an
     * OnTouchListener sees a full tap; performClick only runs the click listener.
     */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Measures at exactly 1080 px wide and up to 100000 px tall, then lays the view out at its
     * measured height; a ListView has child rows for getChildAt only after such a layout pass.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** A pizza as the aggregator's repeat of an order (OrderActivity.addToShop) hands it to the shop. */
    static ItemsResponse.Item margherita() {
        ItemsResponse.Item item = new ItemsResponse.Item();
        item.setId("10001");
        item.setType("1");
        item.setName("Маргарита");
        item.setUpdate("");
        item.setPrice("450");
        item.setCurrency("RUB");
        item.setDescription("");
        item.setAllow_order(1);
        item.setParams(new ItemsResponse.Item.Param[0]);
        return item;
    }

    /**
     * From the app's start: two pizzas to the shop's basket (the aggregator's repeat of an order), the order
     * form filled with the payment chosen (0 cash, 1 card online), sent.
     */
    static BasketActivity order(int payment) {
        FlipcatActivity home = StartTest.startApp();
        Intent toShop = new Intent(home, MainActivity.class);
        toShop.putExtra("SID", "pizzaroma");
        toShop.putExtra("CART_ITEMS", new ItemsResponse.Item[]{margherita(), margherita()});
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, toShop).setup().get();
        // MainActivity starts the basket by itself when handed CART_ITEMS; peek leaves that intent
        // queued so it can still be taken below.
        waitFor("the basket", () -> shadowOf(shop).peekNextStartedActivity() != null);
        AlertDialog pushes = ShadowAlertDialog.getLatestAlertDialog();   // the shop asks once for its pushes: no
        // The latest dialog may be another one, or none, so it is only dismissed when its message
        // starts with the push question.
        if (pushes != null && shadowOf(pushes).getMessage().toString().startsWith(shop.getString(R.string.question_get_push_from_shop))) {
            pushes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // The basket is built from the very intent the shop started, with the two pizzas it
        // carries.
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // Tapping send in the basket brings in the info fragment by a transaction; running pending
        // transactions at once makes getInfoFragment non-null for the assertion.
        touch(basket.findViewById(R.id.sendOrderTextView));
        basket.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(basket.getInfoFragment());

        ListView form = (ListView) basket.getInfoFragment().getView().findViewById(R.id.paramsListView);
        // The form's first four rows are text fields, filled in this order: name, address, phone,
        // email.
        String[] texts = {"Анна", "Москва, Тверская 1", "+7 900 000-00-00", "anna@example.com"};
        for (int i = 0; i < 4; i++) {
            // The list is laid out again before each row so getChildAt returns rows that match its
            // current contents.
            layout(form);
            ((EditText) form.getChildAt(i).findViewById(R.id.editText)).setText(texts[i]);
        }
        // Each pair is {row, spinner position}: row 4 gets position 0, and row 5 gets the payment
        // argument, so order(1) selects position 1 there.
        for (int[] choice : new int[][]{{4, 0}, {5, payment}}) {   // delivery by courier; the payment
            layout(form);
            ((Spinner) form.getChildAt(choice[0]).findViewById(R.id.spinner)).setSelection(choice[1]);
            layout(form);
            // Idling the main looper runs what the selection posted to the main thread, such as
            // the spinner's item-selected callback, before the next row is touched.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The send button inside the info fragment, not the basket's own, sends the filled form;
        // callers wait for what follows.
        touch(basket.getInfoFragment().getView().findViewById(R.id.sendOrderTextView));
        return basket;
    }

    /** The card form the order's draft opens. */
    static CardActivity cardForm() {
        BasketActivity basket = order(1);
        // With card payment chosen the sent order makes the basket start the card form; the intent
        // is checked to name CardActivity before it is built.
        waitFor("the card form", () -> shadowOf(basket).peekNextStartedActivity() != null);
        Intent intent = shadowOf(basket).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CardActivity.class, intent).setup().get();
    }

    private static View form(CardActivity card) {
        // The card activity holds its form in a fragment; pending transactions run first so the
        // fragment tagged CardPaymentFragment is found with its view.
        card.getSupportFragmentManager().executePendingTransactions();
        return card.getSupportFragmentManager().findFragmentByTag("CardPaymentFragment").getView();
    }

    /** Month and year are picked in the form's picker dialogs. */
    private static void pick(View form, int field, int value) {
        // Clicking the month or year field opens a dialog with a NumberPicker; the value is set,
        // OK pressed, and the looper idled so what OK posted has run before the next pick.
        form.findViewById(field).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(value);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void fillCard(View form, String number) {
        ((EditText) form.findViewById(R.id.cardNumber)).setText(number);
        ((EditText) form.findViewById(R.id.ownerName)).setText("ANNA IVANOVA");
        ((EditText) form.findViewById(R.id.cvv)).setText("123");
        // Month 11 and a year two ahead of the current one keep the expiry in the future on any
        // run: run in year Y, it picks Y+2.
        pick(form, R.id.cardMonth, 11);
        pick(form, R.id.cardYear, Calendar.getInstance().get(Calendar.YEAR) + 2);
    }

    /** Loading dialogs of the app's tasks are gone. */
    private static void waitForTasks() {
        // The wait ends once no dialog was shown, the latest is hidden, or it is not a
        // ProgressDialog, so an open alert does not hold it up.
        waitFor("the task", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    }

    /** The backend's answer to removing the draft (as DelDraftTask asks for it). */
    private static String removeDraft(String sysOrderId) throws Exception {
        // Sends the same JSON body as DelDraftTask, the model's stamp and the order's
        // sys_order_id, and returns the raw answer; the caller reads "success":false as the draft
        // being gone already.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.orders.example/api/remove_draft").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"stamp\":\"" + FlipcatModel.getInstance().stamp + "\",\"sys_order_id\":\"" + sysOrderId + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failing backend fails the test
        // rather than handing back an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The static test answer is cleared after each test so an approved answer set by one test
     * cannot pay another test's order.
     */
    @After
    public void noPaidAnswer() {
        PaymentFactory.setTestAnswer(null);
    }

    @Test
    public void cashAtTheCardShopIsOrderedWithoutTheCardForm() throws Exception {
        // Position 0 on the payment row is cash, which sends the order without any card step.
        BasketActivity basket = order(0);
        // Waits until the basket database holds a row from the order's answer; no activity started
        // after that shows cash skips the card form.
        waitFor("the order's answer", () -> new BasketDBFacade().getCount() > 0);
        assertNull(shadowOf(basket).getNextStartedActivity());
        // The store's history for this stamp has to list the pizza and the cash-to-courier
        // description.
        String history = BasketActivityTest.get("http://api.store.example/api/history?sid=pizzaroma&stamp=" + FlipcatModel.getInstance().stamp);
        assertTrue(history, history.contains("\"Маргарита\"") && history.contains("\"description\":\"Наличными курьеру\""));
    }

    @Test
    public void cardChecksThenRefusedPaymentIsShownAndTheDraftRemoved() throws Exception {
        CardActivity card = cardForm();
        View form = form(card);
        // The card form gets the placed order's id, 7001, as ORDER_ID; removeDraft below uses the
        // same id.
        assertEquals("ORDER_ID", 7001L, card.getIntent().getLongExtra("ORDER_ID", 0));

        // Send with nothing filled gives the empty-field alert.
        touch(form.findViewById(R.id.sendOrderTextView));
        assertEquals(card.getString(R.string.error_empty_field_exists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A number one digit off the valid one below is turned down by the form with a toast.
        fillCard(form, "4111 1111 1111 1112");
        touch(form.findViewById(R.id.sendOrderTextView));
        assertEquals(card.getString(R.string.error_card_number_fail), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.cardNumber)).setText("4111111111111111");
        touch(form.findViewById(R.id.sendOrderTextView));
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && card.getString(R.string.error_fail_payment).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(PaymentFactory.REFUSAL_MESSAGE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(FlipcatModel.getInstance().getPurchaseData());

        // Backing out of the refused form starts ResultActivity, whose message holds the
        // payment-failure text.
        card.onBackPressed();
        Intent result = shadowOf(card).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity resultScreen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        String message = ((TextView) resultScreen.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains(resultScreen.getString(R.string.error_fail_payment)));
        // The app's task dialogs must be gone before the backend is asked to remove draft 7001
        // again; "success":false shows the app had already removed it.
        waitForTasks();
        assertTrue("the draft is removed", removeDraft("7001").contains("\"success\":false"));

        // The result screen's button returns to the shop with RESULT 1, and the shop then shows
        // order_problem.
        resultScreen.findViewById(R.id.button1).performClick();
        Intent back = shadowOf(resultScreen).getNextStartedActivity();
        assertEquals(1L, back.getLongExtra("RESULT", -1));
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(shop.getString(R.string.order_problem),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the unpaid pizzas stay in the shop's basket, also as saved
        assertEquals(1, shop.getBasketData().getGoodItems().size());
        // The saved basket for the shop still lists item 10001, so the unpaid pizzas survive a
        // restart.
        assertTrue(shop.getPreferences().getBasket("pizzaroma"), shop.getPreferences().getBasket("pizzaroma").contains("10001"));
    }

    @Test
    public void aRepeatedOrderOpensTheBasketOnlyOnce() {
        // One pizza; the basket it starts is taken with getNextStartedActivity, so the
        // started-activity queue is empty afterwards.
        FlipcatActivity home = StartTest.startApp();
        Intent toShop = new Intent(home, MainActivity.class);
        toShop.putExtra("SID", "pizzaroma");
        toShop.putExtra("CART_ITEMS", new ItemsResponse.Item[]{margherita()});
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, toShop).setup().get();
        waitFor("the basket", () -> shadowOf(shop).getNextStartedActivity() != null);
        // Background tasks finish before the reference below is taken, so the first load cannot
        // count as the reload.
        waitForBackgroundTasks();

        // The wait compares references, so any new ShopResponse object counts as the reload.
        ShopResponse before = shop.getShopResponse();
        ScreenOnRefreshTest.screenOn(shop);   // the shop reloads in the background
        waitFor("the shop reloaded", () -> shop.getShopResponse() != before);
        // After the reload no second basket intent is started: the CART_ITEMS are handled only
        // once.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void aDeclinedCardIsPaidOnTheNextTapForTheSameOrder() throws Exception {
        // The first tap has no test answer, so it is refused; OK on the refusal alert leaves the
        // same form open.
        CardActivity card = cardForm();
        View form = form(card);
        fillCard(form, "4111 1111 1111 1111");
        touch(form.findViewById(R.id.sendOrderTextView));
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && card.getString(R.string.error_fail_payment).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // An approved answer with transaction 556 is set only now, so the second tap on the same
        // form is the one approved.
        CardsAuthResponse paid = new CardsAuthResponse();
        paid.auth = new CardsTransaction();
        paid.auth.transactionId = 556;
        paid.auth.token = "tok-556";
        PaymentFactory.setTestAnswer(paid);
        touch(form.findViewById(R.id.sendOrderTextView));
        waitFor("the result", () -> shadowOf(card).peekNextStartedActivity() != null);

        Intent result = shadowOf(card).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The TOKEN extra carries the transaction id as text, "556", not the token "tok-556".
        assertEquals("556", result.getStringExtra("TOKEN"));
        // the second tap pays the order the first one placed, it places no other
        String history = BasketActivityTest.get("http://api.store.example/api/history?sid=pizzaroma&stamp=" + FlipcatModel.getInstance().stamp);
        // A total of 1 in the history for this stamp shows both taps went to a single order.
        assertTrue("one order: " + history, history.contains("\"total\":1"));
    }

    @Test
    public void paidPaymentMarksTheOrderPaidAndKeepsTheCard() {
        // The answer is set before the form opens, so the first tap is approved.
        CardsAuthResponse paid = new CardsAuthResponse();
        paid.auth = new CardsTransaction();
        paid.auth.transactionId = 555;
        paid.auth.token = "tok-555";
        PaymentFactory.setTestAnswer(paid);

        CardActivity card = cardForm();
        View form = form(card);
        fillCard(form, "4111 1111 1111 1111");
        touch(form.findViewById(R.id.sendOrderTextView));
        waitFor("the result", () -> shadowOf(card).peekNextStartedActivity() != null);

        // The kept purchase holds the token and the number masked to its first six and last four
        // digits: 4111111111111111 becomes 411111******1111.
        FlipcatModel.PurchaseData kept = FlipcatModel.getInstance().getPurchaseData();
        assertEquals("tok-555", kept.token);
        assertEquals("411111******1111", kept.cardNumber);
        // RecurrentPayDB records the shop's SID as its company with the recurrent flag set.
        RecurrentPayDB recurrent = new RecurrentPayDB(card);
        assertEquals("pizzaroma", recurrent.getCurrentCompany());
        assertTrue(recurrent.getRecurrent());

        // The result screen says wait_order_paid, and its button returns to the shop with RESULT
        // 0.
        ResultActivity resultScreen = Robolectric.buildActivity(ResultActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        String message = ((TextView) resultScreen.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains(resultScreen.getString(R.string.wait_order_paid)));
        resultScreen.findViewById(R.id.button1).performClick();
        Intent back = shadowOf(resultScreen).getNextStartedActivity();
        assertEquals(0L, back.getLongExtra("RESULT", -1));

        // The shop then shows wait_order_paid and starts AlbaIntentService; Robolectric only
        // records the started service, so the test builds and runs it by hand.
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(shop.getString(R.string.wait_order_paid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent check = shadowOf(shop).getNextStartedService();
        assertEquals(AlbaIntentService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(AlbaIntentService.class, check).create().handleIntent();
        // Waits for the alert titled order_paid; its message begins with the shop's name and the
        // order number.
        waitFor("the paid order", () -> shop.getString(R.string.order_paid).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        String paidMessage = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(paidMessage, paidMessage.startsWith("Пицца Рома\nЗаказ №"));
    }
}
