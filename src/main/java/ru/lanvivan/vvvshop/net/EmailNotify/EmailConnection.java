/*
 * Wraps a server connection for the email-notification call. Named string parameters build up in
 * one parameter set, and each request sends the whole set with the given command.
 */
package ru.lanvivan.vvvshop.net.EmailNotify;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class EmailConnection <T extends EmailResponse> extends ServerConnection {

    DefaultParams params = new DefaultParams();

    public EmailResponse request(final String command, EmailResponse response) throws NetworkException, NotModifiedException {
        // The passed response supplies only its runtime class, telling the parser which type to
        // build. The returned object is a new instance cast to this type.
        return (EmailResponse) sendRequest(params, command, response.getClass());
    }

    public void setParam( @NotNull String name, @NotNull String value) {
        params.set(name, value);
    }

}
