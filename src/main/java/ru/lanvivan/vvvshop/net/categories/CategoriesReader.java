/*
 * A JSON reader for categories responses. Both overrides delegate to JsonReader unchanged, so
 * parsing a stream or a string behaves exactly as the base does for the given type.
 */
package ru.lanvivan.vvvshop.net.categories;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class CategoriesReader extends JsonReader<CategoriesResponse> {

    @Override
    public CategoriesResponse read(@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException {
        return super.read(inputStream, type);
    }

    @Override
    public CategoriesResponse read(@NotNull String jsonString, @NotNull Type type) throws ResponseErrorException {
        return super.read(jsonString, type);
    }
}
