/*
 * Parses the news reply as JSON by delegating both the stream and string forms unchanged to the
 * base reader.
 */
package ru.lanvivan.vvvshop.net.News;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class NewsReader extends JsonReader<NewsResponse> {
    @Override
    public NewsResponse read(@NotNull final InputStream inputStream,
								 @NotNull final Type type) throws ResponseErrorException {
        return super.read(inputStream, type);
	}
	
	@Override
	public NewsResponse read(@NotNull final String src,
								 @NotNull final Type type) throws ResponseErrorException {
        return super.read(src, type);
	}
}
