/*
 * Bean for one favourite entry: a nullable Long id plus the shop id, title, price and url, with
 * plain getters and setters and no checks. The price is stored as text, the same way item prices
 * arrive as strings in the responses.
 */
package ru.ellenia.in.db;

import com.evtato.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

/**
 * A favourite item kept in the table "Favorites" (ID = item id, SHOP_ID, TITLE, PRICE, URL).
 */
public class FavoriteItem implements Identifiable<Long> {

    /**
     * Null until setId is called; shop_id reads 0 until it is set.
     */
    @Nullable
    private Long id;
    private int shop_id;
    private String title;
    private String price;
    private String url;

    public FavoriteItem() {
    }

    @Override
    @Nullable
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
