/*
 * Gives a JSON reader typed to StoreResponse. Both overrides pass straight to JsonReader, for a
 * stream or a string, which does the decoding and raises ResponseErrorException.
 */
package ru.lanvivan.vvvshop.net.store;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class StoreReader extends JsonReader<StoreResponse>
{
    @Override
    public StoreResponse read (@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException
    {
        return super.read (inputStream, type);
    }

    @Override
    public StoreResponse read (@NotNull String s, @NotNull Type type) throws ResponseErrorException
    {
        return super.read (s, type);
    }
}
