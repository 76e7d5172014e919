/*
 * Sends a piece of text to the store endpoint off the UI thread. The constructor places the text
 * under the text parameter. doInBackground passes a new StoreReader, that connection and an empty
 * StoreResponse to doTask. The decoded response, or null after an error message is recorded, goes
 * to the base task's onPostExecute.
 */
package ru.lanvivan.vvvshop.net.store;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class StoreTask extends LoadingTask<StoreResponse> implements NetConstants
{
    public final StoreReceiver receiver;
    public final int messageId;
    private final Context context;
    private final StoreConnection connection;

    public StoreTask (final Context context, final StoreReceiver receiver, final int messageId, String text)
    {
        super (new WeakReference (context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;

        this.connection = new StoreConnection();
        this.connection.setParam("text", text);
    }


    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected void onPostExecute (StoreResponse response)
    {
        super.onPostExecute (response);
    }

    protected StoreResponse doInBackground (Params... params)
    {
        return this.doTask (new StoreReader(), this.connection, new StoreResponse ());
    }

    protected StoreResponse doTask(StoreReader reader, StoreConnection connection, StoreResponse response) {

        if (connection != null)
            try {
                connection.open(reader, "api.shop.example", "GET", false);
                // Unlike the search and settings paths, this one has no .json suffix, but
                // StoreReader still decodes the reply as JSON.
                return connection.request("/api/store_text", response);

            } catch (NetworkException e) {
                // A network failure records a localized text. Other exceptions record their own
                // message, which may be null.
                setErrorMsg(this.context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());

            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }

        return null;
    }
}
