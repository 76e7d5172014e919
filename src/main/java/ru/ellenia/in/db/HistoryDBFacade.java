package ru.ellenia.in.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.popular.PopularResponse;

/**
 * Stores PopularResponse.Catalog entries in the "History" table. The catalog's shop id becomes the
 * row ID, and its name, URL, thumbnail and sid fill the other columns.
 */
public class HistoryDBFacade extends AbstractObjectDBFacade<PopularResponse.Catalog> {

    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String URL = "URL";
    private static final String IMAGE_URL = "IMAGE_URL";
    /**
     * SID is kept as a string column, separate from the numeric ID.
     */
    private static final String SID = "SID";

    @NotNull
    @Override
    protected String getTableName() {
        return "History";
    }

    @NotNull
    @Override
    protected String[] getColumns() {
        return new String[0];
    }

    @Override
    @Nullable
    protected PopularResponse.Catalog createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected PopularResponse.Catalog createInstance(@NotNull Cursor cursor) throws SQLException {
        // Catalog is an inner class, so an enclosing PopularResponse instance has to exist before
        // a Catalog can be created. This one is used for nothing else.
        PopularResponse  popularResponse = new PopularResponse();
        PopularResponse.Catalog catalog = popularResponse.new Catalog();
        // The ID column holds the shop id, so each shop has at most one history row under this
        // where clause.
        catalog.setShop_id(getInt(cursor,ID));
        catalog.setCompany_name(getString(cursor,NAME));
        catalog.setCompany_url(getString(cursor, URL));
        catalog.setLogotype_thumbnail(getString(cursor,IMAGE_URL));
        catalog.setSid(getString(cursor,SID));
        return catalog;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull PopularResponse.Catalog object) {
        ContentValues cv = new ContentValues();
        // The shop id is converted with Long.valueOf so the ID column receives a Long value.
        cv.put(ID, Long.valueOf(object.getShop_id()));
        cv.put(NAME, object.getCompany_name());
        cv.put(URL, object.getCompany_url());
        cv.put(IMAGE_URL, object.getLogotype_thumbnail());
        cv.put(SID, object.getSid());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // Matches a history row by shop id through a single bound argument.
        return ID + " = ? ";
    }
}
