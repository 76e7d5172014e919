/*
 * Parses catalog responses from a stream or a string by passing both overloads unchanged to the
 * base JSON reader, which fixes the result type to CatalogResponse so callers get the typed object
 * without a cast.
 */
package ru.ellenia.in.net.catalog;

import com.evtato.android.commons.net.ResponseErrorException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseJSONReader;

public class CatalogReader extends BaseJSONReader<CatalogResponse> {
    @Override
    public CatalogResponse read(@NotNull InputStream inputStream, @NotNull Type cls) throws ResponseErrorException {
        return super.read(inputStream, cls);
    }

    @Override
    public CatalogResponse read(@NotNull String responseString, @NotNull Type cls) throws ResponseErrorException {
        return super.read(responseString, cls);
    }
}
