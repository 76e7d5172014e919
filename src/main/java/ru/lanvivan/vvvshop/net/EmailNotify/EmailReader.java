/*
 * Parses the email-notification reply as JSON through the base reader. The three-argument form
 * also applies the server's status string to the parsed response.
 */
package ru.lanvivan.vvvshop.net.EmailNotify;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class EmailReader extends JsonReader<EmailResponse> {

    @Override
    public EmailResponse read(@NotNull InputStream stream, @NotNull Type type) throws ResponseErrorException {

        return super.read(stream, type);
    }

    @Override
    public EmailResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {

        return super.read(src, type);
    }

    @Override
    public EmailResponse read(@NotNull InputStream stream, String message, @NotNull Type type) throws ResponseErrorException {
        EmailResponse rr =  super.read(stream, type);
        // Exactly "true" clears any error on the parsed object and stores "true" as the message.
        // Any other string is stored as the error. The message must not be null, since equals is
        // called on it.
        if (message.equals("true")) {
            rr.setError(null);
            rr.setMessage(message);
        } else
            rr.setError(message);
        return rr;
    }
}
