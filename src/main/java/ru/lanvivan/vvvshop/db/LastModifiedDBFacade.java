/*
 * Records a last-modified value per file name in the LastModifiedFiles table. It converts FileItem
 * objects to and from rows with the ID, FILENAME and LASTMODIFIED columns, and matches rows by ID.
 */
package ru.lanvivan.vvvshop.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LastModifiedDBFacade extends AbstractObjectDBFacade<FileItem> {
    private static final String ID = "ID";
    private static final String FILENAME = "FILENAME";
    private static final String LASTMODIFIED = "LASTMODIFIED";

    @NotNull
    @Override
    protected String getTableName() {
        return "LastModifiedFiles";
    }

    @NotNull
    @Override
    protected String[] getColumns() {
        return new String[0];
    }

    @Nullable
    @Override
    protected FileItem createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected FileItem createInstance(@NotNull Cursor cursor) throws SQLException {
        FileItem cacheItem = new FileItem();
        // The ID column is read as an int and widened to the long id.
        cacheItem.setId((long) getInt(cursor, ID));
        cacheItem.setFilename(getString(cursor, FILENAME));
        cacheItem.setLastModified(getString(cursor, LASTMODIFIED));

        return cacheItem;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull FileItem object) {
        ContentValues cv = new ContentValues();
        // ID is always put as an explicit null, so an item's own id is never written to the row.
        cv.putNull(ID);
        cv.put(FILENAME, object.getFilename());
        cv.put(LASTMODIFIED, object.getLastModified());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // One placeholder, matched against the ID column.
        return ID + " = ? ";
    }
}
