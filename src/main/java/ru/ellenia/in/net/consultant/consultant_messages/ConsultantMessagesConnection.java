/*
 * Builds the GET request for the consultant message list. A DefaultParams set collects the query
 * values, and request sends them through ServerConnection.sendRequest as the class of the object
 * passed in. The inherited open must be called before request, as ConsultantMessagesTask does.
 */
package ru.ellenia.in.net.consultant.consultant_messages;

import com.evtato.android.commons.auth.DefaultParams;
import com.evtato.android.commons.net.NetworkException;
import com.evtato.android.commons.net.NotModifiedException;
import com.evtato.android.commons.net.ServerConnection;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class ConsultantMessagesConnection<T extends ConsultantMessagesResponse> extends ServerConnection implements NetConstants {
    DefaultParams params = new DefaultParams();

    public ConsultantMessagesConnection(CommonActivity commonActivity) {
        // The stamp parameter is added only when the model holds both an init response and a
        // stamp. If either is null, the request goes out without a stamp.
        if (FlipcatModel.getInstance().getInitResponse() != null && FlipcatModel.getInstance().stamp != null) {
            setParam("stamp", FlipcatModel.getInstance().getInitResponse().getStamp());
        }
    }

    public ConsultantMessagesResponse request(String url, ConsultantMessagesResponse resp) throws NetworkException, NotModifiedException {
        return sendRequest(params, url, resp.getClass());
    }

    public void setParam(@NotNull String key, @NotNull String value) {
        params.set(key, value);
    }
}
