/*
 * Tests the settings screen of the flora shop from a cold launch. LaunchActivity is built and
 * waited on until it starts its own next activity. That intent is dropped, and the shop is then
 * opened with startMainActivity. The favourite checkbox is clicked twice. After each click the
 * test waits for the settings task's progress dialog to close, then reads the favourites for the
 * app's stamp straight from the backend.
 */
package ru.ellenia.in.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import ru.ellenia.in.ui.LaunchActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShopSettingsFragment (MainActivity's iv_settings): the shop's "about" block and its favourite (notifications) switch. */
public class ShopSettingsFragmentTest extends AppTest {

    /** The backend's favourites of the app's stamp. */
    private static String favoritesOnTheServer() throws Exception {
        try (InputStream in = new URL("http://api.catalog.example/api/favorites?stamp=" + FlipcatModel.getInstance().stamp).openStream()) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // body as one string.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** The settings task's "loading" dialog is gone (it is dismissed just before the answer is shown). */
    private static boolean loaded() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Each task shows a new ProgressDialog, so the latest one being closed marks the newest
        // task as finished.
        return latest instanceof ProgressDialog && !latest.isShowing();
    }

    @Test
    public void theShopsSettingsSwitchItsFavouriteOnTheServer() throws Exception {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("the stamp", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Drops the activity the launcher started on its own, so the next intent read is the
        // shop's.
        shadowOf(launcher).getNextStartedActivity();
        launcher.startMainActivity("flora");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the shop", () -> main.getShopResponse() != null);

        View settings = main.getSupportActionBar().getCustomView().findViewById(R.id.iv_settings);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP event is passed to MainActivity.onTouch for the settings icon, which
        // opens the settings screen.
        main.onTouch(settings, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor("the settings", () -> main.getSupportFragmentManager().findFragmentByTag("ShopSettingsFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("ShopSettingsFragment").getView() != null);
        View view = main.getSupportFragmentManager().findFragmentByTag("ShopSettingsFragment").getView();
        assertEquals("Букеты и цветочные композиции", ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals("Наш сайт", ((Button) view.findViewById(R.id.button1)).getText().toString());
        // This shop's settings hide the city button.
        assertEquals(View.GONE, view.findViewById(R.id.selectCityButton).getVisibility());

        CheckBox favourite = (CheckBox) view.findViewById(R.id.checkBox);
        waitFor("the favourites", ShopSettingsFragmentTest::loaded);
        // The shop is not a favourite at the start, because the backend is reset before each test.
        assertFalse(favourite.isChecked());

        favourite.performClick();
        waitFor("the shop added to the favourites", ShopSettingsFragmentTest::loaded);
        // The sid is matched with its quotes, so only an exact entry counts.
        assertTrue(favoritesOnTheServer(), favoritesOnTheServer().contains("\"flora\""));
        assertTrue(favourite.isChecked());

        favourite.performClick();
        waitFor("the shop removed from the favourites", ShopSettingsFragmentTest::loaded);
        assertFalse(favoritesOnTheServer(), favoritesOnTheServer().contains("\"flora\""));
        assertFalse(favourite.isChecked());
    }
}
