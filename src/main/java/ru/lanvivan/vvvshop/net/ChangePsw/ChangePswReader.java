/*
 * Parses the password-change reply as JSON through the base reader. The three-argument form also
 * copies the server's status string onto the parsed response.
 */
package ru.lanvivan.vvvshop.net.ChangePsw;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ChangePswReader extends JsonReader<ChangePswResponse> {
    @Override
    public ChangePswResponse read(@NotNull final InputStream inputStream, @NotNull final Type type) throws ResponseErrorException {
        return super.read(inputStream, type);
    }

    @Override
    public ChangePswResponse read(@NotNull final String src, @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
    }

    @Override
    public ChangePswResponse read(@NotNull InputStream stream, String message, @NotNull Type type) throws ResponseErrorException {
        ChangePswResponse rr =  super.read(stream, type);
        // Only the exact string "true" counts as success and is stored as the message. Any other
        // value, including an empty string, is stored as the error. The message must not be null,
        // since equals is called on it.
        if (message.equals("true"))
            rr.setMessage(message);
        else
            rr.setError(message);
        return rr;
    }
}
