/*
 * Unchecked database error carrying only a message, used by schema loading.
 */
package com.evtato.android.commons.db;

import android.database.SQLException;

public class DBException extends SQLException {
    public DBException(String msg) {
        super(msg);
    }
}
