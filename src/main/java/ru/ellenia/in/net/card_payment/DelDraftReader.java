/*
 * Parses server JSON into DelDraftResponse objects. The stream and string overloads defer to the
 * base reader. The three-argument read also stores "true" as the message and sets the error flag
 * to false for any other value.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class DelDraftReader extends JsonReader<DelDraftResponse> {

    @Override
    public DelDraftResponse read(@NotNull InputStream is, @NotNull Type classType) throws ResponseErrorException {
        return super.read(is, classType);
    }

    @Override
    public DelDraftResponse read(@NotNull String is, @NotNull Type classType) throws ResponseErrorException {
        return super.read(is, classType);
    }

    @Override
    public DelDraftResponse read( @NotNull InputStream is, String js, @NotNull Type classType) throws ResponseErrorException {
        DelDraftResponse rr = super.read(is, classType);
        // A null js throws here before either branch runs.
        if(js.equals("true")){
            rr.setMessage(js);
        }else{
            // Setting error to false rather than leaving it null still counts as failure, since
            // success means error is null; e.g. js "no" gives error=false and isSuccess()==false.
            rr.setError(false);
        }
        return rr;
    }
}
