/*
 * Maps BasketItem objects to and from rows of the "Baskets" table for the shared
 * AbstractObjectDBFacade base class. createContentValues flattens an item into ten named columns.
 * createInstance reads the same columns back from a cursor, and getWhereClause matches a single
 * row by ID. Both mapping methods use the same column constants, so a column added to one must
 * also be added to the other.
 */
package ru.ellenia.in.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasketDBFacade extends AbstractObjectDBFacade<BasketItem> {

    /**
     * Column names of the Baskets table. They must match the schema the database is created with.
     */
    private static final String ID = "ID";
    private static final String JSONSTRING = "JSONSTRING";
    private static final String DATE = "DATE";
    private static final String SHOP_ID = "SHOP_ID";
    private static final String DELIVERY_TYPE = "DELIVERY_TYPE";
    private static final String ADDRESS = "ADDRESS";
    private static final String NAME = "NAME";
    private static final String PHONE = "PHONE";
    private static final String EMAIL = "EMAIL";
    private static final String COMMENT = "COMMENT";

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

    @Override
    @Nullable
    protected BasketItem createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected BasketItem createInstance(@NotNull Cursor cursor) throws SQLException {
        BasketItem basketItem = new BasketItem();
        // The ID column is read as an int and widened to long to fit the item's Long id.
        basketItem.setId((long)getInt(cursor,ID));
        basketItem.setJsonString(getString(cursor,JSONSTRING));
        basketItem.setDate(getString(cursor,DATE));
        basketItem.setShop_id(getInt(cursor,SHOP_ID));
        basketItem.setDeliveryType(getString(cursor,DELIVERY_TYPE));
        basketItem.setAddress(getString(cursor,ADDRESS));
        basketItem.setName(getString(cursor,NAME));
        basketItem.setPhone(getString(cursor,PHONE));
        basketItem.setEmail(getString(cursor,EMAIL));
        basketItem.setComment(getString(cursor,COMMENT));
        return basketItem;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull BasketItem object) {
        ContentValues cv = new ContentValues();
        // The row ID is taken from the item itself, so the caller decides which row an insert or
        // update targets.
        cv.put(ID, object.getId());
        cv.put(JSONSTRING, object.getJsonString());
        cv.put(DATE, object.getDate());
        cv.put(SHOP_ID, object.getShop_id());
        cv.put(DELIVERY_TYPE, object.getDeliveryType());
        cv.put(ADDRESS, object.getAddress());
        cv.put(NAME, object.getName());
        cv.put(PHONE, object.getPhone());
        cv.put(EMAIL, object.getEmail());
        cv.put(COMMENT, object.getComment());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // The one ? placeholder means exactly one argument, the row ID, must be bound wherever
        // this clause is used.
        return ID + " = ? ";
    }
}
