/*
 * Tests the item card reached through a loaded shop's catalogue. openItems walks a path of
 * catalogue names by prefix, openCard taps an item's tile, and page lays out the card's pager
 * until the current page exists, because Robolectric does not lay out views by itself. The tests
 * choose a variant and see the title and price change, open the photo gallery, fill the basket and
 * check the count and the stored basket, keep a points item behind log-in and a points limit, and
 * star an item so it shows in the favourites tab only for its own shop.
 */
package ru.ellenia.in.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import ru.ellenia.in.db.FavoriteDBFacade;
import ru.ellenia.in.db.FavoriteItem;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.Preferences;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/** The item card: variants, gallery, the basket (loyalty items too) and the shop's favourite items. */
public class BuyFragmentTest extends AppTest {

    /** Opens the pizza shop's catalogue down to the items of a catalogue (a path of catalogue names). */
    static ItemsFragment openItems(MainActivity shop, String... path) {
        for (String name : path) {
            View screen = shown(shop).getView();
            // The shop's home lists catalogues in catalogListView and a sub-catalogue screen uses
            // lv_catalog, so whichever is present is used.
            ListView list = (ListView) (screen.findViewById(R.id.catalogListView) != null
                    ? screen.findViewById(R.id.catalogListView) : screen.findViewById(R.id.lv_catalog));
            List<String> catalogs = rows(list);
            int i = 0;
            while (!catalogs.get(i).startsWith(name)) i++;
            clickRow(list, i);
        }
        ItemsFragment items = (ItemsFragment) shown(shop);
        waitFor("the items", () -> items.getItemsListView().getAdapter() != null && items.getItemsListView().getAdapter().getCount() > 0);
        return items;
    }

