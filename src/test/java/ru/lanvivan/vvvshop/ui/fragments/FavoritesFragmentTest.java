/*
 * Tests the favourites screen of drawer item 1, whose list has a favourites section fed by the
 * backend and a history section of shops opened on the device. visitShop puts a shop into history
 * by opening it from home and building the started shop activity until it has loaded.
 * openFavorites then shows the screen, and choose drives a row's popup menu. Rows are fetched
 * again from the adapter on every read, and backendFavorites reads the server's list for the app's
 * stamp so tests can check both sides.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.BackendServer;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.FavoritesAdapter;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.Preferences;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.RegistrationActivityFragment;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer position 1: favourite shops (server list, registered users) and the shops visited on this device. */
public class FavoritesFragmentTest extends AppTest {

    /**
     * Section indexes passed to the adapter's getRowItem and getRowView.
     */
    private static final int FAVORITES = 0, HISTORY = 1;

    /** The shop is opened from the home screen as a user would; once the store front has loaded it, it is in the history. */
    static void visitShop(FlipcatActivity activity, String sid) {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        home.open(sid);
        // Robolectric records started activities without creating them, so the shop activity is
        // built from that intent here and finished once its response has arrived.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity shop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the shop " + sid, () -> shop.getShopResponse() != null);
        shop.finish();
    }

    static FavoritesFragment openFavorites(FlipcatActivity activity) {
        activity.selectItem(1);
        activity.getSupportFragmentManager().executePendingTransactions();
        FavoritesFragment fragment = (FavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // The wait ends when the favourites section has a first item or its first row shows
        // placeholder text, so the section has been filled either way.
        waitFor("the favourites", () -> adapter(fragment).getRowItem(FAVORITES, 0) != null
                || ((TextView) row(fragment, FAVORITES, 0).findViewById(R.id.didntVisitTextView)).getText().length() > 0);
        return fragment;
    }

    static FavoritesAdapter adapter(FavoritesFragment fragment) {
        return (FavoritesAdapter) ((ListView) fragment.getView().findViewById(R.id.listView)).getAdapter();
    }

    static View row(FavoritesFragment fragment, int section, int row) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
        // Each call asks the adapter for the row again with no view to reuse, so callers re-read a
        // row after a change instead of keeping an old view.
        return adapter(fragment).getRowView(section, row, null, list);
    }

    static String title(FavoritesFragment fragment, int section, int row) {
        View view = row(fragment, section, row);
        // A row with a visible itemLinearLayout is a shop, and its title is returned; otherwise
        // the placeholder text of an empty section is returned.
        return view.findViewById(R.id.itemLinearLayout).getVisibility() == View.VISIBLE
                ? ((TextView) view.findViewById(R.id.titleTextView)).getText().toString()
                : ((TextView) view.findViewById(R.id.didntVisitTextView)).getText().toString();
    }

    /** The overlay button of a row opens its popup; the chosen entry is clicked as the user would. */
    static void choose(FavoritesFragment fragment, int section, int row, int menuItemId) {
        row(fragment, section, row).findViewById(R.id.overlayButton).performClick();
        // Robolectric keeps the last popup shown, and its listener is called with the chosen menu
        // item, as a tap on that item would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
    }

    static String backendFavorites() throws Exception {
        URL url = new URL("http://api.catalog.example/api/favorites?stamp=" + FlipcatModel.getInstance().stamp);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // body as one token. The try closes both the stream and the scanner.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void visitedShopIsAddedToTheFavouritesAndDeletedAgain() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        // The user is marked as registered directly in Preferences, without registering on the
        // backend.
        new Preferences(activity, null).setRegUser(true);
        visitShop(activity, "pizzaroma");

        FavoritesFragment favorites = openFavorites(activity);
        assertEquals(activity.getString(R.string.you_didnt_favorite_companies), title(favorites, FAVORITES, 0));
        assertEquals("Пицца Рома", title(favorites, HISTORY, 0));

        choose(favorites, HISTORY, 0, R.id.add_to_favorites);
        waitFor("the favourite", () -> adapter(favorites).getRowItem(FAVORITES, 0) != null);
        assertEquals("Пицца Рома", title(favorites, FAVORITES, 0));
        // Adding is checked on both sides: the new first favourites row and the server's list for
        // the stamp.
        assertTrue(backendFavorites(), backendFavorites().contains("\"sid\":\"pizzaroma\""));

        choose(favorites, FAVORITES, 0, R.id.delete_from_favorites);
        waitFor("the favourite deleted", () -> adapter(favorites).getRowItem(FAVORITES, 0) == null);
        assertEquals(activity.getString(R.string.you_didnt_favorite_companies), title(favorites, FAVORITES, 0));
        assertFalse(backendFavorites(), backendFavorites().contains("pizzaroma"));

        // Deleting from history is read back with no wait, so the placeholder must show at once.
        choose(favorites, HISTORY, 0, R.id.delete_from_history);
        assertEquals(activity.getString(R.string.you_didnt_visit), title(favorites, HISTORY, 0));
    }

    @Test
    public void anUnregisteredUserIsAskedToRegister() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        visitShop(activity, "flora");
        FavoritesFragment favorites = openFavorites(activity);

        row(favorites, HISTORY, 0).findViewById(R.id.overlayButton).performClick();
        // Without the registered flag, the overlay button brings up this dialog instead of the
        // popup, and nothing reaches the server.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_login_points), shadowOf(dialog).getMessage().toString());
        assertFalse(backendFavorites(), backendFavorites().contains("flora"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // executePendingTransactions returns true when it ran any transaction, which ends the wait
        // at once; the assert after it checks the screen either way.
        waitFor("the registration screen", () -> activity.getSupportFragmentManager().executePendingTransactions()
                || activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof RegistrationActivityFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof RegistrationActivityFragment);
    }

    @Test
    public void aCommandThatFailsForWantOfNetworkIsResentLater() throws Exception {
        FlipcatActivity activity = StartTest.startApp();
        new Preferences(activity, null).setRegUser(true);
        visitShop(activity, "sushiwave");
        FavoritesFragment favorites = openFavorites(activity);

        // With the backend stopped, the add command fails and is kept for resending. The finally
        // restarts the server even if an assert fails, so the later steps have it.
        BackendServer.stop();
        try {
            choose(favorites, HISTORY, 0, R.id.add_to_favorites);
            waitFor("the command to be kept", () -> FavoriteTask.getResendCommandCount(activity) == 1);
            // The kept command changes nothing on screen, and the favourites section stays empty.
            assertEquals(activity.getString(R.string.you_didnt_favorite_companies), title(favorites, FAVORITES, 0));
        } finally {
            BackendServer.start();
        }

        // Going home and opening favourites again resends the kept command. The count drops to 0,
        // the server lists the shop, and the section shows it.
        activity.selectItem(0);
        FavoritesFragment again = openFavorites(activity);
        waitFor("the command to be resent", () -> FavoriteTask.getResendCommandCount(activity) == 0);
        assertTrue(backendFavorites(), backendFavorites().contains("\"sid\":\"sushiwave\""));
        waitFor("the resent favourite listed", () -> "Суши Волна".equals(title(again, FAVORITES, 0)));
    }
}
