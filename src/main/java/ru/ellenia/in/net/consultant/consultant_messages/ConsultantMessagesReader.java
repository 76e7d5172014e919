/*
 * Reads consultant message responses from JSON. Both read overloads, for a stream and for a
 * string, pass straight to JsonReader with the given target type and add no handling of their own,
 * so any ResponseErrorException comes from the base class.
 */
package ru.ellenia.in.net.consultant.consultant_messages;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ConsultantMessagesReader extends JsonReader<ConsultantMessagesResponse> {

    @Override
	public ConsultantMessagesResponse read(@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException {
		return super.read(inputStream, type);
	}
	@Override
	public ConsultantMessagesResponse read(@NotNull String jsonText, @NotNull Type type) throws ResponseErrorException {
		return super.read(jsonText, type);
	}

}
