package ru.lanvivan.vvvshop.net.PushNotify;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the request parameters; each parameter set here stays in place and is sent with every
 * later request made through this connection.
 */
public class PushConnect<T extends PushResponse> extends ServerConnection
{
    DefaultParams params;

    /**
     * <p>Instantiates a new <code>PushConnect</code>.</p>
     */
    public PushConnect()
    {
        super();
        this.params = new DefaultParams();
    }



    /**
     * <p>Sends the request to the given path and loads the server
     * response into a new object of the same type as <code>model</code>.</p>
     *
     * @param model instance of the <code>PushResponse</code>
     *              whose type is used for the new object
     * @return reference to a new <code>PushResponse</code> object
     */
    public PushResponse request(String method, PushResponse model) throws NetworkException, NotModifiedException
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
