package ru.lanvivan.vvvshop.net.order;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Connection for placing an order. Keys set through setParam are passed with every later request.
 */
public class OrderConnection<T extends OrderResponse> extends ServerConnection {
	DefaultParams params = new DefaultParams();
	
	public OrderConnection(){
	}
	
	
	/**
	 * Оформление заказа. 
	 * 
	 * @param path - путь запроса
	 * @param defaultResponse -  объект OrderResponse
	 * @return OrderResponse.
	 * @throws NetworkException
	 * @throws NotModifiedException
	 */
	public OrderResponse request(String path, OrderResponse defaultResponse) 
            throws NetworkException, NotModifiedException{
        // The parsed type is the runtime class of defaultResponse.
        return sendRequest(params, path, defaultResponse.getClass());
    }
	
	/**
	 * Метод,который определяет параметры для запроса - пара ключ-значение
	 */
	public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
