/*
 * Runs a background POST that sends the device stamp and an allow flag to the push-notification
 * endpoint. doInBackground calls doTask, which opens the connection with a PushReader and returns
 * the parsed reply, or null after recording an error message. onPostExecute then either writes the
 * reply's JSON to a file or, on null, loads a cached PushResponse and marks it with the recorded
 * error before handing it to the base class for the receiver.
 */
package ru.lanvivan.vvvshop.net.PushNotify;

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

public class PushTask extends LoadingTask<PushResponse> implements NetConstants
{
    public final PushReceiver receiver;
    public final int messageId;
    private final Context context;
    private final PushConnect connection;

    public PushTask(Context context, PushReceiver receiver, int messageId, boolean allow)
        {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        FlipcatModel fm= FlipcatModel.getInstance();
        connection = new PushConnect();
        connection.setParam("stamp", fm.stamp);
        // The flag travels as text: true becomes "1" and false becomes "0".
        connection.setParam("allow", (allow?1:0) + "");
    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(PushResponse response)
    {
        if (response == null)
        {
            // no server response: fall back to the cached one
            response = PushResponse.load(context);
            // A cached copy without an error gets the fixed text "Error"; one that already has an
            // error gets the message doTask recorded.
            if (response.getErrorMessage() == null)
                response.setError("Error");
            else
                response.setError(getErrorMsg());
            response.setMessage(getErrorMsg());
        }
        else
        {
            // Only replies that arrived are written to the file; a failed request leaves its
            // earlier contents untouched.
            FlipcatUtils.writeToFile(response.getJsonString(), "push_notification.json", context);
        }
        super.onPostExecute(response);
    }

    @Override
    protected PushResponse doInBackground(Params... args)
    {
        return doTask(new PushReader(), connection, new PushResponse());
    }

    protected PushResponse doTask(PushReader reader, PushConnect c, PushResponse pushResponse)
    {
        // open must run before request so the reader, host and HTTP method are set;
        // NetworkException is caught first so network faults get their own message, and every
        // other failure gets the no-server text.
        if (c != null)
            try { c.open(reader, "api.shop.example", "POST", false); return c.request("/api/push_notification", pushResponse); }
            catch (NetworkException e)
            {   setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());        }
            catch (Exception e)
            {   setErrorMsg(context.getString(R.string.MsgNoServer));
                AppLog.e("flipcat", e.getMessage());        }
       return null;
    }
}
