package ru.lanvivan.vvvshop.net.notify;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Connection for the notifications request. Values set through setParam build up in params and are
 * passed with every request.
 */
public class NotifyConnection<T extends NotifiesResponse> extends ServerConnection {
	DefaultParams params = new DefaultParams();
	
	public NotifyConnection(){
	}
	
	
	/**
	 * Получение сообщений. 
	 * 
	 * @param path - путь запроса
	 * @param defaultResponse -  объект NotifiesResponse
	 * @return NotifiesResponse.
	 * @throws NetworkException
	 * @throws NotModifiedException
	 */
	public NotifiesResponse request(String path, NotifiesResponse defaultResponse) 
            throws NetworkException, NotModifiedException{
        // The parsed type is the runtime class of defaultResponse, so passing a subclass instance
        // selects that subclass.
        return sendRequest(params, path, defaultResponse.getClass());
    }
	
	/**
	 * Метод,который определяет параметры для запроса - пара ключ-значение
	 */
	public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
