/*
 * Sends an order to the server in the background as a JSON POST. The caller first builds the JSON
 * with fillJsonItems, or supplies it with setOrderData, then executes the task. doInBackground
 * opens the connection, posts the JSON to the order path with Apache HttpClient and parses a 200
 * response with OrderReader. Any error sets the task's message, re-enables the info fragment's
 * button and returns null.
 */
package ru.ellenia.in.net.order;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class OrderTask extends LoadingTask<OrderResponse> implements NetConstants {

    private BasketActivity activity;
    private final OrderConnection connection;
    private String orderDataStr;
    private Context context;

    public OrderTask(BasketActivity context, OrderReceiver receiver, int messageId) {
	super(new WeakReference<>(context), receiver, messageId);
	this.activity = context;
	this.context = context;
	connection = new OrderConnection<>();
    }
    
    /**
     * With this constructor activity stays null. fillJsonItems then cannot be used, so the body
     * must come from setOrderData, and errors do not touch the button.
     */
    public OrderTask(Context context, OrderReceiver receiver, int messageId) {
	super(new WeakReference<>(context), receiver, messageId);
	this.context = context;
	connection = new OrderConnection<>();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(OrderResponse result) {
	super.onPostExecute(result);

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected OrderResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
     return doTask(new OrderReader(), connection, new OrderResponse()); 
    }

    protected OrderResponse doTask(OrderReader reader, OrderConnection connection, OrderResponse result) {
	if (connection != null) {
	    try {
		// The connection is only used here to build the URI and a log line. The request itself
		// goes through the separate HttpClient below.
		connection.open(reader, "api.shop.example", "POST", false);
		final DefaultHttpClient httpclient = new DefaultHttpClient();
		
		final HttpPost httpPost = new HttpPost(connection.getURI("/api/cart_template_order"));
		// orderDataStr must be set before execute. It is sent as UTF-8 text.
		StringEntity params = new StringEntity(orderDataStr, "UTF8");
		httpPost.setEntity(params);

		AppLog.d("NET", connection.url(httpPost.getURI().getPath(), connection.getParams()));

		final HttpResponse resp = httpclient.execute(httpPost);
		final int statusCode = resp.getStatusLine().getStatusCode();
		// Any status other than 200, including 201, becomes an IOException. The generic catch
		// turns its text into the error message.
		if (statusCode != 200) {
		    throw new IOException("Incorrect status code " + statusCode + " for url " + httpPost.getURI());
		}
		final InputStream entityStream = resp.getEntity().getContent();

		return reader.read(entityStream, OrderResponse.class);
	    } catch (NetworkException e) {
		setErrorMsg(context.getResources().getString(R.string.network_error));
		enableButton();
		AppLog.e("flipcat", e.getMessage());
	    } catch (Exception e) {
		setErrorMsg(e.getMessage());
		enableButton();
		AppLog.e("flipcat", e.getMessage());
	    }
	}
	// Returned after any caught failure or a null connection.
	return null;
    }

    public void fillJsonItems(String id_shop, Map<Integer, Object> orderListFields, BasketData basketData, String stamp, String sid) {
	Gson g = new Gson();
	OrderData data = new OrderData(sid, stamp);
	// One Item per basket good, in basket order. A non-numeric good id makes parseInt throw before
	// any JSON is built.
	OrderData.Item items[] = new OrderData.Item[basketData.getGoodItems().size()];
	for (int j = 0; j < basketData.getGoodItems().size(); j++) {
	    items[j] = data.new Item();
	    items[j].setCount(basketData.getGoodItems().get(j).getCount());
	    items[j].setUnit_id(Integer.parseInt(basketData.getGoodItems().get(j).getGoodId()));
	}
	data.setItems(items);
	int i = 0;
	OrderData.OrderField orderFields[] = new OrderData.OrderField[orderListFields.size()];
	// Fields follow the map's iteration order. A template-parameter value is replaced by its name,
	// and any other value is sent as is.
	for (Integer id : orderListFields.keySet()) {
	    OrderData.OrderField field = data.new OrderField();
	    field.setId(id);
	    if (orderListFields.get(id) instanceof ShopResponse.ShopInfo.OrderTemplateParam) {
		ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) orderListFields.get(id);
		field.setValue(param.getName());
	    } else {
		field.setValue(orderListFields.get(id));
	    }
	    orderFields[i++] = field;
	}
	// For card payment, a transaction id other than "-1" is sent as payid. With no id, the check
	// flag is set to 1 instead, and "-1" sends neither.
	if(isCardPayment(orderListFields)){
	    //переносим данные о транзакции в сведении о заказе
	    if(activity.getTransactionId()!=null){
		if(!"-1".equals(activity.getTransactionId())){
		    data.setPayid(activity.getTransactionId());
		}
	    }else{
		data.setCheck(1);
	    }
	}
	data.setFields(orderFields);
	// Stored on the activity so OrderReceiver can save this basket to history after success.
	activity.setCurrentBasketData(basketData);
	orderDataStr = g.toJson(data);
	AppLog.d("flipcat", "orderDataStr="+orderDataStr);
    }
    
    public void setOrderData(String orderData){
	orderDataStr=orderData;
    }
    
    /**
     * True as soon as any template-parameter value has type "cc_purchase". An empty map, or one
     * with no such value, gives false.
     */
    public static boolean isCardPayment(Map<Integer, Object> orderListFields){
	boolean result=false;
	for (Integer id : orderListFields.keySet()) {
	    if (orderListFields.get(id) instanceof ShopResponse.ShopInfo.OrderTemplateParam) {
		ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) orderListFields.get(id);
		if("cc_purchase".equals(param.getType())) {
		    result = true;
		    break;
		}
	    }
	}
	return result;
    }
    
    public String getOrderData(){
	return orderDataStr;
    }
        
    private void enableButton() {
	if (activity != null) {
	    FragmentManager fragmentManager = activity.getSupportFragmentManager();
	    Fragment f = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
	    if (f != null && f instanceof InfoFragment) {
		InfoFragment ioReqFragment = (InfoFragment) f;
		ioReqFragment.enabledButton(true);
	    }
	}
    }

}
