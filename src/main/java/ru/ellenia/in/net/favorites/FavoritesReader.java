/*
 * JSON reader typed to FavoritesResponse whose two read overloads, for a stream and for a string,
 * pass straight to JsonReader, so parsing and error reporting are the base class's; FavoritesTask
 * hands it to the connection's open call.
 */
package ru.ellenia.in.net.favorites;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class FavoritesReader extends JsonReader<FavoritesResponse> {
    @Override
    public FavoritesResponse read(@NotNull InputStream source, @NotNull Type type) throws ResponseErrorException {
        return super.read(source, type);
    }

    @Override
    public FavoritesResponse read(@NotNull String source, @NotNull Type type) throws ResponseErrorException {
        return super.read(source, type);
    }
}
