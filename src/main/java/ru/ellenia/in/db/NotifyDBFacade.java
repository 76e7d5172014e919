/*
 * Stores NotifyItem records in the "Notify" table, where each row holds only an ID. A row's
 * presence for an id is all that is recorded.
 */
package ru.ellenia.in.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.AbstractObjectDBFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotifyDBFacade extends AbstractObjectDBFacade<NotifyItem> {

    private static final String ID = "ID";

    @NotNull
    @Override
    protected String getTableName() {
        return "Notify";
    }

    @NotNull
    @Override
    protected String[] getColumns() {
        return new String[0];
    }

    @Nullable
    @Override
    protected NotifyItem createDefaultInstance(Cursor cursor) throws SQLException {
        return null;
    }

    @NotNull
    @Override
    protected NotifyItem createInstance(@NotNull Cursor cursor) throws SQLException {
        NotifyItem notifyItem = new NotifyItem();
        // The ID column is read as an int and widened to long.
        notifyItem.setId((long)getInt(cursor,ID));
        return notifyItem;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull NotifyItem object) {
        ContentValues cv = new ContentValues();
        // The ID comes from the item, so the caller chooses the row key.
        cv.put(ID, object.getId());
        return cv;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // Single placeholder for the ID of the row to match.
        return ID + " = ? ";
    }
}
