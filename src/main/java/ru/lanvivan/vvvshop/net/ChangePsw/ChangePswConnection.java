/*
 * Wraps a server connection for the password-change call: named string parameters build up in one
 * parameter set, and each request sends the whole set with the given command.
 */
package ru.lanvivan.vvvshop.net.ChangePsw;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.settings.SettingsResponse;

public class ChangePswConnection <T extends SettingsResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public ChangePswResponse request(final String command, ChangePswResponse response) throws NetworkException, NotModifiedException {
        // Only the runtime class of the passed response is used, to tell the parser what to build;
        // the object itself is not filled in. The result is a new instance cast back to this type.
        return (ChangePswResponse) sendRequest(params, command, response.getClass());
    }

    public void setParam( @NotNull String name, @NotNull String value) {
        params.set(name, value);
    }
}
