/*
 * Subclasses the commons AppDatabase and its DatabaseHelper without adding any behaviour. Context,
 * database name and schema loader pass straight through to the base constructors.
 */
package ru.lanvivan.vvvshop.db;

import android.content.Context;

import com.evtato.android.commons.db.AppDatabase;
import com.evtato.android.commons.db.SchemeLoader;

import org.jetbrains.annotations.NotNull;

public class FlipcatDatabase extends AppDatabase {

    public FlipcatDatabase(@NotNull Context ctx, @NotNull String dbName, @NotNull SchemeLoader loader) {
        super(ctx, dbName, loader);
    }

    public static class FlipcatDatabaseHelper extends AppDatabase.DatabaseHelper {
        public FlipcatDatabaseHelper(final Context context, final String name, SchemeLoader schemeLoader) {
            super(context, name, schemeLoader);
        }
    }
}
