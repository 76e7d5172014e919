/*
 * Requests a password reset for an email by running a background GET that also sends the device
 * stamp. doInBackground calls doTask with an RPReader and the prepared connection, getting back
 * the parsed reply or null after an error message is recorded. onPostExecute writes a received
 * reply to a file; on null it loads a cached RPResponse and sets both its error and message to
 * that recorded text, then the base class forwards the result to the receiver.
 */
package ru.lanvivan.vvvshop.net.RestorePsw;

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

public class RPTask extends LoadingTask<RPResponse> implements NetConstants
{
    public final RPReceiver receiver;
    public final int messageId;
    private final Context context;
    private final RPConnection connection;

    public RPTask(Context context, RPReceiver receiver, int messageId, String email)
        {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        FlipcatModel fm= FlipcatModel.getInstance();
        connection = new RPConnection();
        connection.setParam("stamp", fm.stamp);
        // These parameters are the whole request body; both are set before any network call, since
        // doTask only opens and sends.
        connection.setParam("email", email);
    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(RPResponse response)
    {
        if (response == null)
        {
            // no server response: fall back to the cached one
            response = RPResponse.load(context);
            // getErrorMsg returns what doTask stored while handling the failure.
            response.setError(getErrorMsg());
            response.setMessage(getErrorMsg());
        }
        else
        {
            // Only a real server reply overwrites the saved file.
            FlipcatUtils.writeToFile(response.getJsonString(), "rest_psw.json", context);
        }
        super.onPostExecute(response);
    }

    @Override
    protected RPResponse doInBackground(Params... args)
    {
        return doTask(new RPReader(), connection, new RPResponse());
    }

    protected RPResponse doTask(RPReader reader, RPConnection c, RPResponse pushResponse)
    {
        if (c != null)
            try { c.open(reader, "api.shop.example", "GET", false); return c.request("/api/reset_client_password", pushResponse); }
            catch (NetworkException e)
            {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            }
            catch (Exception e)
            {
                setErrorMsg(context.getString(R.string.MsgNoServer));
                AppLog.e("flipcat", e.getMessage());
            }
       return null;
    }
}
