/*
 * JSON reader fixed to BasketResponse. Both overrides only delegate to the superclass, reading
 * either a stream or a string into the given type.
 */
package ru.ellenia.in.net.basket;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class BasketReader extends JsonReader<BasketResponse> {
    @Override
    public BasketResponse read(@NotNull InputStream stream, @NotNull Type responseType) throws ResponseErrorException {
        return super.read(stream, responseType);
    }

    @Override
    public BasketResponse read(@NotNull String src, @NotNull Type responseType) throws ResponseErrorException {
        return super.read(src, responseType);
    }
}
