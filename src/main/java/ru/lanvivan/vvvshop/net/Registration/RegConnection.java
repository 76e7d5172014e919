package ru.lanvivan.vvvshop.net.Registration;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.lanvivan.vvvshop.net.settings.SettingsResponse;

/**
 * Holds the registration request parameters; each parameter set here stays in place and is sent
 * with every request made through this connection.
 */
public class RegConnection<T extends SettingsResponse> extends ServerConnection
{
    DefaultParams params;

    /**
     * <p>Instantiates a new <code>RegConnection</code>.</p>
     */
    public RegConnection()
    {
        super();
        this.params = new DefaultParams();
    }



    /**
     * <p>Sends the request to the given path and loads the server
     * response into a new object of the same type as <code>model</code>.</p>
     *
     * @param model instance of the <code>RegResponse</code>
     *              whose type is used for the new object
     * @return reference to a new <code>RegResponse</code> object
     */
    public RegResponse request(String method, RegResponse model) throws NetworkException, NotModifiedException
    {
        // Only the runtime class of model is passed on, so the reply arrives as a new object of
        // that class and model itself is left unchanged.
        return sendRequest(this.params, method, model.getClass());
    }

    /**
     * <p>Sets a new value for a specific parameter by name.</p>
     *
     * @param param name of the parameter
     * @param value new parameter value
     */
    public void setParam(@NotNull String param, @NotNull String value)
    {
        params.set(param, value);
    }
}