    /** Taps an item's tile in the list and returns the card's page for it. */
    static View openCard(MainActivity shop, ItemsFragment items, String name) {
        ListView list = items.getItemsListView();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View rowView = list.getAdapter().getView(row, null, list);
            // The first row holding the exact name is clicked; if none does, nothing is clicked
            // and the assertion below fails.
            if (texts(rowView).contains(name)) {
                clickText(rowView, name);
                break;
            }
        }
        assertTrue(shown(shop) instanceof BuyFragment);
        return page(shop);
    }

    static View page(MainActivity shop) {
        ViewPager pager = (ViewPager) shown(shop).getView().findViewById(R.id.buyViewPager);
        waitFor("the card", () -> {
            // The pager is measured and laid out to 1080 by 1920 on every poll so it builds its
            // pages; a page is found by a tag equal to its index.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            return pager.findViewWithTag(pager.getCurrentItem()) != null;
        });
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardShowsAVariantItsPhotosAndPutsTheChosenVariantInTheBasket() {
        MainActivity shop = openLoadedShop("pizzaroma");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        View card = openCard(shop, openItems(shop, "Пицца", "Острые"), "Пепперони");
        assertEquals("Пепперони 30 см", text(card, R.id.buyTitleTextView));
        assertTrue(text(card, R.id.priceTextView), text(card, R.id.priceTextView).startsWith("550"));
        // The params text is trimmed and its " \n " separators are collapsed to plain line breaks
        // before the comparison.
        assertEquals("Тесто: пышное\nРазмер: 30 см", text(card, R.id.tv_params).trim().replace(" \n ", "\n"));

        // the variant: size 40 cm
        clickText(card.findViewById(R.id.actionsList), "Размер");
        MergeParamFragment variants = (MergeParamFragment) shown(shop);
        ListView values = (ListView) variants.getView().findViewById(R.id.listView);
        // The variant screen lists both sizes, and the second row is the 40 cm one.
        assertEquals("[30 см, 40 см]", rows(values).toString());
        clickText(values.getAdapter().getView(1, null, values), "40 см");
        assertTrue(shown(shop) instanceof BuyFragment);
        card = page(shop);
        assertEquals("Пепперони 40 см", text(card, R.id.buyTitleTextView));
        assertTrue(text(card, R.id.priceTextView), text(card, R.id.priceTextView).startsWith("750"));

        // its photos
        card.findViewById(R.id.iv_picture).performClick();
        GalleryFragment gallery = (GalleryFragment) shown(shop);
        assertEquals(1, ((Gallery) gallery.getView().findViewById(R.id.gallery)).getAdapter().getCount());
        shop.onBackPressed();
        // The card is looked up again after going back, since the pager's page view may have been
        // rebuilt.
        card = page(shop);

        // twice in the basket: one line of two
        card.findViewById(R.id.toBasketTextView).performClick();
        card.findViewById(R.id.toBasketTextView).performClick();
        BasketData.GoodItem line = shop.getBasketData().getGoodItemById("10032");
        // Two taps on the same variant merge into one basket line with a count of 2.
        assertEquals(1, shop.getBasketData().getGoodItems().size());
        assertEquals(2, line.getCount());
        // The action bar counter shows the total count, 2.
        assertEquals("2", ((TextView) shop.getSupportActionBar().getCustomView().findViewById(R.id.tv_counter)).getText().toString());
        // The basket is also kept in preferences under the shop's sid.
        String kept = new Preferences(shop).getBasket("pizzaroma");
        assertTrue(kept, kept.contains("10032"));
    }

    @Test
    public void aLoyaltyItemNeedsALogInAndKeepsToThePointsLimit() {
        MainActivity shop = openLoadedShop("pizzaroma");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        View card = openCard(shop, openItems(shop, "За баллы"), "Тирамису за баллы");
        assertTrue(text(card, R.id.pointsTextView), text(card, R.id.pointsTextView).startsWith("200"));

        card.findViewById(R.id.toBasketTextView).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // Without a logged-in user, the refusal dialog shows and nothing is added to the basket.
        assertEquals(shop.getString(R.string.error_login_points), shadowOf(refused).getMessage().toString());
        assertTrue(shop.getBasketData().getGoodItems().isEmpty());

        new ru.lanvivan.vvvshop.other.Preferences(shop, null).setRegUser(true);   // what the cabinet's log-in keeps
        for (int i = 0; i < 5; i++) card.findViewById(R.id.toBasketTextView).performClick();   // 1000 points: the shop's limit
        // Each tap costs 200 points, so five taps reach exactly the 1000-point limit and are all
        // accepted.
        assertEquals(5, shop.getBasketData().getGoodItemById("10007").getCount());
        card.findViewById(R.id.toBasketTextView).performClick();                // 1200 points: over the limit
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal message begins with the limit string and names the 1000-point limit.
        assertTrue(shadowOf(limit).getMessage().toString(), shadowOf(limit).getMessage().toString().startsWith(shop.getString(R.string.error_limit_points))
                && shadowOf(limit).getMessage().toString().contains("1000"));
        // The refused sixth tap leaves the count at 5.
        assertEquals(5, shop.getBasketData().getGoodItemById("10007").getCount());
    }

    @Test
    public void aStarredItemIsKeptAsTheShopsFavouriteAndOpensFromTheFavouritesTab() {
        MainActivity shop = openLoadedShop("pizzaroma");
        answerPushDialog(DialogInterface.BUTTON_NEGATIVE);
        View card = openCard(shop, openItems(shop, "Напитки"), "Морс клюквенный");
        card.findViewById(R.id.favoriteImageView).performClick();
        FavoriteDBFacade favorites = new FavoriteDBFacade();
        assertTrue(favorites.exists(10006L));
        // The starred item is stored under shop id 101.
        assertEquals("Морс клюквенный", favorites.getRecords("SHOP_ID = ?", new String[]{"101"}).get(0).getTitle());

        FavoriteItem flora = new FavoriteItem();                                // another shop's starred item
        flora.setId(30002L);
        flora.setShop_id(103);
        // An item starred in a different shop is inserted straight into the database to check that
        // the tab filters by shop.
        favorites.insertObject(flora);

        touch(shop.findViewById(R.id.ll_favorites));
        FavoritesFragment tab = (FavoritesFragment) shown(shop);
        ListView list = (ListView) tab.getView().findViewById(R.id.favoritesListView);
        // Exactly one row: only this shop's item is listed.
        waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(rows(list).toString(), rows(list).get(0).contains("Морс клюквенный"));
        // Filtering the list leaves the other shop's record in the database.
        assertTrue(favorites.exists(30002L));

        clickRow(list, 0);
        BuyFragment again = (BuyFragment) shown(shop);
        // A card opened from the favourites tab starts out starred.
        assertTrue(again.isFavorite());
        card = page(shop);
        assertEquals("Морс клюквенный", text(card, R.id.buyTitleTextView));
        card.findViewById(R.id.favoriteImageView).performClick();                // unstarred
        // Unstarring removes the record from the database.
        assertFalse(favorites.exists(10006L));

        touch(shop.findViewById(R.id.ll_favorites));
        View empty = shown(shop).getView().findViewById(R.id.emptyFavoriteLayout);
        // With no favourites left for this shop, the tab shows its empty layout.
        waitFor("the empty favourites", () -> empty.getVisibility() == View.VISIBLE);
    }
}
