/*
 * Robolectric tests of the about screen at drawer position 6. The first waits for the description,
 * then clicks the site, add-company, e-mail and phone views and checks each started intent. The
 * second writes a kept about.json, stops the server and checks that the screen still renders from
 * that answer, which has no site.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about drawer entry: the service's description, and its site, e-mail and phone as intents. */
public class AboutFragmentTest extends AppTest {

    @Test
    public void aboutShowsTheServiceAndItsContacts() {
        FlipcatActivity activity = StartTest.startApp();
        // Position 6 is the about entry; pending transactions are run so its views can be found at
        // once.
        activity.selectItem(6);
        activity.getSupportFragmentManager().executePendingTransactions();
        TextView description = (TextView) activity.findViewById(R.id.textViewDescCompany);
        // The description is filled later, so the test waits for any text.
        waitFor("the description", () -> description.getText().length() > 0);
        assertTrue(description.getText().toString(), description.getText().toString().startsWith("Витрина магазинов"));

        activity.findViewById(R.id.url_siye_TextView).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.shop.example", site.getDataString());

        activity.findViewById(R.id.textViewURLCompany).performClick();
        // Each getNextStartedActivity takes the next intent in order, so the clicks and reads must
        // pair up.
        assertEquals("http://www.shop.example/add_company", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.textViewPubEmail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and read back from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.textViewPubPhone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+7 800 555-35-35", call.getDataString());
    }

    @Test
    public void aKeptAnswerWithoutASiteIsShownWholeWhenTheServerIsAway() {
        FlipcatActivity activity = StartTest.startApp();
        // Written while the server is up; the kept answer has a description and a phone but no
        // site.
        FlipcatUtils.writeToFile("{\"info\":{\"desc_company\":\"Витрина магазинов\",\"public_phone\":\"+7 800 555-35-35\"}}", "about.json", activity);
        BackendServer.stop();
        try {
            activity.selectItem(6);
            activity.getSupportFragmentManager().executePendingTransactions();
            TextView description = (TextView) activity.findViewById(R.id.textViewDescCompany);
            waitFor("the description", () -> description.getText().length() > 0);
            // With no site in the kept answer, this view is hidden entirely.
            assertEquals(View.GONE, activity.findViewById(R.id.imageViewDCity).getVisibility());
        } finally {
            // In finally so later tests find the server running even if the wait fails.
            BackendServer.start();
        }
    }
}
