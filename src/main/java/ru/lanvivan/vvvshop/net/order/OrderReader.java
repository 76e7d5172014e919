/*
 * Turns the server's JSON reply to an order into an OrderResponse, from either a stream or a
 * string, by passing both overloads unchanged to the generic JsonReader with the given Type.
 */
package ru.lanvivan.vvvshop.net.order;

import com.evtato.android.commons.net.ResponseErrorException;
import com.evtato.android.commons.net.json.JsonReader;

import java.io.InputStream;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class OrderReader extends JsonReader<OrderResponse>{

	
	/**
	 * Чтение JSON,который получен от сервера.
	 * 
	 */
	@Override
	public OrderResponse read(@NotNull InputStream is, @NotNull Type orderType) 
			throws ResponseErrorException {
		return super.read(is, orderType);
	}
	
	@Override
	public OrderResponse read(@NotNull String jsonStr, @NotNull Type orderType) 
			throws ResponseErrorException {
		return super.read(jsonStr, orderType);
	}
}
