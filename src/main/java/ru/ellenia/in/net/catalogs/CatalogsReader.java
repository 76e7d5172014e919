/*
 * Parses catalogs responses from a stream or a string by passing both overloads unchanged to the
 * generic JSON reader, so the result comes back typed as CatalogsResponse with no further checks.
 */
package ru.ellenia.in.net.catalogs;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class CatalogsReader extends JsonReader<CatalogsResponse> {
    @Override
    public CatalogsResponse read(@NotNull InputStream inputStream, @NotNull Type cls) throws ResponseErrorException {
        return super.read(inputStream, cls);
    }

    @Override
    public CatalogsResponse read(@NotNull String responseString, @NotNull Type cls) throws ResponseErrorException {
        return super.read(responseString, cls);
    }
}
