/*
 * Stores visited shops as Catalog rows in the History table and rebuilds them, keyed by SID rather
 * than ID, since getIdColumn returns SID and the where clause uses it. The LOGOTYPE_IMAGE_URL
 * column is read and written only when the SDK level is above 16. On lower levels logotype_url
 * stays unset when read and is left out when written.
 */
package ru.lanvivan.vvvshop.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.net.popular.PopularResponse;

public class HistoryDBFacade extends AbstractObjectDBFacade<Catalog> {
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String URL = "URL";
    private static final String IMAGE_URL = "IMAGE_URL";
    private static final String LOGOTYPE_IMAGE_URL = "LOGOTYPE_IMAGE_URL";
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

    @Nullable
    @Override
    protected Catalog createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected Catalog createInstance(@NotNull Cursor cursor) throws SQLException {
        PopularResponse popularResponse = new PopularResponse();
        Catalog cacheItem = new Catalog();
        // The ID column goes into shop_id, while createContentValues fills ID from getId.
        cacheItem.setShop_id(getInt(cursor, ID));
        cacheItem.setSid(getString(cursor, SID));
        cacheItem.setCompany_name(getString(cursor, NAME));
        cacheItem.setCompany_url(getString(cursor, URL));

        // IMAGE_URL holds the logo thumbnail, and the full logo URL has its own column.
        cacheItem.setLogotype_thumbnail(getString(cursor, IMAGE_URL));

        if (LOGOTYPE_IMAGE_URL != null && Build.VERSION.SDK_INT > 16) {
            try {
                // If reading this column throws IllegalArgumentException, the trace is printed and
                // logotype_url is set to "/sdcard" instead of the error propagating.
                cacheItem.setLogotype_url(getString(cursor, LOGOTYPE_IMAGE_URL));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                cacheItem.setLogotype_url("/sdcard");
            }
        }


        return cacheItem;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull Catalog object) {
        ContentValues cv = new ContentValues();
        cv.put(ID, object.getId());
        cv.put(NAME, object.getCompany_name());
        cv.put(URL, object.getCompany_url());
        cv.put(IMAGE_URL, object.getLogotype_thumbnail());
        if (Build.VERSION.SDK_INT > 16) {
            // A null logo URL is left out of the values entirely rather than written as null.
            if (object.getLogotype_url() != null) {
                cv.put(LOGOTYPE_IMAGE_URL, object.getLogotype_url());
            }
        }
        cv.put(SID, object.getSid());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // Built from getIdColumn, so rows are matched by SID with one bound argument.
        return getIdColumn() + " = ? ";
    }

    @Override
    @NotNull
    protected String getIdColumn() {
        return SID;
    }
}
