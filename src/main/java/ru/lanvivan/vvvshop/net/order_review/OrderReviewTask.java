/*
 * Submits an order review: fillJson serializes the order id, comment, rating and current session
 * stamp into a JSON string, and doInBackground later posts that string to the review path. The
 * connection is opened only to resolve the full URI; the request itself goes through a separate
 * HTTP client, and the body of a 200 reply is parsed by the review reader. fillJson must therefore
 * run before the task executes.
 */
package ru.lanvivan.vvvshop.net.order_review;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class OrderReviewTask extends LoadingTask<OrderReviewResponse> implements NetConstants {

    public final OrderReviewReceiver receiver;
    public final int messageId;
    private final OrderReviewConnection connection;
    private final Context context;
    /**
     * Set only by fillJson, so it stays null until that call.
     */
    private String orderDataStr;

    public OrderReviewTask(Context context, OrderReviewReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new OrderReviewConnection();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(OrderReviewResponse orderReviewResponse) {
        super.onPostExecute(orderReviewResponse);
    }

    @Override
    protected OrderReviewResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
        OrderReviewReader reader = new OrderReviewReader();
        OrderReviewResponse response = new OrderReviewResponse();
        return doTask(reader, connection, response);
    }

    protected OrderReviewResponse doTask(OrderReviewReader reader, OrderReviewConnection connection, OrderReviewResponse response) {
        if (connection != null) {
            try {
                connection.open(reader, "shopservice.example", "POST", false);
                HttpPost request = new HttpPost(connection.getURI("/api/review"));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // If fillJson was never called, the null body makes this constructor throw
                // IllegalArgumentException, which the generic catch turns into the error message.
                StringEntity s = new StringEntity(orderDataStr, "UTF8");
                request.setEntity(s);
                HttpResponse res = httpClient.execute(request);
                int statusCode = res.getStatusLine().getStatusCode();
                // Any status other than 200, including other 2xx codes such as 201 or 204, counts
                // as failure by throwing an IOException, whose text becomes the error message in
                // the generic catch.
                if (statusCode != 200) {
                    final String errorMsg = "Incorrect status code " + statusCode + " for url " + request.getURI();
                    throw new IOException(errorMsg);
                }
                InputStream input = res.getEntity().getContent();
                return reader.read(input, OrderReviewResponse.class);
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

    public void fillJson(String sys_order_id, String review_comment, String review_rating) {
        Gson gson = new Gson();
        // The stamp is taken when this method is called, not when the task runs.
        OrderReviewData orderData = new OrderReviewData(sys_order_id, review_comment, FlipcatModel.getInstance().stamp, review_rating);
        orderDataStr = gson.toJson(orderData);
        // The JSON carries the session stamp, so only the order id is logged
        AppLog.d("flipcat", "orderDataStr filled for sys_order_id=" + sys_order_id);
    }

}
