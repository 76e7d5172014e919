/*
 * Keeps one process-wide SQLite database behind a static singleton: init() builds it once from a
 * context, a file name and a SchemeLoader, and getInstance() hands it out afterwards. The nested
 * SQLiteOpenHelper creates a new database by running every statement the loader returns. On a
 * version change it either replays the fixed changesVn steps in ascending order, or, for target
 * versions with no case, drops the known tables and reruns the loader's script. getDb() opens the
 * file through the helper, so creation and upgrade run on the first getDb() call, not inside
 * init().
 */
package com.evtato.android.commons.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtato.android.commons.log.AppLog;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class AppDatabase {
    /**
     * Schema version stored in the database file. At 16 it matches none of the cases 4 to 11 in
     * onUpgrade, so any upgrade to it takes the drop-and-recreate branch: for example, old 11 and
     * new 16 go to the default case.
     */
    private static final int DATABASE_VERSION = 16;
    private final DatabaseHelper dbhelper;
    /**
     * Written only by init() under the class lock and read by getInstance() under the same lock.
     */
    private static AppDatabase instance;

    /**
     * Only the first call wins: a later call with another name or loader is logged at info level
     * and changes nothing.
     */
    public static synchronized void init(@NotNull Context ctx, @NotNull String dbName, @NotNull SchemeLoader schemeLoader) {
        if (instance != null) {
            AppLog.i(AppDatabase.class.getName(),"DB has been already opened, ignore");
        } else
            instance = new AppDatabase(ctx, dbName, schemeLoader);
    }

    /**
     * Precondition: init() must have run first, otherwise this throws IllegalStateException.
     */
    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException("init() has not been ever called");
        }
        return instance;
    }

    /**
     * Public and independent of the singleton, so each instance built here gets its own helper for
     * the named file.
     */
    public AppDatabase(@NotNull Context ctx, @NotNull String dbName, @NotNull SchemeLoader loader) {
        this.dbhelper = new DatabaseHelper(ctx, dbName, loader);
    }

    public void close() {
        dbhelper.close();
    }

    /**
     * Returns the helper's writable database; the first call may run onCreate or onUpgrade and so
     * can throw SQLException if a statement fails.
     */
    public SQLiteDatabase getDb() {
        return dbhelper.getWritableDatabase();
    }
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;
        private SchemeLoader loader;

        public DatabaseHelper(Context context, String name, SchemeLoader schemeLoader) {
            // A null cursor factory means default cursors; DATABASE_VERSION is compared with the
            // version stored in the file to choose between onCreate and onUpgrade.
            super(context, name, null, DATABASE_VERSION);
            this.context = context;
            this.loader = schemeLoader;
        }

        @Override
        public void onCreate(SQLiteDatabase db) throws SQLException {
            // The loader is asked again on every creation, and each element is passed to execSQL
            // as one statement, in the order the collection yields them.
            Collection<String> statements = loader.loadStatements(context);
            for (String statement: statements) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) throws SQLException {
            AppLog.d("DB","Old version = " + oldVersion + " new = " + newVersion);

            // Equal versions do nothing.
            if (oldVersion != newVersion) {
                // The outer switch picks the target version and the inner one the starting
                // version; each path runs the steps after oldVersion in order, e.g. old 7 to new
                // 10 runs V8, V9, V10. Any old version not listed gets every step from V4.
                switch (newVersion) {
                    case 4:
                        changesV4(db);
                        break;
                    case 7:
                        switch (oldVersion) {
                            case 4: changesV7(db); break;
                            default:
                                changesV4(db);
                                changesV7(db);
                        }
                        break;
                    case 8:
                        switch (oldVersion) {
                            case 4:
                                changesV7(db);
                                changesV8(db);
                                break;
                            case 7:
                                changesV8(db);
                                break;
                            default:
                                changesV4(db);
                                changesV7(db);
                                changesV8(db);
                        }
                        break;
                    case 9:
                        switch (oldVersion) {
                            case 4:
                                changesV7(db);
                                changesV8(db);
                                changesV9(db);
                                break;
                            case 7:
                                changesV8(db);
                                changesV9(db);
                                break;
                            case 8:
                                changesV9(db);
                                break;
                            default:
                                changesV4(db);
                                changesV7(db);
                                changesV8(db);
                                changesV9(db);
                        }
                        break;
                    case 10:
                        switch (oldVersion) {
                            case 4:
                                changesV7(db);
                                changesV8(db);
                                changesV9(db);
                                changesV10(db);
                                break;
                            case 7:
                                changesV8(db);
                                changesV9(db);
                                changesV10(db);
                                break;
                            case 8:
                                changesV9(db);
                                changesV10(db);
                                break;
                            case 9:
                                changesV10(db);
                                break;
                            default:
                                changesV4(db);
                                changesV7(db);
                                changesV8(db);
                                changesV9(db);
                                changesV10(db);
                        }
                        break;
                    case 11:
                        switch (oldVersion) {
                            case 4:
                                changesV7(db);
                                changesV8(db);
                                changesV9(db);
                                changesV10(db);
                                changesV11(db);
                                break;
                            case 7:
                                changesV8(db);
                                changesV9(db);
                                changesV10(db);
                                changesV11(db);
                                break;
                            case 8:
                                changesV9(db);
                                changesV10(db);
                                changesV11(db);
                                break;
                            case 9:
                                changesV10(db);
                                changesV11(db);
                                break;
                            case 10:
                                changesV11(db);
                                break;
                            default:
                                changesV4(db);
                                changesV7(db);
                                changesV8(db);
                                changesV9(db);
                                changesV10(db);
                                changesV11(db);
                        }
                        break;
                    // Covers every other target, including the current 16: existing data in the
                    // dropped tables is lost and the schema comes only from the loader.
                    default:
                        dropTablesDB(db);
                        Collection<String> statements = loader.loadStatements(context);
                        for (String statement : statements) {
                            db.execSQL(statement);
                        }
                }
            }

        }
    }

    /**
     * Drops five named tables; IF EXISTS lets each statement pass when that table is absent.
     */
    private static void dropTablesDB(SQLiteDatabase db) {
        String sql;
        sql = "DROP TABLE IF EXISTS LastModifiedFiles";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Baskets";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS History";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Notify";
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS Favorites";
        db.execSQL(sql);
    }

    /**
     * Both Baskets and History are emptied before their new columns are added, so no earlier rows
     * survive this step.
     */
    private static void changesV11(SQLiteDatabase db) {
        String sql;
        sql = "DELETE FROM Baskets";
        db.execSQL(sql);
        sql = "ALTER TABLE Baskets ADD COLUMN DELIVERY_TYPE VARCHAR(255)";
        db.execSQL(sql);
        sql = "ALTER TABLE Baskets ADD COLUMN ADDRESS VARCHAR(255)";
        db.execSQL(sql);
        sql = "ALTER TABLE Baskets ADD COLUMN NAME VARCHAR(255)";
        db.execSQL(sql);
        sql = "ALTER TABLE Baskets ADD COLUMN PHONE VARCHAR(255)";
        db.execSQL(sql);
        sql = "ALTER TABLE Baskets ADD COLUMN EMAIL VARCHAR(255)";
        db.execSQL(sql);
        sql = "ALTER TABLE Baskets ADD COLUMN COMMENT VARCHAR(255)";
        db.execSQL(sql);
        sql = "DELETE FROM History";
        db.execSQL(sql);
        sql = "ALTER TABLE History ADD COLUMN SID VARCHAR(255)";
        db.execSQL(sql);
    }

    /**
     * Plain CREATE TABLE, so running this on a database that already has Favorites throws
     * SQLException.
     */
    private static void changesV10(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE Favorites (ID INTEGER PRIMARY KEY, SHOP_ID INTEGER, TITLE VARCHAR(255), PRICE VARCHAR(255), URL VARCHAR(255));";
        db.execSQL(sql);
    }

    /**
     * Plain CREATE TABLE, so running it where Orders already exists throws SQLException.
     */
    private static void changesV4(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE Orders (ID INTEGER PRIMARY KEY, JSONSTRING VARCHAR(255))";
        db.execSQL(sql);
    }

    /**
     * Plain CREATE TABLE, so History must not exist yet.
     */
    private static void changesV7(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE History (ID INTEGER PRIMARY KEY, NAME VARCHAR(255), URL VARCHAR(255), IMAGE_URL VARCHAR(255))";
        db.execSQL(sql);
    }

    private static void changesV8(SQLiteDatabase db) {
        String sql;
        // The column is added first and then every Baskets row is deleted, so no older row is kept
        // with an empty SHOP_ID.
        sql = "ALTER TABLE Baskets ADD COLUMN SHOP_ID INTEGER";
        db.execSQL(sql);
        sql = "DELETE FROM Baskets";
        db.execSQL(sql);
    }

    /**
     * Plain CREATE TABLE with only a key column; fails if Notify already exists.
     */
    private static void changesV9(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE Notify (ID INTEGER PRIMARY KEY)";
        db.execSQL(sql);
    }
}
