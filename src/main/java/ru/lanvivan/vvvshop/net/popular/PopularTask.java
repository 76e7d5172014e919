/*
 * Loads the popular catalogs in the background and keeps the last good reply on disk as
 * popular_page.json. doTask sends a GET to /api/popular.json; on any exception it records an error
 * message and returns null. onPostExecute writes a non-null reply to the cache. For a null result
 * it uses the cached reply when the file is not empty. Either way it then passes the result to the
 * base class.
 */
package ru.lanvivan.vvvshop.net.popular;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

public class PopularTask extends LoadingTask<PopularResponse> implements NetConstants {

    public final PopularReceiver      receiver;
    public final int                   messageId;
    private final PopularConnection    connection;
    private final Context              context;
    private HomeFragment fragment;

    public PopularTask(Context context, PopularReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new PopularConnection();
    }

    /**
     * Overridden without calling super, so the base class's pre-execute step does not run for this
     * task.
     */
    @Override
    protected void onPreExecute() {
    }
    public void setFragment(HomeFragment f) {
        this.fragment = f;
    }

    @Override
    protected void onPostExecute(PopularResponse presponse) {
        if (presponse==null) {
            // Fall back to the last cached response when loading failed
            String jsonString = FlipcatUtils.readFromFile("popular_page.json",context);
            // Empty file content means nothing was cached, and the null result then reaches the
            // base class unchanged.
            if (!jsonString.equals(""))
            {
                PopularResponse tempResponse = new PopularResponse();
                presponse = tempResponse.fromJsonString(jsonString);
                super.onPostExecute(presponse);
            }
            else
            {
                super.onPostExecute(presponse);
            }
        }
        else
        {
            // Each successful reply overwrites the previous cache before it is delivered.
            FlipcatUtils.writeToFile(presponse.getJsonString(), "popular_page.json", context);
            super.onPostExecute(presponse);
        }
    }
    @Override
    protected PopularResponse doInBackground(Params... params) {
        return this.doTask(new PopularReader(), this.connection, new PopularResponse());
    }

    protected PopularResponse doTask(PopularReader reader, PopularConnection connection, PopularResponse presponse) {
        if (connection != null) {
            try {
                connection.open(reader, "api.shop.example","GET",false);
                // The response passed in is used only for its class, which selects the type that
                // sendRequest returns.
                presponse = connection.request("/api/popular.json",presponse);
                return presponse;

            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }
}
