/*
 * Sends the settings request: setParam collects parameters in one shared DefaultParams, and
 * request sends them to a path and decodes the reply into the runtime class of the given response.
 */
package ru.lanvivan.vvvshop.net.settings;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

public class SettingsConnection<T extends SettingsResponse> extends ServerConnection
{
    DefaultParams params = new DefaultParams();

    public SettingsResponse request(String path, SettingsResponse response) throws NetworkException, NotModifiedException
    {
        // Only the sample response's class is read here, never its contents.
        return (SettingsResponse) this.sendRequest (this.params, path, response.getClass ());
    }

    public void setParam(@NotNull String name, @NotNull String value)
    {
        this.params.set (name, value);
    }
}
