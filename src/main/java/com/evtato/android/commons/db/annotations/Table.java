/*
 * Annotation carrying a table name, with no declared target or retention.
 */
package com.evtato.android.commons.db.annotations;

public @interface Table {
    String name();
}
