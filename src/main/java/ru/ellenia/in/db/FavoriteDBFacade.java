package ru.ellenia.in.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps FavoriteItem objects to rows of the "Favorites" table.
 */
public class FavoriteDBFacade extends AbstractObjectDBFacade<FavoriteItem> {

    /**
     * Column names of the Favorites table. The two mapping methods below use the same set.
     */
    private static final String ID = "ID";
    private static final String SHOP_ID = "SHOP_ID";
    private static final String TITLE = "TITLE";
    private static final String PRICE = "PRICE";
    private static final String URL = "URL";

    @NotNull
    @Override
    protected String getTableName() {
        return "Favorites";
    }

    @NotNull
    @Override
    protected String[] getColumns() {
        return new String[0];
    }

    @Override
    @Nullable
    protected FavoriteItem createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected FavoriteItem createInstance(@NotNull Cursor cursor) throws SQLException {
        FavoriteItem favoriteItem = new FavoriteItem();
        // The ID column is read as an int and widened to long for the item's id.
        favoriteItem.setId((long)getInt(cursor,ID));
        favoriteItem.setShop_id(getInt(cursor,SHOP_ID));
        favoriteItem.setTitle(getString(cursor,TITLE));
        favoriteItem.setPrice(getString(cursor,PRICE));
        favoriteItem.setUrl(getString(cursor,URL));
        return favoriteItem;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull FavoriteItem object) {
        ContentValues cv = new ContentValues();
        // The row ID comes from the item, not from the database, so callers must set it before
        // writing.
        cv.put(ID, object.getId());
        cv.put(SHOP_ID, object.getShop_id());
        cv.put(TITLE, object.getTitle());
        cv.put(PRICE, object.getPrice());
        cv.put(URL, object.getUrl());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // Single placeholder, bound to the ID of the row to read, update or delete.
        return ID + " = ? ";
    }
}
