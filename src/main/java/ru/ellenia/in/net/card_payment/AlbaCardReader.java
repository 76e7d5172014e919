/*
 * Parses server JSON into AlbaCardResponse objects. The stream and string overloads pass straight
 * to the base JSON reader. The three-argument overload also stores an extra string as either the
 * message or the error of the parsed result.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class AlbaCardReader extends JsonReader<AlbaCardResponse> {

    @Override
    public AlbaCardResponse read(@NotNull InputStream is, @NotNull Type classType) throws ResponseErrorException {
        return super.read(is, classType);
    }

    @Override
    public AlbaCardResponse read(@NotNull String is, @NotNull Type classType) throws ResponseErrorException {
        return super.read(is, classType);
    }

    @Override
    public AlbaCardResponse read( @NotNull InputStream is, String js, @NotNull Type classType) throws ResponseErrorException {
        AlbaCardResponse rr = super.read(is, classType);
        // "true" becomes the message; any other value, e.g. "false", becomes the error, which
        // makes isSuccess return false. A null js throws here.
        if(js.equals("true")){
            rr.setMessage(js);
        }else{
            rr.setError(js);
        }
        return rr;
    }
}
