/*
 * JSON reader for the public-info response; the two plain read overloads delegate unchanged to
 * JsonReader.
 */
package ru.lanvivan.vvvshop.net.about;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class AboutReader extends JsonReader<AboutResponse>
{
	public AboutResponse read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
		return super.read(src, type);
	}

	public AboutResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
		return super.read(src, type);
	}

	/**
	 * A message of exactly "true" is stored as the message, and any existing error is left
	 * untouched; any other text becomes the error. A null message throws NullPointerException.
	 */
	public AboutResponse read(@NotNull InputStream src, String message, @NotNull Type type) throws ResponseErrorException {
		AboutResponse rr = super.read(src, type);
		if( message.equals("true") ) {
			rr.setMessage(message);
		} else {
			rr.setError(message);
		}
		return rr;
	}
}
