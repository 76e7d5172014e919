/*
 * Binds the shared JSON reader to OrderReviewResponse so review replies can be parsed; both
 * overrides pass the stream or string and the target type straight to the parent.
 */
package ru.lanvivan.vvvshop.net.order_review;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class OrderReviewReader extends JsonReader<OrderReviewResponse> {
    @Override
    public OrderReviewResponse read(@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException {
        return super.read(inputStream, type);
    }

    @Override
    public OrderReviewResponse read(@NotNull String value, @NotNull Type type) throws ResponseErrorException {
        return super.read(value, type);
    }
}
