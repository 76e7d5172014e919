package ru.lanvivan.vvvshop.net.categories;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.lanvivan.vvvshop.net.popular.Catalog;

/**
 * A shop found by a search, with the goods of it that match the search.
 */
public class ShopSearchCategory extends Catalog {

    private ItemsResponse.Item[] items;

    public ItemsResponse.Item[] getItems() {
        return items;
    }
}
