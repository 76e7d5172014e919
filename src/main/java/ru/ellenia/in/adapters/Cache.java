package ru.ellenia.in.adapters;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache whose values are held through weak references made by the subclass,
 * so that the garbage collector may drop them.
 */
public abstract class Cache<K, V> {

    private final Map<K, WeakReference<V>> map = new HashMap<K, WeakReference<V>>();

    protected abstract WeakReference<V> createReference(V value);

    public synchronized V get(K key) {
        WeakReference<V> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        V value = ref.get();
        if (value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        map.put(key, createReference(value));
    }
}
