/*
 * Checks the start-up path from LaunchActivity to the home screen of FlipcatActivity and provides
 * the launch and startApp helpers that other tests reuse. launch builds the launcher, waits until
 * it has started a next activity and takes that intent. startApp builds FlipcatActivity from that
 * intent and waits until the category grid holds more than one item. textsOf gathers every
 * TextView in a view tree, so tests can match visible captions without knowing the layouts.
 */
package ru.lanvivan.vvvshop.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.ellenia.in.ui.LaunchActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** Starts the launcher and returns the screen it opens once the stamp is there. */
    static Intent launch() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // peek leaves the intent queued, so the get below still returns it.
        waitFor("the aggregator to be started", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The app from its start to the aggregator's home screen with the backend's categories. */
    public static FlipcatActivity startApp() {
        Intent next = launch();
        assertEquals(FlipcatActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FlipcatActivity> controller = Robolectric.buildActivity(FlipcatActivity.class, next).setup();
        FlipcatActivity activity = controller.get();
        waitFor("the categories", () -> FlipcatModel.getInstance().getCategoriesResponse() != null
                && ((RecyclerView) activity.findViewById(R.id.rvMainCategory)).getAdapter().getItemCount() > 1);
        return activity;
    }

    @Test
    public void launcherOpensTheHomeScreenWithTheCategories() {
        FlipcatActivity activity = startApp();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof HomeFragment);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvMainCategory);
        // Robolectric does not lay views out by itself; measuring and laying out at 1080x1920
        // makes the RecyclerView create its child views.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (TextView text : textsOf(grid.getChildAt(i))) {
                shown.append(text.getText()).append('|');
            }
        }
        System.out.println("Home screen: " + shown);
        assertTrue(shown.toString(), shown.toString().contains("Еда"));
        assertTrue(shown.toString(), shown.toString().contains("Цветы"));
    }

    @Test
    public void homeButtonOpensTheDrawerWithItsMenu() {
        FlipcatActivity activity = startApp();
        activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, ""));
        // The drawer animates, so both the opening and the open state count.
        int state = activity.mMenuDrawer.getDrawerState();
        assertTrue("drawer state " + state, state == MenuDrawer.STATE_OPENING || state == MenuDrawer.STATE_OPEN);

        ListAdapter menu = ((ListView) activity.mMenuDrawer.getMenuView()).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) {
            // Each row is built through the adapter with no parent, only so its texts can be read.
            for (TextView text : textsOf(menu.getView(i, null, null))) {
                titles.append(text.getText()).append('|');
            }
        }
        // The drawer menu has exactly seven rows, and the collected titles go into the failure
        // message.
        assertEquals(titles.toString(), 7, menu.getCount());
        assertTrue(titles.toString(), titles.toString().contains("ИЗБРАННОЕ"));
        assertTrue(titles.toString(), titles.toString().contains("О приложении"));
    }

    @Test
    public void theFirstRunsStampIsKeptForTheNextStart() {
        launch();
        String stamp = FlipcatModel.getInstance().stamp;
        assertNotNull(stamp);

        // With in-memory state cleared and the backend stopped, the second launch can only take
        // its stamp from what the first run stored.
        resetSingletons();
        backend.BackendServer.stop();
        try {
            Intent next = launch();
            assertEquals(FlipcatActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(stamp, FlipcatModel.getInstance().stamp);
        } finally {
            // Restarted in finally, so later tests have a backend even if this test fails.
            backend.BackendServer.start();
        }
    }

    static java.util.List<TextView> textsOf(android.view.View view) {
        java.util.List<TextView> texts = new java.util.ArrayList<>();
        // Buttons and other TextView subclasses are collected as texts, and only ViewGroups are
        // searched recursively.
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
