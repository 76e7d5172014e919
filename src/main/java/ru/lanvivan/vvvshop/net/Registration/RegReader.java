/*
 * Decodes registration replies from JSON into RegResponse objects. The two-argument reads pass
 * straight to the base reader, while the three-argument read parses the stream and then applies a
 * separate result string to the error and message fields.
 */
package ru.lanvivan.vvvshop.net.Registration;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class RegReader extends JsonReader<RegResponse>
{

    @Override
    public RegResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException
    {
        return super.read(stream, type);
    }

    @Override
    public RegResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException
    {
        return super.read(src, type);
    }

    @Override
    public RegResponse read(@NotNull InputStream is, String result, @NotNull Type type) throws ResponseErrorException
    {
        RegResponse rr = super.read(is, type);

        // Success requires the exact text "true", which clears any parsed error; other text, for
        // example "exists", becomes the error. A null result would fail here.
        if (result.equals("true")) {
            rr.setError(null);
            rr.setMessage(result);
        }
        else
            rr.setError(result);

        return rr;
    }
}
