/*
 * Tests the enter screen, reached from LaunchActivity after the stamp request: a shop SID is typed
 * and the login or demo button pressed through EnterActivity.onTouch. Each test takes the intent
 * the screen starts, builds MainActivity from it and waits for the shop's answer from the server.
 * Covered are a known SID that also lands in the visited-shops history, the demo button's shop and
 * catalogue, and an empty or unknown SID.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ellenia.in.ui.fragments.ItemsFragment;
import ru.ellenia.in.ui.fragments.ShopFragment;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.net.popular.Catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EnterActivity (launch type 1): the shop's SID typed in opens its store front. */
public class EnterActivityTest extends AppTest {

    /** The app's start up to the stamp, then the enter screen as LaunchActivity.startEnterActivity opens it. */
    private static EnterActivity startEnter() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // LaunchActivity starts its next screen once the stamp is back; that intent is taken and
        // dropped so the next one read is the enter screen.
        waitFor("the stamp", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        shadowOf(launcher).getNextStartedActivity();
        launcher.startEnterActivity();
        return Robolectric.buildActivity(EnterActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static Intent enter(EnterActivity enter, String sid) {
        ((EditText) enter.findViewById(R.id.et_shop_sid)).setText(sid);
        // Returns the intent the login press started, or null when it started none.
        return press(enter, R.id.b_login_enter);
    }

    /**
     * The buttons act on touch events, so onTouch is called directly with a DOWN and an UP; the
     * result is the next started intent, or null if nothing started.
     */
    private static Intent press(EnterActivity enter, int id) {
        View button = enter.findViewById(id);
        long now = SystemClock.uptimeMillis();
        enter.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        enter.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(enter).getNextStartedActivity();
    }

    @Test
    public void aShopsSidOpensItsStoreFront() {
        Intent next = enter(startEnter(), "flora");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("flora", next.getStringExtra("SID"));

        // The store front is built from the intent the enter screen made and waited on until the
        // server's shop answer is stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the shop", () -> main.getShopResponse() != null);
        assertEquals("flora", main.getShopResponse().getInfo().getSid());
        // the shop is kept in the visited shops' history (the aggregator's history strip)
        List<Catalog> visited = new HistoryDBFacade().getAllRecords();
        // Exactly one visited shop is recorded, under the company name from the shop's answer.
        assertEquals(1, visited.size());
        assertEquals("Флора", visited.get(0).getCompany_name());
    }

    @Test
    public void theDemoButtonOpensTheDemoShopsCatalogue() {
        // The demo button starts the store front without any typed SID.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, press(startEnter(), R.id.b_demo)).setup().get();
        waitFor("the demo shop", () -> main.getShopResponse() != null);
        assertEquals("Демо-магазин", main.getShopResponse().getInfo().getCompany_name());
        assertEquals("Товары", main.getShopResponse().getItems()[0].getName());
        // the demo shop has no button colour: the shop is set up all the same and its catalogue lists its items
        assertEquals("104", main.getShopId());
        // The front is ready once the shop fragment shows some text; the push question is then
        // answered no before the first catalogue row is tapped.
        waitFor("the demo shop's home", () -> ShopFrontTest.shown(main) instanceof ShopFragment
                && !ShopFrontTest.texts(ShopFrontTest.shown(main).getView()).isEmpty());
        ShopFrontTest.answerPushDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        ListView catalogue = (ListView) ShopFrontTest.shown(main).getView().findViewById(R.id.catalogListView);
        ShopFrontTest.clickRow(catalogue, 0);
        ItemsFragment items = (ItemsFragment) ShopFrontTest.shown(main);
        // The items list is read only after its adapter is set by the loaded catalogue.
        waitFor("the demo items", () -> items.getItemsListView().getAdapter() != null);
        assertTrue(String.join("/", ShopFrontTest.rows(items.getItemsListView())).contains("Демо-товар"));
    }

    @Test
    public void anEmptySidIsRefusedAndAnUnknownOneGivesTheServersError() {
        EnterActivity enter = startEnter();
        // An empty SID starts nothing and shows the wrong_shop_id toast.
        assertNull(enter(enter, ""));
        assertEquals(enter.getString(R.string.wrong_shop_id), ShadowToast.getTextOfLatestToast());

        // An unknown SID still starts the store front; MainActivity shows the server's error
        // naming it and keeps no shop answer.
        Intent next = enter(enter, "nosuchshop");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(message, message.contains("nosuchshop"));
        assertNull(main.getShopResponse());
    }
}
