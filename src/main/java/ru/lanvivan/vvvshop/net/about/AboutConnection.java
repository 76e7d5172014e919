/*
 * Wraps ServerConnection so callers can collect parameters in one DefaultParams and send them to a
 * path, with the reply deserialised into the class of a passed response object.
 */
package ru.lanvivan.vvvshop.net.about;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AboutConnection<T extends AboutResponse> extends ServerConnection
{
	DefaultParams params = new DefaultParams();

	public AboutResponse request(String url, AboutResponse ocr) throws NetworkException, NotModifiedException {
		// Only the runtime class of ocr reaches sendRequest, so a fresh empty AboutResponse is
		// enough as a type token.
		return sendRequest(params, url, ocr.getClass());
	}

	public void setParam(@NotNull String name, @NotNull String value) {
		params.set(name, value);
	}
}
