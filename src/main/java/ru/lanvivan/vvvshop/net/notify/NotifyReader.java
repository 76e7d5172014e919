/*
 * Turns the server's JSON reply into a NotifiesResponse, from either an input stream or a string,
 * by passing both overloads unchanged to the generic JsonReader; the Type argument chooses the
 * class that gets built.
 */
package ru.lanvivan.vvvshop.net.notify;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class NotifyReader extends JsonReader<NotifiesResponse>{

	
	/**
	 * Чтение JSON,который получен от сервера.
	 * 
	 */
	@Override
	public NotifiesResponse read(@NotNull InputStream is, @NotNull Type notifyType) 
			throws ResponseErrorException {
		return super.read(is, notifyType);
	}
	
	@Override
	public NotifiesResponse read(@NotNull String jsonStr, @NotNull Type notifyType) 
			throws ResponseErrorException {
		return super.read(jsonStr, notifyType);
	}
}
