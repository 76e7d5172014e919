/*
 * Server connection for info page requests that carries a parameter set: the constructor adds the
 * shared model's stamp when one exists, callers add more with setParam, and request sends them all
 * to a path, building the result as the runtime class of the given response.
 */
package ru.ellenia.in.net.info_page;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class InfoPageConnection<T extends InfoPageResponse> extends ServerConnection {

	DefaultParams params = new DefaultParams();

	public InfoPageConnection(CommonActivity activity) {
        // The stamp is read once here, so a later change to the model does not reach this
        // connection.
        String model_stamp = FlipcatModel.getInstance().stamp;
        if (model_stamp != null){
            setParam("stamp", model_stamp);
        }
	}

	/**
	 * Besides network errors, this may throw NotModifiedException from sendRequest.
	 */
	public InfoPageResponse request(String path, InfoPageResponse response) throws NetworkException, NotModifiedException
	{
		  return  (InfoPageResponse) sendRequest(params, path, response.getClass());
	}
	
	 public void setParam(@NotNull String key, @NotNull String val) {
		params.set(key, val);
	 }
	 
}
