/*
 * Fetches the client settings off the UI thread and keeps a local copy of them. The constructor
 * puts the model's stamp into the request. doTask fetches and decodes the reply and sets its push
 * flag from the allow argument. onPostExecute saves a non-null response to settings_push.json. On
 * null it loads the saved copy instead and marks it with an error, and then hands the response to
 * the base task.
 */
package ru.lanvivan.vvvshop.net.settings;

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

public class SettingsTask extends LoadingTask<SettingsResponse> implements NetConstants
{
    public final SettingsReceiver receiver;
    public final int messageId;
    private final Context context;
    private final SettingsConnection connection;
    /**
     * This flag is never sent to the server. It only sets the push flag on a decoded response.
     */
    private final boolean allow;

    public SettingsTask (final Context context, final SettingsReceiver receiver, final int messageId, boolean allow)
    {
        super (new WeakReference (context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.allow = allow;
        this.connection = new SettingsConnection();
        // The stamp is read once, when the task is built, so a later change in the model does not
        // reach this request.
        this.connection.setParam("stamp", FlipcatModel.getInstance().stamp);

    }


    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }
    @Override
    protected void onPostExecute (SettingsResponse response)
    {
        if (response == null) {

            // Request failed: fall back to the cached settings and mark them as an error
            response = SettingsResponse.load (context);

            // A loaded copy with no error, including fresh defaults when nothing was saved, gets
            // the fixed text Error. A copy saved with an error gets the task's current error
            // message instead. Example: there is no file and the network fails, so error becomes
            // Error and message holds the network error text.
            if (response.getErrorMessage() == null) {
                response.setError("Error");
            } else {
                response.setError(getErrorMsg());
            }

            response.setMessage(getErrorMsg());

        } else {
            // Only non-null responses are saved, whatever their error field holds, because null is
            // the only failure this branch checks for.
            FlipcatUtils.writeToFile (response.getJsonString (), "settings_push.json", context);
        }

        // Both branches hand a non-null response to the base task.
        super.onPostExecute (response);
    }

    @Override
    protected SettingsResponse doInBackground (Params... params)
    {
        return this.doTask (new SettingsReader(), this.connection, new SettingsResponse());
    }


    protected SettingsResponse doTask (SettingsReader reader, SettingsConnection connection, SettingsResponse response) {

        if (connection != null)
            try {
                connection.open(reader, "api.shop.example", "GET", false);
                SettingsResponse cr =  connection.request("/api/client_settings.json", response);

                if (cr != null) {
                    // allow becomes "1" or "0" and is then compared with "1", so the push flag
                    // ends up equal to the constructor's allow.
                    String allow = this.allow ? "1" : "0";
                    cr.setPush("1".equals(allow));
                }

                // This half-second pause runs on the background thread and delays the result. An
                // InterruptedException falls into the generic catch below.
                Thread.sleep(500);
                return cr;

            } catch (NetworkException e) {
                setErrorMsg(this.context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());

            } catch (Exception e) {
                // Failures other than network errors record a fixed no-server message rather than
                // the exception's own text.
                setErrorMsg(this.context.getString(R.string.MsgNoServer));
                AppLog.e("flipcat", e.getMessage());
            }

        return null;

    }





}
