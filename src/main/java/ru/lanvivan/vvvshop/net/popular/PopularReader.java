/*
 * Parses popular-catalog replies with the inherited JsonReader. Both overrides, the one for a
 * stream and the one for a string, only pass their arguments to the base implementation.
 */
package ru.lanvivan.vvvshop.net.popular;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class PopularReader extends JsonReader<PopularResponse> {

    @Override
    public PopularResponse read(@NotNull InputStream in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }

    @Override
    public PopularResponse read(@NotNull String in, @NotNull Type type) throws ResponseErrorException {
        return super.read(in, type);
    }
}
