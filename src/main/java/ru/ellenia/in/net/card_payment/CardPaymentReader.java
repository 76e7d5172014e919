/*
 * Parses server JSON into CardPaymentResponse objects; both overloads, one for a stream and one
 * for text, pass straight through to the base JSON reader with the requested type.
 */
package ru.ellenia.in.net.card_payment;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class CardPaymentReader extends JsonReader<CardPaymentResponse> {

    @Override
    public CardPaymentResponse read(@NotNull InputStream is, @NotNull Type classType) throws ResponseErrorException {
        return super.read(is, classType);
    }

    @Override
    public CardPaymentResponse read(@NotNull String is, @NotNull Type classType) throws ResponseErrorException {
        return super.read(is, classType);
    }
}
