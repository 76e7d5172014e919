/*
 * JSON reader typed to HistoryResponse on top of BaseJSONReader; both read overloads, for a stream
 * and for a string, delegate unchanged, so parsing and ResponseErrorException come from the base
 * class.
 */
package ru.ellenia.in.net.history;

import com.evtato.android.commons.net.ResponseErrorException;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.net.base.BaseJSONReader;

public class HistoryReader extends BaseJSONReader<HistoryResponse> {
    @Override
    public HistoryResponse read(@NotNull InputStream source, @NotNull Type type) throws ResponseErrorException {
        return super.read(source, type);
    }

    @Override
    public HistoryResponse read(@NotNull String source, @NotNull Type type) throws ResponseErrorException {
        return super.read(source, type);
    }
}
