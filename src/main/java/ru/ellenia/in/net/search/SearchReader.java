/*
 * Reads search result JSON from a stream or a string. Each overload only delegates to JsonReader,
 * so search results come back typed as PopularResponse.
 */
package ru.ellenia.in.net.search;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.popular.PopularResponse;

public class SearchReader extends JsonReader<PopularResponse>{
	@Override
    public PopularResponse read(@NotNull InputStream is, @NotNull Type type) throws ResponseErrorException {
        return super.read(is, type);
    }

    @Override
    public PopularResponse read(@NotNull String string, @NotNull Type type) throws ResponseErrorException {
        return super.read(string, type);
    }
}
