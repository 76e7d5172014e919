/*
 * Opens a shop screen from the aggregator's home, then simulates the screen turning on by calling
 * the registered screen-on receiver by hand, and checks that the open shop is fetched again. A
 * reload shows up three ways: the cached JSON file's timestamp moves forward, a new response
 * object replaces the old one, and the reloaded shop lists two addresses. After the activity is
 * paused and stopped, no screen-on receiver may stay registered, so the registration is tied to
 * the activity's visible lifetime.
 */
package ru.ellenia.in.ui;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.MapActivityTest;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanvivan.vvvshop.AppTest.waitForBackgroundTasks;

/** D3: when the screen turns on, the open shop is reloaded in the background (ShopBackgroundReceiver). */
public class ScreenOnRefreshTest extends AppTest {

    @Test
    public void screenOnReloadsTheOpenShop() {
        FlipcatActivity app = MapActivityTest.startAppController().get();
        ((HomeFragment) app.getSupportFragmentManager().findFragmentById(R.id.fl_main)).startMainActivity("pizzaroma");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MainActivity shop = controller.get();
        waitFor("the shop", () -> shop.getShopResponse() != null);
        waitForBackgroundTasks();
        File cache = new File(shop.getFullJSONPath("shop.json_pizzaroma"));
        // Setting the cache file's modification time to 1000 ms after the epoch gives a known
        // floor, so the later check that it grew shows the reload rewrote the file.
        assertTrue(cache.setLastModified(1000));
        // Kept by reference: the wait below compares identity, so any new response object counts
        // as a reload even if its content is the same.
        ShopResponse before = shop.getShopResponse();

        screenOn(shop);
        waitFor("the shop reloaded", () -> shop.getShopResponse() != before);
        assertTrue(cache.lastModified() > 1000);
        assertTrue(shop.getShopResponse().getInfo().getAddresses().length == 2);

        controller.pause().stop();
        // Robolectric's record of registered receivers is read again, so this fails if stopping
        // the activity left the screen-on receiver registered.
        assertTrue(screenOnReceivers().isEmpty());
    }

    private static List<ShadowApplication.Wrapper> screenOnReceivers() {
        List<ShadowApplication.Wrapper> found = new ArrayList<>();
        // Reads the receivers registered on the application, which is where Robolectric records
        // receivers registered through any context.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)) found.add(w);
        }
        return found;
    }

    /**
     * The screen turns on: Android hands the broadcast to the receiver registered in code with the context
     * that registered it (the activity); Robolectric's own delivery would pass its ContextImpl instead.
     */
    static void screenOn(MainActivity shop) {
        List<ShadowApplication.Wrapper> receivers = screenOnReceivers();
        // Exactly one receiver is expected: zero means the activity never registered it, and two
        // means it was registered twice.
        assertEquals(1, receivers.size());
        receivers.get(0).broadcastReceiver.onReceive(shop, new Intent(Intent.ACTION_SCREEN_ON));
    }
}
