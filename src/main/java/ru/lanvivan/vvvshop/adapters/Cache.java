package ru.lanvivan.vvvshop.adapters;

/**
 * Memory cache of weakly held values: the shop front's cache serves the aggregator too.
 */
public abstract class Cache<K, V> extends ru.ellenia.in.adapters.Cache<K, V> {
}
