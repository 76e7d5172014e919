/*
 * Decodes push-notification replies from JSON into PushResponse objects. The two-argument reads
 * defer to the base reader, and the three-argument read also folds a separate result string into
 * the error and message fields.
 */
package ru.lanvivan.vvvshop.net.PushNotify;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class PushReader extends JsonReader<PushResponse>
{
    @Override
    public PushResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException
    {
        return super.read(stream, type);
    }

    @Override
    public PushResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException
    {
        return super.read(src, type);
    }

    @Override
    public PushResponse read(@NotNull InputStream is, String result, @NotNull Type type) throws ResponseErrorException
    {
        PushResponse rr = super.read(is, type);

        // Only the exact text "true" counts as success and clears the error; any other result,
        // such as "denied", is stored as the error. Result must be non-null.
        if (result.equals("true")) {
            rr.setError(null);
            rr.setMessage(result);
        }
        else
            rr.setError(result);

        return rr;
    }
}
