/*
 * Background task for one slice of history: the constructor sets "sid", "limit" and "offset" on a
 * HistoryConnection, which may add the stored stamp, and doInBackground opens a GET connection and
 * requests "/api/history". The response goes to the HistoryReceiver through LoadingTask; failures
 * return null after setErrorMsg and logging.
 */
package ru.ellenia.in.net.history;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class HistoryTask extends LoadingTask<HistoryResponse> implements NetConstants {

    public final HistoryReceiver receiver;
    public final int messageId;
    private final Context context;
    private final HistoryConnection connection;

    /**
     * context must be a CommonActivity, since it is cast for the connection; sid, limit and offset
     * are sent as given strings, with no parsing or range check here, and must be non-null for
     * setParam.
     */
    public HistoryTask(Context context, HistoryReceiver receiver, int messageId, String sid, String limit, String offset)
    {
        super(new WeakReference<Context>(context), receiver, messageId);

        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        connection = new HistoryConnection((CommonActivity) context);

        connection.setParam("sid", sid);
        connection.setParam("limit", limit);
        connection.setParam("offset", offset);
    }

    /**
     * onPreExecute and onPostExecute only delegate to LoadingTask.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(HistoryResponse response) {
        super.onPostExecute(response);
    }

    @Override
    protected HistoryResponse doInBackground(Params... params) {
        HistoryResponse response = null;
        // A fresh HistoryResponse only tells the connection which class to decode into.
        response = doTask( new HistoryReader(), connection, new HistoryResponse() );

        return response;
    }


    protected HistoryResponse doTask(HistoryReader reader, HistoryConnection connection, HistoryResponse response) {
        HistoryResponse ret = null;
        // A null connection argument returns null and sets no error message.
        if( connection != null )
        {
            try {
                connection.open(reader, "api.store.example", "GET", false);
                ret = connection.request("/api/history", response);
            } catch (NetworkException e) {
                // Network errors map to the localized network_error text, other exceptions to
                // their own message, and both are logged.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("shopapp", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("shopapp", e.getMessage());
            }
        }
        return ret;
    }
}
