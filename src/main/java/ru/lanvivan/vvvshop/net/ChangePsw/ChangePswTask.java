/*
 * Runs the password-change request off the main thread. The constructor fills the connection's
 * parameters from the shared model's stamp, the email and both passwords. doInBackground then
 * opens a POST connection and sends them, and onPostExecute turns the outcome into a response for
 * the receiver. A failed request makes doTask return null after saving an error text.
 * onPostExecute then loads a stored response and puts that text on it. A successful response has
 * its JSON written to a local file before being passed on.
 */
package ru.lanvivan.vvvshop.net.ChangePsw;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class ChangePswTask extends LoadingTask<ChangePswResponse> implements NetConstants {

    private final Context context;
    private final ChangePswConnection connection;
    public final ChangePswReceiver receiver;
    public final int messageId;

    public ChangePswTask(final Context context,  final ChangePswReceiver receiver,final int messageId, final String email, final String newpsw, final String psw) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new ChangePswConnection();
        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        connection.setParam("email", email);
        // The constructor takes the new password before the current one: newpsw goes under
        // "password" and psw under "currentPassword".
        connection.setParam("password", newpsw);
        connection.setParam("currentPassword", psw);
        connection.setParam("owner", "vvvshop");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final ChangePswResponse response) {
        ChangePswResponse res = response;
        // Null means doTask caught an exception, so getErrorMsg holds the text it set. That text
        // becomes both the error and the message of the loaded response.
        if (res == null) {
            res = ChangePswResponse.load(context);
            res.setError(getErrorMsg());
            res.setMessage(getErrorMsg());
        } else {
            FlipcatUtils.writeToFile(response.getJsonString() , "change_psw_MobileClient.json", context);
        }
        super.onPostExecute(res);
    }

    @Override
    protected ChangePswResponse doInBackground(final Params... params) {
        return doTask(new ChangePswReader(), connection, new ChangePswResponse());
    }

    protected ChangePswResponse doTask(final ChangePswReader reader, final ChangePswConnection connection, final ChangePswResponse response) {
        ChangePswResponse result = null;
        // A NetworkException maps to the network-error string. Any other exception maps to the
        // no-server string. In both cases result stays null, and onPostExecute relies on that.
        if (connection != null) {
            try {
                connection.open(reader, "api.shop.example", "POST", false);
                result = connection.request("/api/changePassMobileClient", response);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(context.getString(R.string.MsgNoServer));
                AppLog.e("flipcat", e.getMessage());
            }
        }

        return result;
    }
}
