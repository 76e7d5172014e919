/*
 * Runs the order payment update as a LoadingTask. fillJsonItems must be called first to build the
 * JSON body. doInBackground then takes the endpoint URI from the connection, posts the body with
 * an Apache HTTP client, and parses a 200 reply into an OrderUpdateResponse. On any failure the
 * task sets its error message, calls the receiver's onFailure and returns null.
 */
package ru.lanvivan.vvvshop.net.order_update;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class OrderUpdateTask extends LoadingTask<OrderUpdateResponse> implements NetConstants {

    public final OrderUpdateReceiver   receiver;
    public final int                    messageId;
    private final OrderUpdateConnection connection;
    private final Context               context;
    /**
     * The JSON body built by fillJsonItems; it stays null until that method is called.
     */
    private String               orderDataStr;
    public OrderUpdateTask(Context context, OrderUpdateReceiver receiver, int messageId) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new OrderUpdateConnection();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(OrderUpdateResponse presponse) {
        super.onPostExecute(presponse);
    }
    @Override
    protected OrderUpdateResponse doInBackground(Params... params) {
        // The new response passed in here is replaced by the parsed result and is never read.
        return this.doTask(new OrderUpdateReader(), this.connection, new OrderUpdateResponse(this.context));
    }

    protected OrderUpdateResponse doTask(OrderUpdateReader reader, OrderUpdateConnection connection, OrderUpdateResponse presponse) {
        if (connection != null) {
            try {
                // The connection is opened with the host and POST, but only getURI is used from
                // it; the request itself goes out through the HttpPost below.
                connection.open(reader, "api.shop.example","POST",false);
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(connection.getURI("/api/update_order_pay"));

                StringEntity se = new StringEntity(orderDataStr, "UTF8");

                httppost.setEntity(se);
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                InputStream in;
                // Any status other than 200 becomes an IOException, which the generic catch below
                // handles, so the body of an error reply is never parsed.
                if (statusCode == HttpStatus.SC_OK) {
                    in = response.getEntity().getContent();
                }
                else {
                    throw new IOException("Incorrect status code " + statusCode + " for url " + httppost.getURI());
                }

                presponse = reader.read(in, OrderUpdateResponse.class);
                // The parsed object is a new instance, so the task's context is attached to it
                // here before it is returned.
                presponse.setContext(this.context);
                return presponse;

            } catch (NetworkException e) {
                // A network failure shows a general localized message instead of the exception
                // text. Other exceptions, including the IOException for a bad status, show their
                // own message.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
                // The receiver is told about the failure here, during the background step, and
                // onPostExecute still receives a null result.
                receiver.onFailure(e.getMessage());
            } catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
                receiver.onFailure(e.getMessage());
            }
        }

        return null;
    }

    public void fillJsonItems(String sid, String orderid, String ccpay){
        Gson gson = new Gson();
        // The stamp is read from the shared FlipcatModel when this method runs, not when the
        // request is sent.
        OrderUpdateData postData = new OrderUpdateData(sid,orderid,ccpay, FlipcatModel.getInstance().stamp);
        this.orderDataStr =  gson.toJson(postData);
        AppLog.d("flipcat", "orderDataStr="+this.orderDataStr);
    }

}
