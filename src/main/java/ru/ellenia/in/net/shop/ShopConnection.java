/*
 * Collects parameters for a shop request and sends them through the inherited server connection,
 * parsing the reply into the class of the response object passed in; parameters must be set before
 * request is called.
 */
package ru.ellenia.in.net.shop;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class ShopConnection<T extends ShopResponse> extends ServerConnection implements NetConstants {

	DefaultParams params = new DefaultParams();

	public ShopConnection(CommonActivity activity) {
		// The stamp is added only when the model has both an init response and a non-null stamp
		// field; the value sent is the init response's stamp.
		if (FlipcatModel.getInstance().getInitResponse() != null)
			if (FlipcatModel.getInstance().stamp != null)
				setParam("stamp", FlipcatModel.getInstance().getInitResponse().getStamp());
	}

	public ShopResponse request(final String path, final ShopResponse response) throws NetworkException, NotModifiedException {
		return this.sendRequest(params, path, response.getClass());
	}

	public void setParam(@NotNull String name, @NotNull String val) {
		params.set(name, val);
	}
}
