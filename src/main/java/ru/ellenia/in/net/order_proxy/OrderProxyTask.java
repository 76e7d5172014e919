/*
 * Sends an order to the order service. fillJsonItems or setOrderData must run first: fillJsonItems
 * turns the basket, the chosen order fields and the card-payment state into a JSON string and
 * records the basket on the activity. doInBackground then POSTs that string to /api/proxy_order
 * with a new Apache HttpClient, requires status 200 and parses the body with OrderProxyReader. Any
 * failure sets an error message, re-enables the submit button and yields null.
 */
package ru.ellenia.in.net.order_proxy;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.auth.Params;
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

import ru.ellenia.in.net.order.OrderData;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class OrderProxyTask extends LoadingTask<OrderProxyResponse> implements NetConstants {

    /**
     * The request body; it stays null until fillJsonItems or setOrderData sets it.
     */
    private String orderDataStr;
    
	private final OrderProxyConnection connection;

	private Context context;
	
	private BasketActivity activity;

	public OrderProxyTask(BasketActivity reference, OrderProxyReceiver receiver, int qid) {
		super(new WeakReference<Context>(reference), receiver, qid);
		activity = reference;
		context = reference;
		connection = new OrderProxyConnection();
	}
	
	/**
	 * Leaves activity null, so enableButton does nothing for tasks built this way.
	 */
	public OrderProxyTask(Context reference, OrderProxyReceiver receiver, int qid) {
		super(new WeakReference<Context>(reference), receiver, qid);
		context = reference;
		connection = new OrderProxyConnection();
	}

	@Override
	protected void onPostExecute(OrderProxyResponse result) {
		super.onPostExecute(result);		
	}

	@Override
	protected OrderProxyResponse doInBackground(Params... params) 
	{			
		return doTask(new OrderProxyReader(), connection, new OrderProxyResponse());
	}
	
	protected OrderProxyResponse doTask(OrderProxyReader reader, OrderProxyConnection connection,
			OrderProxyResponse p) {
		
		InputStream in = null;

		if (connection != null) {
			try {
				// The connection is opened before getURI and url are used to build and log the
				// request address.
				connection.open(reader, "api.order-service.example", "POST", false);
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(connection.getURI("/api/proxy_order"));
				// Only the JSON string is sent as the body, encoded with the charset name "UTF8".
				StringEntity se=new StringEntity(orderDataStr, "UTF8");
				httpPost.setEntity(se);
				 
				AppLog.d("NET", connection.url(httpPost.getURI().getPath(), connection.getParams()));
				
				HttpResponse httpResponse = httpClient.execute(httpPost);

				int responseCode = httpResponse.getStatusLine().getStatusCode();
				// Any status other than 200, even another 2xx, becomes an IOException that the
				// generic catch below reports with this text.
				if (responseCode != 200) {
					throw new IOException("Incorrect status code " + responseCode + " for url " + httpPost.getURI());
				}

				in = httpResponse.getEntity().getContent();
				
				return reader.read(in, OrderProxyResponse.class);
				
			} catch (NetworkException ne) {
				setErrorMsg(context.getResources().getString(R.string.network_error));
				enableButton();
				AppLog.e("flipcat",ne.getMessage());
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
				AppLog.e("flipcat",e.getMessage());
                enableButton();
            }
		}

		// Reached when connection is null or when an exception was caught.
		return null;
	}
	
	/**
	 * Each item takes its count and unit id from a good; the good's id string is parsed as an
	 * integer and throws on non-numeric input.
	 */
	public void fillJsonItems(String appId, Map<Integer, Object> selectedFields, BasketData bdata,String security_stamp, String shopId) {
        Gson gson = new Gson();
        OrderData orderData = new OrderData(shopId,security_stamp);
        
        OrderData.Item[] _items = new OrderData.Item[bdata.getGoodItems().size()];		
		for(int i = 0 ; i < bdata.getGoodItems().size(); i++){			
			_items[i] = orderData.new Item();
			_items[i].setCount(bdata.getGoodItems().get(i).getCount());
			_items[i].setUnit_id(Integer.parseInt(bdata.getGoodItems().get(i).getGoodId()));
		}
		
		orderData.setItems(_items);
				
		// Fields are written in the map's key iteration order, with cnt running from 0 to size-1.
		OrderData.OrderField[] fields = new OrderData.OrderField[selectedFields.size()];
		
		int cnt = 0;
		for (Integer id : selectedFields.keySet()) {
			OrderData.OrderField field = orderData.new OrderField();
			field.setId(id); 
			// A chosen template option sends its name; any other value, such as typed text, goes
			// to setValue as it is.
			if(selectedFields.get(id) instanceof ShopResponse.ShopInfo.OrderTemplateParam){
				ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) selectedFields.get(id);
				field.setValue(param.getName());
			} else{
				field.setValue(selectedFields.get(id));	
			}					
			fields[cnt++] = field;
		}

        // For card payment, an existing transaction id is sent as payid; without one, check is set
        // to 1.
        if(isCardPayment(selectedFields))
        {
            if (activity.getTransactionId() != null)
            {
                orderData.setPayid(activity.getTransactionId());
            }
            else
            {
                orderData.setCheck(1);
            }
        }

		orderData.setFields(fields);
        // Stored so the receiver can save this basket on success; the receiver's onFailure clears
        // it again.
        activity.setCurrentBasketData(bdata);
		orderDataStr = gson.toJson(orderData);
		AppLog.d("flipcat","orderDataStr="+orderDataStr);
	}

    /**
     * Returns true at the first value that is an OrderTemplateParam of type "cc_purchase"; an
     * empty map, or one with no such value, gives false.
     */
    public static boolean isCardPayment(Map<Integer, Object> selectedFields)
    {
        boolean isCard = false;
        for (Integer id : selectedFields.keySet())
        {
            if(selectedFields.get(id) instanceof ShopResponse.ShopInfo.OrderTemplateParam)
            {
                if ("cc_purchase".equals(((ShopResponse.ShopInfo.OrderTemplateParam)selectedFields.get(id)).getType()))
                {
                    isCard = true;
                    break;
                }
            }
        }
        return  isCard;
    }
	public void setOrderData(String data){
		orderDataStr = data;
	}

	public String getOrderData(){
		return orderDataStr;
	}

    /**
     * Re-enables the submit button only when the activity is known and the last fragment in the
     * list is an InfoFragment.
     */
    private void enableButton() {

        if(activity != null) {

            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment currentFragment = fm.getFragments().get(fm.getFragments().size() - 1);

            if (currentFragment != null) {

                if (currentFragment instanceof InfoFragment) {

                    InfoFragment _fragment = (InfoFragment) currentFragment;
                    _fragment.enabledButton(true);

                }

            }

        }

    }
}
