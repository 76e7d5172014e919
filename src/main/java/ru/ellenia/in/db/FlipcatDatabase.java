/*
 * Binds the app's database and its helper to the shared AppDatabase base. Both constructors pass
 * the context, database name and SchemeLoader straight to the base class, which holds the table
 * setup.
 */
package ru.ellenia.in.db;

import android.content.Context;

import com.evtato.android.commons.db.AppDatabase;
import com.evtato.android.commons.db.SchemeLoader;

import org.jetbrains.annotations.NotNull;

public class FlipcatDatabase extends AppDatabase {

    public FlipcatDatabase(@NotNull Context ctx, @NotNull String dbName, @NotNull SchemeLoader schemeLoader) {
        super(ctx, dbName, schemeLoader);
    }

    public static class FlipcatDatabaseHelper extends AppDatabase.DatabaseHelper {
        public FlipcatDatabaseHelper(Context context, String name, SchemeLoader schemeLoader) {
            super(context, name, schemeLoader);
        }
    }
}
