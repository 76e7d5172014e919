/*
 * Checks with Robolectric that an AppDatabase built from the raw flipcat schema creates its five
 * tables. It then checks that LastModifiedDBFacade inserts a FileItem and reads it back by
 * filename once AppDatabase.init has run with the same file name and loader.
 */
package com.evtato.android.commons.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.FileItem;
import ru.lanvivan.vvvshop.db.LastModifiedDBFacade;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    @Test
    public void schemaLoadsAndAFacadeStoresAndReadsARow() {
        AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication(), "flipcat.sql",
                new RawResourceSchemeLoader(R.raw.flipcat));
        // Each query is closed at once, so this only proves that the table exists: querying a
        // missing table makes SQLite throw.
        for (String table : new String[]{"LastModifiedFiles", "Baskets", "History", "Notify", "Favorites"}) {
            database.getDb().query(table, null, null, null, null, null, null).close();
        }
        // The static init runs before the facade is built, since the facade is constructed without
        // being handed a database.
        AppDatabase.init(RuntimeEnvironment.getApplication(), "flipcat.sql", new RawResourceSchemeLoader(R.raw.flipcat));

        LastModifiedDBFacade facade = new LastModifiedDBFacade();
        FileItem item = new FileItem();
        item.setFilename("_api_items.json_12.txt");
        item.setLastModified("Wed, 09 Dec 2026 10:00:00 GMT");
        facade.insertObject(item);

        // The filename is passed as a bound argument to the "?" placeholder, and exactly one
        // matching row is expected back.
        List<FileItem> rows = facade.getRecords("FILENAME = ?", new String[]{"_api_items.json_12.txt"});
        assertEquals(1, rows.size());
        assertEquals("Wed, 09 Dec 2026 10:00:00 GMT", rows.get(0).getLastModified());
    }
}
