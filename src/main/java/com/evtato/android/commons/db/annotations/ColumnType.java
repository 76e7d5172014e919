/*
 * The value kinds a Column annotation can declare for its field.
 */
package com.evtato.android.commons.db.annotations;

public enum ColumnType {
    Integer,
    Long,
    Boolean,
    Text,
    Float,
    Blob;
}
