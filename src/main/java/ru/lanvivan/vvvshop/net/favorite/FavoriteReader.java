/*
 * Reads a favorites response from a stream or a string by passing either form, with the requested
 * type, straight to the JSON reader base class; neither override adds behaviour of its own.
 */
package ru.lanvivan.vvvshop.net.favorite;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class FavoriteReader extends JsonReader<FavoriteResponse> {

    @Override
    public FavoriteResponse read(@NotNull InputStream is, @NotNull Type type)
            throws ResponseErrorException {
        return super.read(is, type);
    }

    @Override
    public FavoriteResponse read(@NotNull String body, @NotNull Type type)
            throws ResponseErrorException {
        return super.read(body, type);
    }
}
