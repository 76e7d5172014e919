/*
 * Parses JSON into news-list responses. Both read overloads, from a stream or from a string, pass
 * straight to the base JsonReader with the given target type, so the parsing rules and
 * ResponseErrorException come from the base class. ListNewsTask creates a fresh reader on each
 * background run.
 */
package ru.ellenia.in.net.listnews;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ListNewsReader extends JsonReader<ListNewsResponse> {
    public ListNewsReader() {
	super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtato.android.commons.net.json.JsonReader#read(java.io.InputStream, java.lang.reflect.Type)
     */
    @Override
    public ListNewsResponse read(@NotNull InputStream is, @NotNull Type type) throws ResponseErrorException {
	return super.read(is, type);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evtato.android.commons.net.json.JsonReader#read(java.lang.String, java.lang.reflect.Type)
     */
    @Override
    public ListNewsResponse read(@NotNull String data, @NotNull Type type) throws ResponseErrorException {
	return super.read(data, type);
    }

}
