/*
 * A background task that fetches the categories JSON and keeps a copy in categories.json.
 * doInBackground opens a CategoriesConnection for a GET and returns the parsed response, or null
 * after recording an error message. onPostExecute then saves a successful response to the file.
 * When the result is null, it rebuilds a response from the saved file and attaches that error
 * message. Either way the result is handed to the base for delivery to the receiver.
 */
package ru.lanvivan.vvvshop.net.categories;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.lang.ref.WeakReference;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class CategoriesTask extends LoadingTask<CategoriesResponse> implements NetConstants {
    public final CategoriesReceiver receiver;
    public final int messageId;



    private final Context context;
    private final CategoriesConnection connection;

    public CategoriesTask(Context context, CategoriesReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new CategoriesConnection();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(CategoriesResponse response) {

        // A null result means doTask failed. If reading the file yields an empty string, the
        // response stays null and goes on to the base as a failure.
        if (response==null) {
            String old_json_str = FlipcatUtils.readFromFile("categories.json", context);
            if (!old_json_str.equals("")) {
                response = new CategoriesResponse();
                response = response.fromJsonString(old_json_str);
                // Attaches the message doTask stored, so the cached data is delivered together
                // with the error.
                response.setError(getErrorMsg());
            }
        } else {
            // Overwrites the saved copy on every successful load, keeping the fallback as fresh as
            // the last success.
            FlipcatUtils.writeToFile(response.getJsonString(), "categories.json", context);
        }
        super.onPostExecute(response);
    }

    @Override
    protected CategoriesResponse doInBackground(Params... params) {
        CategoriesReader categoriesReader = new CategoriesReader();
        return doTask(categoriesReader, this.connection, new CategoriesResponse());
    }

    protected CategoriesResponse doTask(CategoriesReader reader,
                                        CategoriesConnection connection,
                                        CategoriesResponse result) {

        String URL = "apideliverycity.ru";

        // The constructor always supplies a connection, so this check matters only for callers
        // passing null directly.
        if(connection != null) {
            try {
                connection.open(reader, URL, "GET", false);
                return connection.request("/api/agregate_scopes.json?owner=vvvshop", result);
            } catch (NetworkException e) {
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg(context.getString(R.string.MsgNoServer));
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }
}
