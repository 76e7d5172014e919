/*
 * Robolectric tests that open a loaded shop's MainActivity through ShopFrontTest helpers, touch
 * one bottom tab and then check the fragment that is shown. They check rows, texts, started
 * intents, and WebView loads recorded by the shadows. Every pizzaroma test turns down the push
 * prompt before touching a tab. listIn finds a list inside a fragment's view when no id is used.
 */
package ru.ellenia.in.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import ru.ellenia.in.ui.ItemMapActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ellenia.in.ui.ShopFrontTest.answerPushDialog;
import static ru.ellenia.in.ui.ShopFrontTest.clickRow;
import static ru.ellenia.in.ui.ShopFrontTest.clickText;
import static ru.ellenia.in.ui.ShopFrontTest.openLoadedShop;
import static ru.ellenia.in.ui.ShopFrontTest.rows;
import static ru.ellenia.in.ui.ShopFrontTest.shown;
import static ru.ellenia.in.ui.ShopFrontTest.texts;
import static ru.ellenia.in.ui.ShopFrontTest.touch;

/** The shop's bottom tabs: news, contacts with info pages and addresses, the loyalty programme. */
public class ShopTabsTest extends AppTest {

    @Test
    public void newsTabListsTheShopsNewsAndOpensOne() {
        MainActivity shop = openLoadedShop("pizzaroma");
        // The push prompt is answered with the negative button before any tab is touched.
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        touch(shop.findViewById(R.id.ll_news_bar));
        ListNewsFragment news = (ListNewsFragment) shown(shop);
        ListView list = (ListView) news.getView().findViewById(R.id.lv_news);
        List<String> titles = rows(list);
        // The titles list is the failure message, so a wrong count shows which rows appeared.
        assertEquals(titles.toString(), 2, titles.size());
        assertTrue(titles.toString(), titles.get(0).contains("Пицца дня со скидкой 20%"));

        // Row index 1 is the second news item, expected to be the Arbat opening.
        clickRow(list, 1);
        NewsFragment one = (NewsFragment) shown(shop);
        assertEquals("Открылась пиццерия на Арбате", ((TextView) one.getView().findViewById(R.id.tv_title)).getText().toString());
        // Trimmed because only the body text, not its surrounding whitespace, is checked.
        assertEquals("Ждём вас по адресу: улица Арбат, 24.", ((TextView) one.getView().findViewById(R.id.tv_newstext)).getText().toString().trim());
    }

    @Test
    public void contactsTabCallsTheShopOpensItsInfoPagesAndAddresses() {
        MainActivity shop = openLoadedShop("pizzaroma");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        touch(shop.findViewById(R.id.ll_contacts));
        View contacts = shown(shop).getView();
        List<String> shown = texts(contacts);
        assertTrue(shown.toString(), shown.contains("+7 495 123-45-67") && shown.contains("info@pizzaroma.example")
                && shown.contains("Доставка и оплата") && shown.contains("О нас"));

        clickText(contacts, "+7 495 123-45-67");
        // getNextStartedActivity consumes the intent, so the map intent read later is not confused
        // with this call.
        Intent call = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone number keeps its spaces inside the tel: URI.
        assertEquals("tel:+7 495 123-45-67", call.getData().toString());

        clickText(contacts, "Доставка и оплата");
        InfoPagesFragment page = (InfoPagesFragment) shown(shop);
        WebView web = (WebView) page.getView().findViewById(R.id.contentWebView);
        // The info page is loaded later, so the test waits until a loadDataWithBaseURL has been
        // recorded.
        waitFor("the info page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Доставка по Москве за 45 минут"));
        assertNull("the page's scripts get no file origin", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // Back returns to the contacts fragment, whose view is read again rather than reusing the
        // old reference.
        shop.onBackPressed();
        contacts = shown(shop).getView();
        clickText(contacts, shop.getString(R.string.address));
        AddressesFragment addresses = (AddressesFragment) shown(shop);
        // The addresses list is found by walking the view tree, not by id.
        ListView list = listIn(addresses.getView());
        // Each row is one whole address with its own comma, so the list reads as two entries.
        assertEquals("[Москва, улица Тверская 12, Москва, улица Арбат 24]", rows(list).toString());
        clickRow(list, 1);
        Intent map = shadowOf(shop).getNextStartedActivity();
        assertEquals(ItemMapActivity.class.getName(), map.getComponent().getClassName());
        // Compared within 1e-6; a missing extra gives the default 0 and fails.
        assertEquals(55.7503, map.getDoubleExtra(ItemMapActivity.PARAM_LAT, 0), 1e-6);
    }

    @Test
    public void loyaltyTabShowsTheProgrammesPage() {
        MainActivity shop = openLoadedShop("pizzaroma");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        View tab = shop.findViewById(R.id.ll_loyality);
        assertEquals(View.VISIBLE, tab.getVisibility());
        touch(tab);
        LoyaltyFragment loyalty = (LoyaltyFragment) shown(shop);
        WebView web = (WebView) loyalty.getView().findViewById(R.id.contentWebView);
        // The loyalty page is loaded by URL, so getLastLoadedUrl is checked, not
        // loadDataWithBaseURL.
        assertEquals("http://pizzaroma.example/loyalty", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aShopWithoutALoyaltyProgrammeHasNoLoyaltyTab() {
        MainActivity shop = openLoadedShop("sushiwave");
        // GONE, not INVISIBLE: the tab takes no space for a shop without a programme.
        assertEquals(View.GONE, shop.findViewById(R.id.ll_loyality).getVisibility());
    }

    /**
     * Depth-first and pre-order: the view itself if it is a ListView, else the first ListView
     * found in child order, else null. For a group of [TextView, FrameLayout[ListView]] the inner
     * ListView is returned.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = listIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
