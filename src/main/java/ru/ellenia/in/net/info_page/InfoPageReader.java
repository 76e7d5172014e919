/*
 * JSON reader that turns an info page response body, from a stream or from a string, into an
 * InfoPageResponse of the given type; both overloads just delegate to the generic JsonReader
 * parent.
 */
package ru.ellenia.in.net.info_page;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class InfoPageReader extends JsonReader<InfoPageResponse> {
	
	@Override
	public InfoPageResponse read(@NotNull InputStream is, @NotNull Type type) throws ResponseErrorException {
		return super.read(is, type);
	}

	@Override
	public InfoPageResponse read(@NotNull String response, @NotNull Type type) throws ResponseErrorException {
		return super.read(response, type);
	}

}
