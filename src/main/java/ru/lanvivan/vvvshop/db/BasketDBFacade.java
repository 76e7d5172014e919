/*
 * Maps BasketItem objects to and from rows of the Baskets table through the hooks of
 * AbstractObjectDBFacade. createInstance reads the ID, JSONSTRING, DATE and SID columns from a
 * cursor, and createContentValues writes the same four. getWhereClause matches a single row by ID.
 */
package ru.lanvivan.vvvshop.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasketDBFacade extends AbstractObjectDBFacade<BasketItem> {
    private static final String ID = "ID";
    private static final String JSONSTRING = "JSONSTRING";
    private static final String DATE = "DATE";
    private static final String SID = "SID";

    @NotNull
    @Override
    protected String getTableName() {
        return "Baskets";
    }

    @NotNull
    @Override
    protected String[] getColumns() {
        return new String[0];
    }

    @Nullable
    @Override
    protected BasketItem createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected BasketItem createInstance(@NotNull Cursor cursor) throws SQLException {
        BasketItem cacheItem = new BasketItem();
        // The ID column is read as an int and widened to the item's long id.
        cacheItem.setId((long) getInt(cursor, ID));
        cacheItem.setJsonString(getString(cursor, JSONSTRING));
        cacheItem.setDate(getString(cursor, DATE));
        cacheItem.setSid(getString(cursor, SID));
        return cacheItem;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull BasketItem object) {
        ContentValues cv = new ContentValues();
        // The item's own id is written, so the caller chooses the row key. LastModifiedDBFacade
        // instead stores null for its ID.
        cv.put(ID, object.getId());
        cv.put(JSONSTRING, object.getJsonString());
        cv.put(DATE, object.getDate());
        cv.put(SID, object.getSid());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // One placeholder, so exactly one argument, the id, must be bound when this clause is
        // used.
        return ID + " = ? ";
    }
}
