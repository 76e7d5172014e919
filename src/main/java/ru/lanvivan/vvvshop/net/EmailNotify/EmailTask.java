/*
 * Sends the user's email-notification choice in the background. The constructor sets the shared
 * model's stamp and the allow flag as string parameters. doInBackground POSTs them through a fresh
 * reader and response. onPostExecute supplies a stored fallback response when the request failed,
 * and saves the reply's JSON to a local file when it succeeded.
 */
package ru.lanvivan.vvvshop.net.EmailNotify;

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

public class EmailTask extends LoadingTask<EmailResponse> implements NetConstants {

    private final Context context;
    private final EmailConnection connection;
    public final EmailReceiver receiver;
    public final int messageId;

    public EmailTask(final Context context,  final EmailReceiver receiver,final int messageId, final boolean allow) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new EmailConnection();
        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        // The boolean is sent as a digit string: true gives "1" and false gives "0".
        int alo;
        if (allow)
            alo=1;
        else
            alo=0;
        connection.setParam("allow", ""+alo);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final EmailResponse response) {
        EmailResponse res = response;
        if (res == null) {
            res = EmailResponse.load(context);
            // When the stored response carries no error message, the fixed text "Error" is set.
            // Otherwise the error set by doTask replaces it. The message field gets the doTask
            // error text in both cases.
            if (res.getErrorMessage()==null) {
                res.setError("Error");
            } else {
                res.setError(getErrorMsg());
            }
            res.setMessage(getErrorMsg());
        } else {
            FlipcatUtils.writeToFile(response.getJsonString(), "email_notification.json", context);
        }
        super.onPostExecute(res);
    }

    @Override
    protected EmailResponse doInBackground(final Params... params) {
        return doTask(new EmailReader(), connection, new EmailResponse());
    }

    protected EmailResponse doTask(final EmailReader reader, final EmailConnection connection, final EmailResponse response) {
        EmailResponse result = null;
        // A NetworkException stores the network-error string and any other exception stores the
        // no-server string. Either way null is returned, which selects the fallback in
        // onPostExecute.
        if (connection != null) {
            try {
                connection.open(reader, "api.shop.example", "POST", false);
                result = connection.request("/api/email_notification", response);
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
