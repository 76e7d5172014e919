/*
 * Sends authentication requests through the inherited ServerConnection. Parameters are collected
 * in one DefaultParams object by setParam, and request passes them with the method path to
 * sendRequest, which decodes the reply as the model's class.
 */
package ru.lanvivan.vvvshop.net.Authentification;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class AuthConnection extends ServerConnection
{
    /**
     * Shared by every request made on this connection, so parameters set once are sent again with
     * each later call.
     */
    DefaultParams params = new DefaultParams();

    /**
     * The model instance supplies only its runtime class; the returned object is the one
     * sendRequest builds.
     */
    public AuthentificationResponse request(String method, AuthentificationResponse model) throws NetworkException, NotModifiedException
    {
        return sendRequest(this.params, method, model.getClass());
    }

    public void setParam(@NotNull String param, @NotNull String value)
    {
        params.set(param, value);
    }
}
