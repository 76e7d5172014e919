/*
 * Reads JSON into EndRecurrentResponse. The two-argument overloads just defer to JsonReader. The
 * three-argument one parses the body, then sets the outcome fields from a separately decoded
 * status text.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class EndRecurrentReader extends JsonReader<EndRecurrentResponse> {

    @Override
    public EndRecurrentResponse read(@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException {
        return super.read(inputStream, type);
    }

    @Override
    public EndRecurrentResponse read(@NotNull String s, @NotNull Type type) throws ResponseErrorException {
        return super.read(s, type);
    }


    @Override
    public EndRecurrentResponse read(@NotNull InputStream inputStream, String message, @NotNull Type type) throws ResponseErrorException {
        EndRecurrentResponse rr = super.read(inputStream, type);
        // Only the exact text "success" counts as success; any other text, such as a server error
        // message, is stored as error, which makes isSuccess return false.
        if ( message.equals("success") ) {

            rr.setMessage(message);
            rr.setSuccess(true);

        } else {

            rr.setError(message);
            rr.setSuccess(false);
        }
        return rr;
    }


}
