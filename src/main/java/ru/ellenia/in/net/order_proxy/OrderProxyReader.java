/*
 * A JSON reader fixed to OrderProxyResponse: both read overloads, stream and string, pass their
 * arguments unchanged to the base JsonReader, so all parsing rules come from that base.
 */
package ru.ellenia.in.net.order_proxy;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class OrderProxyReader extends JsonReader<OrderProxyResponse> {

    public OrderProxyReader() {
        super();
    }

    @Override
    public OrderProxyResponse read(@NotNull InputStream inputStream, @NotNull Type type ) throws ResponseErrorException {
        return super.read(inputStream, type);
    }

    @Override
    public OrderProxyResponse read(@NotNull String source, @NotNull Type type ) throws ResponseErrorException {
        return super.read(source, type);
    }
}
