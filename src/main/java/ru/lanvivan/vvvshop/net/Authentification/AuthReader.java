/*
 * Decodes the log-in reply body with the inherited JSON reader, then decides success from the
 * separate result string instead of from the body.
 */
package ru.lanvivan.vvvshop.net.Authentification;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class AuthReader extends JsonReader<AuthentificationResponse>
{
    @Override
    public AuthentificationResponse read(@NotNull InputStream is, String result, @NotNull Type type) throws ResponseErrorException
    {
        AuthentificationResponse ar = super.read(is, type);

        // Only the exact string "true" counts as success: the error is cleared, so isSuccess()
        // returns true. Any other value, for example "false", becomes the error text.
        if (result.equals("true")) {
            ar.setError(null);
            ar.setMessage(result);
        }
        else
            ar.setError(result);

        return ar;
    }
}
