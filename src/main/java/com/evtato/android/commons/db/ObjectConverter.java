/*
 * Two-way mapping between a value of type T and its stored form S.
 */
package com.evtato.android.commons.db;

public interface ObjectConverter<T, S> {
    S serialize(T object);
    T deserialize(S value);
}
