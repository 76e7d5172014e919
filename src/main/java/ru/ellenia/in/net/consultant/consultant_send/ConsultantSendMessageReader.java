/*
 * Reads send-message responses from JSON. Both read overloads, for a stream and for a string, pass
 * straight to JsonReader with the given target type, so parsing and any ResponseErrorException
 * come from the base class.
 */
package ru.ellenia.in.net.consultant.consultant_send;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class ConsultantSendMessageReader extends JsonReader<ConsultantSendMessageResponse> {

    @Override
	public ConsultantSendMessageResponse read(@NotNull InputStream inputStream, @NotNull Type type) throws ResponseErrorException {
		return super.read(inputStream, type);
	}
	@Override
	public ConsultantSendMessageResponse read(@NotNull String jsonText, @NotNull Type type) throws ResponseErrorException {
		return super.read(jsonText, type);
	}

}
