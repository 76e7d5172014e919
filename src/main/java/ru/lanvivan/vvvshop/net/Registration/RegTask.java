/*
 * Registers a mobile user with a background POST carrying the device stamp, the email, a fixed
 * owner value and the password. doInBackground hands a RegReader and the prepared connection to
 * doTask, which returns the parsed reply or null after storing an error message. onPostExecute
 * saves a received reply to a file; on null it loads a cached RegResponse and puts the stored
 * message into both its error and message fields before the base class delivers it to the
 * receiver.
 */
package ru.lanvivan.vvvshop.net.Registration;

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

public class RegTask extends LoadingTask<RegResponse> implements NetConstants
{
    public final RegReceiver receiver;
    public final int messageId;
    private final Context context;
    private final RegConnection connection;

    public RegTask(Context context, RegReceiver receiver, int messageId, String email, String password)
        {
        // The context is wrapped weakly for the base task, while a strong copy is kept below for
        // resources and file access.
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        FlipcatModel fm= FlipcatModel.getInstance();
        connection = new RegConnection();
        connection.setParam("stamp", fm.stamp);
        connection.setParam("email", email);
        // Unlike the other parameters, owner is a constant, not a constructor argument.
        connection.setParam("owner", "vvvshop");
        connection.setParam("password", password);
    }

    @Override
    protected void onPreExecute()
    {

        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(RegResponse response)
    {
        if (response == null)
        {
            // no server response: fall back to the cached one
            response = RegResponse.load(context);
            // The error text comes from setErrorMsg in doTask, so it is only set when one of its
            // catch blocks ran.
            response.setError(getErrorMsg());
            response.setMessage(getErrorMsg());
        }
        else
        {
            // The file is written only for replies that came back from the server.
            FlipcatUtils.writeToFile(response.getJsonString(), "reg.json", context);
        }
        super.onPostExecute(response);
    }

    @Override
    protected RegResponse doInBackground(Params... args)
    {
        return doTask(new RegReader(), connection, new RegResponse());
    }

    protected RegResponse doTask(RegReader reader, RegConnection c, RegResponse pushResponse)
    {
        if (c != null)
            try { c.open(reader, "api.shop.example", "POST", false); return c.request("/api/registerMobileUser", pushResponse); }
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
