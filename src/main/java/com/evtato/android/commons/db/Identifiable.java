/*
 * Gives a stored object a read/write primary key of type I, possibly null.
 */
package com.evtato.android.commons.db;

import org.jetbrains.annotations.Nullable;

public interface Identifiable<I> {
    @Nullable
    I getId(); //primary key
    void setId(I id);
}
