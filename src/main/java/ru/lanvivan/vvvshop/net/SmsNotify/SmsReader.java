/*
 * JSON reader for SMS-notification responses; the two plain read overloads delegate unchanged to
 * JsonReader.
 */
package ru.lanvivan.vvvshop.net.SmsNotify;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class SmsReader extends JsonReader<SmsResponse>
{
	public SmsResponse read(@NotNull InputStream src, @NotNull Type type) throws ResponseErrorException {
		return super.read(src, type);
	}

	public SmsResponse read(@NotNull String src, @NotNull Type type) throws ResponseErrorException {
		return super.read(src, type);
	}

	/**
	 * A message of exactly "true" means success: the error is cleared and "true" stored as the
	 * message. Any other text becomes the error, and a null message throws NullPointerException.
	 */
	public SmsResponse read(@NotNull InputStream src, String message, @NotNull Type type) throws ResponseErrorException {
		SmsResponse rr = super.read(src, type);
		if( message.equals("true") ) {
			rr.setError(null);
			rr.setMessage(message);
		} else {
			rr.setError(message);
		}
		return rr;
	}
}
