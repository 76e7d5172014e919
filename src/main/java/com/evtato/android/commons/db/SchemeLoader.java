/*
 * Supplies the ordered SQL statements that build the schema from scratch, or throws DBException.
 */
package com.evtato.android.commons.db;

import android.content.Context;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface SchemeLoader {
    @NotNull
    Collection<String> loadStatements(Context context) throws DBException;
}
