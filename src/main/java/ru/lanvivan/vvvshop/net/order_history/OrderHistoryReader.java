/*
 * Binds the shared JSON reader to OrderHistoryResponse so history replies can be parsed; both
 * overrides pass the stream or string and the target type straight to the parent.
 */
package ru.lanvivan.vvvshop.net.order_history;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class OrderHistoryReader extends JsonReader<OrderHistoryResponse> {
    @Override
    public OrderHistoryResponse read(@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException {
        return super.read(inputStream, type);
    }

    @Override
    public OrderHistoryResponse read(@NotNull String value, @NotNull Type type) throws ResponseErrorException {
        return super.read(value, type);
    }
}
