/*
 * Background task that submits an order. fillJsonItems must be called before the task runs: it
 * builds an OrderData from the session id, the shared stamp, the history items and the fields, and
 * stores its JSON. doInBackground then POSTs that JSON to /api/cart_template_order with the Apache
 * HttpClient. It builds the URL from the opened connection and parses a 200 reply into an
 * OrderResponse with OrderReader. Any error becomes the task's error message, and the result is
 * null.
 */
package ru.lanvivan.vvvshop.net.order;

import android.content.Context;

import com.google.gson.Gson;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class OrderTask extends LoadingTask<OrderResponse> implements NetConstants{

	private final OrderConnection connection;
	public final OrderReceiver receiver;
    public final int messageId;
    private final Context context; 
    /**
     * Set only by fillJsonItems; doTask sends it as the request body, so fillJsonItems has to run
     * before the task executes.
     */
    private String orderDataStr;
    
    public OrderTask(Context context, OrderReceiver receiver, int messageId) {
        super(new WeakReference<Context>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        connection = new OrderConnection();
    }
    
    @Override
	protected void onPreExecute() {
    	super.onPreExecute();
	}
    
    @Override
    protected void onPostExecute(OrderResponse result) { 
        super.onPostExecute(result);
    }
    
    @Override
    protected OrderResponse doInBackground(Params... arg0) {
        return doTask(new OrderReader(), connection, new OrderResponse(context));
    }
    
    protected OrderResponse doTask(OrderReader reader, OrderConnection connection, OrderResponse response) {
        OrderResponse ret = null;
        if (connection != null) {
            try {
                // The connection is opened so that getURI can build the full URL. The request
                // itself is sent through a separate DefaultHttpClient, not through sendRequest.
                connection.open(reader, "api.shop.example", "POST", false);
                
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(connection.getURI("/api/cart_template_order"));
                // The JSON body is encoded using the charset name "UTF8".
                StringEntity entity = new StringEntity(orderDataStr, "UTF8");
                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                
                final int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any status other than 200, including other 2xx codes, becomes an IOException. It
                // is caught below, so the result is null and the error message includes the code
                // and the URL.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new IOException("Incorrect status code "+ statusCode +" for url "+ httpPost.getURI());
                }
                InputStream inputStream = httpResponse.getEntity().getContent();
                ret = reader.read(inputStream, OrderResponse.class);
                // The reader builds the response without a Context, so the Context is attached
                // here afterwards.
                ret.setContext(context);
            } 
            catch (NetworkException e) {
                // Network failures get the localized text; every other exception passes its own
                // message, which may be null.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } 
            catch (Exception e) {
                setErrorMsg(e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return ret;
    }
    
    /**
     * Maps history items to order items, taking quantity as count and id as unit_id; the id is
     * narrowed with intValue. History fields become order fields, with the id cast to int and the
     * description used as the value. The list order is kept. For example, an item with id 12 and
     * quantity 3 becomes {"count":3,"unit_id":12}.
     */
    public void fillJsonItems(String sid, OrderHistoryResponse.OrderHistoryItem.Item[] items,
            ArrayList<HistoryResponse.Order.Field> orderFields) {
        
    	Gson gson = new Gson();
    	// The stamp is read from the shared model as it is and is not initialised here, unlike in
    	// NotifyTask. If it is null, Gson leaves it out of the JSON.
    	OrderData orderData = new OrderData(sid, FlipcatModel.getInstance().stamp);
    	
    	OrderData.Item[] itemObjects = new OrderData.Item[items.length];
    	
    	for(int i=0; i< items.length; i++) {
    		itemObjects[i] = orderData.new Item();
    		itemObjects[i].setCount(items[i].getQuantity());
    		itemObjects[i].setUnit_id(items[i].getId().intValue());
    	}
    	
    	ru.ellenia.in.net.order.OrderData.OrderField[] orderFieldsObjects =
    			new ru.ellenia.in.net.order.OrderData.OrderField[orderFields.size()];
    	int i = 0;
    	for(HistoryResponse.Order.Field f : orderFields) {
    		// OrderField is an inner class, so an enclosing OrderData with an empty sid and stamp
    		// is created for each field just to construct it.
    		ru.ellenia.in.net.order.OrderData signature = new ru.ellenia.in.net.order.OrderData("", "");
    		ru.ellenia.in.net.order.OrderData.OrderField orderField = signature.new OrderField();
    		orderField.setId((int)f.getId());
    		orderField.setValue(f.getDescription());
    		orderFieldsObjects[i] = orderField;
    		i++;
    	}
    	
    	orderData.setFields(orderFieldsObjects);
    	orderData.setItems(itemObjects);
    	// Gson serialises the whole orderData, which gives the same result as calling its
    	// getJsonString.
    	this.orderDataStr = gson.toJson(orderData);
    	
    	AppLog.d("flipcat", "orderDataStr=" + orderDataStr);
    }
}
