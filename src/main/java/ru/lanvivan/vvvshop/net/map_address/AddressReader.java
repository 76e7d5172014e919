/*
 * Fixes the inherited JSON reader to AddressResponse. Both read overloads, for an input stream and
 * for a JSON string, delegate unchanged to the base reader with the caller's type.
 */
package ru.lanvivan.vvvshop.net.map_address;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class AddressReader extends JsonReader<AddressResponse> {

    @Override
    public AddressResponse read(@NotNull InputStream is, @NotNull Type responseClass) throws ResponseErrorException {
        return super.read(is, responseClass);
    }

    @Override
    public AddressResponse read(@NotNull String json, @NotNull Type responseClass) throws ResponseErrorException {
        return super.read(json, responseClass);
    }
}
