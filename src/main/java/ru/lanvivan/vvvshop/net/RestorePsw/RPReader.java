/*
 * Decodes password-restore replies from JSON into RPResponse objects. Two reads pass straight
 * through to the base reader; the third parses the stream and then records a separate result
 * string as either the message or the error.
 */
package ru.lanvivan.vvvshop.net.RestorePsw;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class RPReader extends JsonReader<RPResponse>
{

    @Override
    public RPResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException
    {
        return super.read(stream, type);
    }

    @Override
    public RPResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException
    {
        return super.read(src, type);
    }

    @Override
    public RPResponse read(@NotNull InputStream is, String result, @NotNull Type type) throws ResponseErrorException
    {
        RPResponse rr = super.read(is, type);

        // For "true" only the message is set, so an error already parsed from the JSON stays in
        // place; any other text replaces the error. Result must be non-null.
        if (result.equals("true"))
            rr.setMessage(result);
        else
            rr.setError(result);

        return rr;
    }
}
