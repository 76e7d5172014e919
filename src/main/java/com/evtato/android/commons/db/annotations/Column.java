/*
 * Field annotation, readable by reflection at runtime, giving a column name, its ColumnType, and a
 * primitive flag that defaults to true.
 */
package com.evtato.android.commons.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();
    ColumnType type();
    boolean primitive() default true;
}
