/*
 * Sends a news request over a server connection. All parameters go into one shared params object.
 * The constructor adds the device "stamp" from the shared model when one exists. Callers add more
 * with setParam, then call request after opening the connection.
 */
package ru.ellenia.in.net.listnews;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class ListNewsConnection<T extends ListNewsResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public ListNewsConnection(CommonActivity activity) {
	String stamp = FlipcatModel.getInstance().stamp;
	if (stamp != null) {
	    setParam("stamp", stamp);
	}
    }

    public ListNewsResponse request(String command, ListNewsResponse result) throws NetworkException, NotModifiedException {
	// Only the runtime class of result is used, as the type to parse into, so result must be
	// non-null.
	return sendRequest(params, command, result.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
	params.set(key, value);
    }

}
