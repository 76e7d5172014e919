/*
 * Gives a JSON reader typed to PopularResponse. Both overrides pass straight to JsonReader, one
 * for a stream and one for text already read, so parsing and any ResponseErrorException come from
 * the base class.
 */
package ru.lanvivan.vvvshop.net.search;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.popular.PopularResponse;

public class SearchReader extends JsonReader<PopularResponse>
{
    @Override
    public PopularResponse read (@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException
    {
        return super.read (inputStream, type);
    }

    @Override
    public PopularResponse read (@NotNull String s, @NotNull Type type) throws ResponseErrorException
    {
        return super.read (s, type);
    }
}
