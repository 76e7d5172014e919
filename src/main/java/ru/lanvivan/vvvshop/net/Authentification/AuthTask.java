/*
 * Runs the log-in as a LoadingTask. The constructor fills the connection's parameters: the
 * installation stamp, the email, a fixed owner and the password. doInBackground opens a POST
 * connection that decodes with AuthReader and calls /api/authMobileUser. A caught exception
 * records a message with setErrorMsg and returns null. onPostExecute turns that null into a
 * response carrying an error, so the receiver always gets an object.
 */
package ru.lanvivan.vvvshop.net.Authentification;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Logs the registered user in (POST /api/authMobileUser with stamp, email, password, owner).
 */
public class AuthTask extends LoadingTask<AuthentificationResponse> implements NetConstants
{
    private final Context context;
    private final AuthConnection connection;

    public AuthTask(Context context, AuthentificationReceiver receiver, int messageId, String email, String password)
    {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.context = context;
        connection = new AuthConnection();
        // The stamp is read when the task is constructed, not when it runs.
        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        connection.setParam("email", email);
        connection.setParam("owner", "vvvshop");
        connection.setParam("password", password);
    }

    @Override
    protected void onPostExecute(AuthentificationResponse response)
    {
        // Null means one of the catch blocks in doInBackground ran.
        if (response == null)
        {
            // no server response: report the failure
            response = new AuthentificationResponse();
            // Uses the message recorded in doInBackground (network_error or MsgNoServer).
            // AuthProblem is used only when no message was recorded. The non-null error makes
            // isSuccess() false.
            response.setError(getErrorMsg() != null ? getErrorMsg() : context.getString(R.string.AuthProblem));
        }
        super.onPostExecute(response);
    }

    @Override
    protected AuthentificationResponse doInBackground(Params... args)
    {
        if (connection != null)
            try { connection.open(new AuthReader(), "api.shop.example", "POST", false); return connection.request("/api/authMobileUser", new AuthentificationResponse()); }
            catch (NetworkException e)
            {
                // Network failures get their own text; any other exception falls through to the
                // general handler below.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            }
            catch (Exception e)
            {
                setErrorMsg(context.getString(R.string.MsgNoServer));
                AppLog.e("flipcat", e.getMessage());
            }
        // Reached only after an exception; onPostExecute turns this null into an error response.
        return null;
    }
}
