/*
 * Background task that posts an order string to the cart_order_draft endpoint and hands the parsed
 * AlbaCardResponse to an AlbaCardReceiver. The constructor sets sys_order_id on a fresh
 * connection, and setOrderStr must supply the body before the task runs. doInBackground does the
 * HTTP work. onPostExecute then caches a non-null reply in alba.json. On failure it rebuilds a
 * response from that cache, marks it with the error message and passes it to the base class.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class AlbaCardTask extends LoadingTask<AlbaCardResponse> implements NetConstants {

    private final AlbaCardConnection connection;
    private final Context context;
    public final int messageId;
    public final AlbaCardReceiver receiver;
    String message = null;

    private String orderDataStr;
    private BasketActivity activity;

    /**
     * The context is held weakly by the base task and strongly in this field; id goes to the base
     * task and is also kept as messageId.
     */
    public AlbaCardTask(Context context, AlbaCardReceiver resultReceiver, int id, long order_id) {
        super(new WeakReference(context), resultReceiver, id);
        receiver = resultReceiver;
        messageId = id;
        this.context = context;
        connection = new AlbaCardConnection();
        String Order_id = String.valueOf(order_id);
        // The order id is passed as its decimal text, e.g. 42 becomes "42".
        connection.setParam("sys_order_id", Order_id);
    }

    /**
     * Must be called before execution, because doTask sends this string as the POST body.
     */
    public void setOrderStr(String str){
        orderDataStr = str;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AlbaCardResponse response) {

        // A null result means doTask failed. The last cached reply is loaded and gets the stored
        // error message as both error and message, so the receiver sees a failure whenever that
        // message is non-null.
        if(response == null){
            response = AlbaCardResponse.load(context);
            response.setError(getErrorMsg());
            response.setMessage(getErrorMsg());
        }else{
            // Only non-null replies overwrite the cache, so a later failure falls back to the most
            // recent one received.
            FlipcatUtils.writeToFile(response.getJsonString(), "alba.json", context);
        }

        super.onPostExecute(response);
    }

    @Override
    protected AlbaCardResponse doInBackground(Params... params) {
        return doTask(new AlbaCardReader(), connection, new AlbaCardResponse());
    }

    protected AlbaCardResponse doTask(AlbaCardReader albaCardReader, AlbaCardConnection connection, AlbaCardResponse response) {
        InputStream content = null;
        if(connection != null) {
            try {
                // The connection is opened first; getURI below is then called on it to build the
                // endpoint address.
                connection.open(albaCardReader, "api.shop-backend.example", "POST", false);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(connection.getURI("/api/cart_order_draft"));
                // The body is the raw order string encoded as UTF-8.
                StringEntity se = new StringEntity(orderDataStr, "UTF8");
                httpPost.setEntity(se);
                HttpResponse resp = httpClient.execute(httpPost);
                int statusCode = resp.getStatusLine().getStatusCode();
                // Only status 200 is parsed. Any other code, e.g. 500, becomes an IOException
                // naming the code and URL, and the generic catch stores that text as the error
                // message.
                if (statusCode == 200) {
                    content = resp.getEntity().getContent();
                    return albaCardReader.read(content, AlbaCardResponse.class);
                } else {
                    throw new IOException("Incorrect status code " +
                            statusCode + " for url " +
                            httpPost.getURI()
                    );
                }
            } catch (NetworkException e) {
                // Network failures get the localized network_error text rather than the exception
                // text.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                // Non-200 statuses, parse errors and any other exception store the exception's own
                // message.
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        // Reached after every caught failure and when connection is null; onPostExecute treats
        // null as failure.
        return null;
    }
}
