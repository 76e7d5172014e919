package ru.lanvivan.vvvshop.net.base;

import com.evtato.android.commons.net.AbstractResponse;

/**
 * Reads a reply into its cache file and back: the shop front's reader serves the aggregator too.
 */
public class BaseJSONReader<T extends AbstractResponse> extends ru.ellenia.in.net.base.BaseJSONReader<T> {
}
