/*
 * Table-level SQLite operations for objects with an ID. Subclasses supply the table name, the
 * columns and the mapping between rows and objects. Reads go through db.query and createInstance,
 * and writes go through createContentValues. Update, delete and single-row lookups match on
 * getIdColumn. Each instance takes its database from AppDatabase when it is constructed.
 */
package com.evtato.android.commons.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evtato.android.commons.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractObjectDBFacade<T extends Identifiable> {

    /**
     * Fetched at construction, so AppDatabase must be ready before any facade is created.
     */
    protected final SQLiteDatabase db = AppDatabase.getInstance().getDb();

    protected AbstractObjectDBFacade() {
    }

    @NotNull
    protected abstract String getTableName();

    @NotNull
    protected abstract String[] getColumns();

    @Nullable
    protected abstract T createDefaultInstance(Cursor cursor) throws SQLException;

    @NotNull
    protected abstract T createInstance(@NotNull Cursor cursor) throws SQLException;

    @NotNull
    protected abstract String getWhereClause();

    @NotNull
    public abstract ContentValues createContentValues(@NotNull T object);

    /**
     * Call beginTransaction, then commit on success, then endTransaction; ending without commit
     * rolls the work back.
     */
    protected void beginTransaction() {
        db.beginTransaction();
    }

    protected void commit() {
        db.setTransactionSuccessful();
    }

    protected void endTransaction() {
        db.endTransaction();
    }

    @NotNull
    protected static String[] wrapArgs(@NotNull Object... args) {
        // Each argument becomes String.valueOf(arg), so a null argument becomes the text "null".
        String[] wrapped = new String[args.length];
        int i = 0;
        for (Object arg : args) {
            wrapped[i++] = String.valueOf(arg);
        }
        return wrapped;
    }

    @NotNull
    protected static String fieldIn(@NotNull String nameField, @NotNull /*min = 0*/int size) {
        String clause;
        // Size 0 gives "name IN ()" with no placeholders. Size 3 gives " name IN (?,?,?) " with
        // padding spaces.
        if (size == 0) {
            clause = nameField + " IN ()";
        } else {
            StringBuilder idInBuilder = new StringBuilder(" " + nameField + " IN (");
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    idInBuilder.append("?) ");
                } else {
                    idInBuilder.append("?,");
                }
            }
            clause = idInBuilder.toString();
        }
        return clause;
    }

    public boolean updateObject(@NotNull T object) {
        // True when at least one row matched the ID and was updated.
        return db.update(getTableName(), createContentValues(object), getWhereClause(), wrapArgs(object.getId())) > 0;
    }

    public boolean deleteObject(@NotNull T object) {
        return db.delete(getTableName(), getWhereClause(), wrapArgs(object.getId())) > 0;
    }

    public boolean delete(String selection, String[] args) {
        return db.delete(getTableName(), selection, args) > 0;
    }

    public boolean replace(@NotNull T object) {
        // db.replace returns the row ID, or -1 on error, so only a positive ID counts as success.
        return db.replace(getTableName(), null, createContentValues(object)) > 0;
    }

    @NotNull
    public List<T> getAllRecords() throws SQLException {
        return getRecords(null, null);
    }

    @NotNull
    public List<T> getRecords(@Nullable String selection, @Nullable String[] selectionArgs) {
        return getRecords(selection, selectionArgs, null);
    }

    @NotNull
    public List<T> getRecords(@Nullable String selection, @Nullable String[] selectionArgs, @Nullable String orderBy) {
        return getRecords(selection, selectionArgs, orderBy, null);
    }

    @NotNull
    public List<T> getRecords(@Nullable String selection, @Nullable String[] selectionArgs, @Nullable String orderBy, @Nullable String limit) {
        final Cursor cursor = db.query(getTableName(), getColumns(), selection, selectionArgs, null, null, orderBy,
                limit);
        // Stays null when the cursor is empty and is then replaced by an immutable empty list, so
        // callers should not add to the result.
        List<T> result = null;
        try {
            if (cursor.getCount() > 0) {
                AppLog.d(getClass().toString(), "cursor.getCount() : " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    T t = createInstance(cursor);
                    // Sized from the row count so the list does not grow while it is filled.
                    result = new ArrayList<>(cursor.getCount());
                    result.add(t);
                    while (cursor.moveToNext()) {
                        t = createInstance(cursor);

                        result.add(t);
                    }
                }
            }
        } finally {
            // Closed in finally so that a failing createInstance still releases the cursor.
            cursor.close();
        }
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    @Nullable
    public final T getSingleRecord(Object rowId) throws SQLException {
        T result = null;
        Cursor cursor = db.query(getTableName(), getColumns(), getIdColumn() + " = ?",
                new String[]{String.valueOf(rowId)}, null, null,
                null);
        // Only the first row is used. With no match, the subclass decides through
        // createDefaultInstance, which may return null.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                result = createInstance(cursor);
            }
        } else {
            result = createDefaultInstance(cursor);
        }
        cursor.close();
        return result;
    }

    public final boolean exists(Object obj) throws SQLException {
        // Selects only the ID column, since only the row count is needed.
        Cursor cursor = db.query(getTableName(), new String[]{getIdColumn()}, getIdColumn() + " = ?",
                new String[]{String.valueOf(obj)}, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public final int getCount() throws SQLException {
        Cursor cursor = db.query(getTableName(), new String[]{getIdColumn()}, null, null, null, null,
                null);
        // Counts by fetching the matching ID rows rather than running COUNT.
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public final int getCount(String where, String[] args) throws SQLException {
        Cursor cursor = db.query(getTableName(), new String[]{getIdColumn()}, where, args, null, null,
                null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    public final int getInt(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(name));
    }

    public final String getString(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    public final float getFloat(Cursor cursor, String name) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(name));
    }

    public final boolean getBoolean(Cursor cursor, String name) {
        // Any value above 0 reads as true; 0 or a negative value reads as false.
        return cursor.getInt(cursor.getColumnIndexOrThrow(name)) > 0;
    }

    public final void release() {
        // Closes the database this facade holds; later calls on this facade then work on a closed
        // database.
        db.close();
    }

    public boolean insertObject(T object) {
        // insertOrThrow throws SQLException on failure; on success the new row ID is written back
        // into the object.
        final long id = db.insertOrThrow(getTableName(), null, createContentValues(object));

        final boolean result;
        if (id >= 0) {
            object.setId(id);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void deleteAllRecords() {
        db.delete(getTableName(), null, null);
    }

    @NotNull
    protected String getIdColumn() {
        // Default primary-key column for the where clause, lookups and counts; subclasses may
        // override it.
        return "ID";
    }

}
