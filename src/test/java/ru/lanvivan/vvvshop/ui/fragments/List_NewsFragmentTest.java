/*
 * Walks from app start to a shop's news. The test opens drawer entry 5 and waits for the news list
 * to fill. It taps the first row and checks that the tap starts MainActivity with NEWS set to
 * "news" and a SID. It then builds that activity from the same intent and checks that its
 * NewsFragment shows the tapped title under the same sid.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The news drawer entry: the news of all shops; a tap opens that shop's store front on the news. */
public class List_NewsFragmentTest extends AppTest {

    @Test
    public void newsOfAllShopsOpensTheShopsNews() {
        FlipcatActivity activity = StartTest.startApp();
        activity.selectItem(5);
        // Any fragment transaction that selectItem committed runs now, so findFragmentById sees
        // the new fragment in fl_main rather than the one before it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(List_NewsFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.fl_main).getClass());

        ListView list = (ListView) activity.findViewById(R.id.lv_news);
        // The adapter is checked for null before its count, because the list may have no adapter
        // until the news arrive.
        waitFor("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyNewsLinearLayout).getVisibility());
        // The row is built directly from the adapter with no recycled view. Its title and click
        // listener are therefore the ones the adapter binds for position 0.
        View first = list.getAdapter().getView(0, null, list);
        String title = ((TextView) first.findViewById(R.id.textViewTitul)).getText().toString();

        first.findViewById(R.id.itemLinearLayout).performClick();
        // Idling the main looper for 200 ms lets any work posted by the click run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("news", intent.getStringExtra("NEWS"));
        assertNotNull(intent.getStringExtra("SID"));

        MainActivity shop = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the shop's news", () -> {
            // The fragment is looked up by tag before its view is read, so the condition gives
            // false instead of throwing while NewsFragment is not yet added.
            View news = shop.getSupportFragmentManager().findFragmentByTag("NewsFragment") == null ? null
                    : shop.getSupportFragmentManager().findFragmentByTag("NewsFragment").getView();
            return news != null && ((TextView) news.findViewById(R.id.tv_title)).getText().length() > 0;
        });
        TextView shown = (TextView) shop.getSupportFragmentManager().findFragmentByTag("NewsFragment").getView().findViewById(R.id.tv_title);
        // The list title goes through Html.fromHtml before the comparison, so markup in the list
        // text is compared as rendered plain text.
        assertEquals(Html.fromHtml(title).toString(), shown.getText().toString());
        assertEquals(intent.getStringExtra("SID"), shop.getSid());
    }
}
