/*
 * Reads scopes JSON from a stream or a string. Both overloads delegate unchanged to JsonReader and
 * only narrow the result type to ScopesResponse, sparing callers a cast.
 */
package ru.ellenia.in.net.scopes;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ScopesReader extends JsonReader<ScopesResponse> {
    @Override
    public ScopesResponse read(@NotNull InputStream is, @NotNull Type type) throws ResponseErrorException {
        return super.read(is, type);
    }

    @Override
    public ScopesResponse read(@NotNull String string, @NotNull Type type) throws ResponseErrorException {
        return super.read(string, type);
    }
}
