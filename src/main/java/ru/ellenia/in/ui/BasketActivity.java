/*
 * Hosts a shop's checkout flow in one frame, basketFrameLayout, swapping fragments into it
 * (basket, customer info, pickup points, history, past order, 3-D Secure) and pushing each onto
 * the back stack. onCreate takes the shop id, session id, cart fields, highlight colour and shop
 * response from the intent extras, then adds the basket fragment. Touches on action-bar icons
 * switch fragments or act on the visible one. For card payment, the basket and order fields are
 * turned into JSON with Gson and handed to CardActivity. Fragments share state through this
 * activity's getters and setters: basket data, cart fields, transaction id and order response.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evtato.android.commons.log.AppLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.order.OrderData;
import ru.ellenia.in.net.order.OrderResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.ui.fragments.BasketFragment;
import ru.ellenia.in.ui.fragments.CardD3SFragment;
import ru.ellenia.in.ui.fragments.CardPaymentFragment;
import ru.ellenia.in.ui.fragments.HistoryFragment;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.ellenia.in.ui.fragments.OrderFragment;
import ru.ellenia.in.ui.fragments.PointsFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;

public class BasketActivity extends CommonActivity implements View.OnTouchListener {
	
	private BasketFragment basketFragment = null;
	private InfoFragment infoFragment = null;
	private OrderFragment orderFragment = null;
	private PointsFragment pointsFragment = null;
	private CardPaymentFragment cardPaymentFragment = null;
	private CardD3SFragment cardD3SFragment = null;
	private HistoryFragment historyFragment = null;
	private BasketData currentBasketData = null;
	/**
	 * Stays 0 (fully transparent) when the SELECT_COLOR extra is absent, so setUnderlineTextView
	 * then tints with transparent.
	 */
	private int selectColor;
	/**
	 * Cart field values, first from the CART_FIELDS extra and later replaced by a repeated order's
	 * fields. showInfoFragment passes them on.
	 */
	private ArrayList<HistoryResponse.Order.Field> fields = null;
	/**
	 * JSON produced by the latest fillJsonItems call. showCardPaymentFragment reads this field,
	 * not the method's return value.
	 */
	private String orderDataStr = null;
	/**
	 * Cleared at the start of every card payment so a previous payment's id is not carried over.
	 */
	private String transactionId = null;
	private OrderResponse orderResponse = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.basket);
		
		initActionBar(R.layout.shop_title);
		
		readIntent();
		
		shopId = extras.getString("SHOP_ID");
		sid = extras.getString("SID");
		fields = (ArrayList<HistoryResponse.Order.Field>) extras.getSerializable("CART_FIELDS");
		String buttonColor = extras.getString("SELECT_COLOR");
		// Color.parseColor throws IllegalArgumentException on a malformed string. For example,
		// "#FF0000" yields opaque red.
		if (buttonColor != null)
			selectColor = Color.parseColor(buttonColor);
		shopResponse = (ShopResponse) extras.getSerializable("SHOP_RESPONSE");
		
		setActionBarTouchListener();
		
		createBasketData();
		
		addBasketFragment();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}
	
	public void setUnderlineTextView(TextView textView) {

		// MULTIPLY keeps the colour of the white background drawable as the select colour itself,
		// so the drawable takes exactly that colour.
		Drawable drr = DrawableUtils.getFilteredDrawable(
				R.drawable.back_title_white, getSelectColor(),
				PorterDuff.Mode.MULTIPLY, this);

		textView.setBackgroundDrawable(drr);

	}
	
	public int getSelectColor() {
		return selectColor;
	}
	public ArrayList<HistoryResponse.Order.Field> getFields() {
		return fields;
	}
	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
	}

	public void setActionBarTouchListener() {

		// Eight views are registered, but onTouch handles only five ids. Touches on iv_pda,
		// iv_filter and iv_repeat reach no case and do nothing here.
		findViewById(R.id.iv_pda).setOnTouchListener(this);
		findViewById(R.id.iv_basket).setOnTouchListener(this);
		findViewById(R.id.iv_back).setOnTouchListener(this);
		findViewById(R.id.iv_yes).setOnTouchListener(this);
		findViewById(R.id.iv_no).setOnTouchListener(this);
		findViewById(R.id.iv_filter).setOnTouchListener(this);
		findViewById(R.id.tv_history).setOnTouchListener(this);
		findViewById(R.id.iv_repeat).setOnTouchListener(this);

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction();

		// Acts only on the finger lift. Returning false leaves the event unconsumed, so the view's
		// own handling still runs.
		if (action == MotionEvent.ACTION_UP) {

			switch (v.getId()) {
			
				case R.id.iv_basket: {
					showBasketFragment();
					break;
				}				
				case R.id.iv_back: {
					
					goBack();
					break;
					
				}
				case R.id.iv_yes: {
					// Confirm acts only while the info form is on screen. It validates first,
					// sends the order if the fields pass, and otherwise shows the form's error.
					if (infoFragment != null && infoFragment.isVisible()) {
						
						if (infoFragment.isFieldsOK()) {
							infoFragment.startOrderTask();
							hideKeyboard();
						} else {
							infoFragment.showError();
						}
						
					}

					
					break;
				}
				case R.id.iv_no: {
					

					// These are two independent checks. On the basket screen the activity
					// finishes; on the info screen it goes back a step.
					if (basketFragment != null && basketFragment.isVisible() ) {
						
						finish();
						
					}

					if (infoFragment != null && infoFragment.isVisible() ) {
						
						goBack();
						
					}
			
					break;
				}
				case R.id.tv_history: {
					
					showHistoryFragment();
					
					break;
				}
				
			}
		}
		return false;
	}
	
	
	private void addBasketFragment() {
		
		// Uses add rather than replace because the frame is still empty at creation. The
		// back-stack entry lets the first Back press remove it.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		if(basketFragment == null) {
			basketFragment = new BasketFragment();
		}
		
		ft.add(R.id.basketFrameLayout, basketFragment, "BasketFragment");
		ft.addToBackStack("BasketFragment");
		ft.commitAllowingStateLoss();
		
		
	}

	
	
	public void showInfoFragment() {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// A newly created InfoFragment gets no setFields call here. Only a reused instance has its
		// fields refreshed from getFields().
		if(infoFragment == null) {
			infoFragment = new InfoFragment();
		} else {
			infoFragment.setFields(getFields());
		}

		ft.replace(R.id.basketFrameLayout, infoFragment, "InfoFragment");
		ft.addToBackStack("InfoFragment");
		ft.commitAllowingStateLoss();
		// Runs the commit at once, so infoFragment is attached and isVisible() holds when this
		// returns. The confirm and cancel checks rely on that.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	public void showPointsFragment(PointsFragment.PointsListener pointsListener) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// A fresh fragment every time, so each caller's listener replaces any earlier one.
		pointsFragment = new PointsFragment();
		pointsFragment.setListener(pointsListener);
		ft.replace(R.id.basketFrameLayout, pointsFragment, "PointsFragment");
		ft.addToBackStack("PointsFragment");
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void showHistoryFragment() {
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		if(historyFragment == null) {
			historyFragment = new HistoryFragment();
		}
		
		ft.replace(R.id.basketFrameLayout, historyFragment, "HistoryFragment");			
		ft.addToBackStack("HistoryFragment");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Starts CardActivity rather than showing a fragment. fillJsonItems must run first, because it
	 * sets the orderDataStr that is sent as ORDER_STR.
	 */
	public void showCardPaymentFragment(float price, String params, Map<Integer, Object> map, long id) {

		
		Intent intent;
		
		setTransactionId(null);
		
		fillJsonItems(map, getBasketData(), FlipcatModel.getInstance().getInitResponse().getStamp(), getShopResponse().getInfo().getSid(), id);
		
		String basketDataStr = null;
		// With no basket data, BASKET_DATA is sent as null.
		if(getBasketData() != null) {
			basketDataStr = getBasketData().getJsonString(); 
		}
 		intent = new Intent(BasketActivity.this, CardActivity.class);
 		
 		intent.putExtra("BASKET_DATA", basketDataStr);
 		intent.putExtra("SID", getShopResponse().getInfo().getSid());
 		getShopResponse().getInfo().getCompany_name();
 		intent.putExtra("COMPANY_NAME", getShopResponse().getInfo().getCompany_name());
 		String Currency = getShopResponse().getInfo().getCurrency();

		intent.putExtra("CURRENCY", Currency);
		intent.putExtra("SHOP_ID", getShopId());
		intent.putExtra("RECURRENT", getShopResponse().getInfo().getParams().getCardPayment().getRecurrent());
		intent.putExtra("COST", price);
		intent.putExtra("ORDER_STR", orderDataStr);
		intent.putExtra("ORDER_ID", id);
		startActivity(intent);
	}

	
	/**
	 * Builds the order JSON: one item per basket good, then one field per map entry, with check
	 * set to 1. It also stores basketData as the current basket and caches the JSON in
	 * orderDataStr.
	 */
	public String fillJsonItems(Map<Integer, Object> map, BasketData basketData, String stamp, String sid, long orderId) {
		Gson gson = new Gson();
		OrderData orderData;
		// An orderId of 0 means there is no existing order, so the constructor without an id is
		// used.
		if(orderId != 0){
			orderData = new OrderData(sid, stamp, orderId);
		} else {
			orderData = new OrderData(sid, stamp);
		}
		
		OrderData.Item items[] = new OrderData.Item[basketData.getGoodItems().size()];
		for(int i=0; i<basketData.getGoodItems().size(); i++){
			items[i] = orderData.new Item();
			items[i].setCount(basketData.getGoodItems().get(i).getCount());
			// Good ids are stored as strings and parsed here. A non-numeric id throws
			// NumberFormatException.
			items[i].setUnit_id(Integer.parseInt(basketData.getGoodItems().get(i).getGoodId()));
		}
		orderData.setItems(items);
		
		OrderData.OrderField fields[] = new OrderData.OrderField[map.size()];
		int k = 0;
		Set<Integer> mapKeyset = map.keySet();
		// Fields follow the map's key-set order. For example, {3: "street 5", 7: a template param
		// named "Courier"} gives fields (3, "street 5") and (7, "Courier").
		for(Integer key: mapKeyset) {
			OrderData.OrderField field = orderData.new OrderField();
			field.setId(key);
			// For a template parameter, only its name is sent. Any other value is passed to Gson
			// as is.
			if(map.get(key) instanceof ShopResponse.ShopInfo.OrderTemplateParam) {
				ShopResponse.ShopInfo.OrderTemplateParam orderTemplateParam = (ShopResponse.ShopInfo.OrderTemplateParam) map.get(key);
				field.setValue(orderTemplateParam.getName());
			} else {
				field.setValue(map.get(key));
			}
			fields[k] = field;
			k++;
		}
		orderData.setCheck(1);
		orderData.setFields(fields);
		setCurrentBasketData(basketData);

		orderDataStr = gson.toJson(orderData);
		AppLog.d("flipcat", "orderDataStr="+orderDataStr);
		return orderDataStr;
	}

	private void showBasketFragment() {
		
		// Reuses the existing instance, and uses replace because another fragment may occupy the
		// frame. Returning here from the repeat dialog shows the restored basket.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		if(basketFragment == null) {
			basketFragment = new BasketFragment();
		}
		
		ft.replace(R.id.basketFrameLayout, basketFragment, "BasketFragment");
		ft.addToBackStack("BasketFragment");
		ft.commitAllowingStateLoss();
		
		
	}
	
	public void showOrderFragment(Integer orderId) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Always a new fragment bound to the given database id of the stored order.
		orderFragment = new OrderFragment();
		orderFragment.setDbId(orderId);
		ft.replace(R.id.basketFrameLayout, orderFragment, "OrderFragment");
		ft.addToBackStack("OrderFragment");
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		
		// super pops the top back-stack entry first. Once the last entry, the initial basket, is
		// gone, the frame would be empty, so the activity finishes.
		super.onBackPressed();
		
		if(fm.getBackStackEntryCount() == 0) {
			finish();
			return;
		}
	}
	
	public BasketFragment getBasketFragment() {
		return basketFragment;
	}
	public void setBasketFragment(BasketFragment basketFragment) {
		this.basketFragment = basketFragment;
	}
	public InfoFragment getInfoFragment() {
		return infoFragment;
	}
	public void setInfoFragment(InfoFragment infoFragment) {
		this.infoFragment = infoFragment;
	}
	public HistoryFragment getHistoryFragment() {
		return historyFragment;
	}
	public void setHistoryFragment(HistoryFragment historyFragment) {
		this.historyFragment = historyFragment;
	}
	public BasketData getCurrentBasketData() {
		return currentBasketData;
	}
	public void setCurrentBasketData(BasketData currentBasketData) {
		this.currentBasketData = currentBasketData;
	}
	
	
	
	 /**
	  * Asks whether to repeat a past order. Yes copies the order fragment's basket into the
	  * current basket, saves it to preferences, adopts that order's fields and shows the basket.
	  * No only dismisses.
	  */
	 public void showRepeatDialog() {
		 
		 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 
		 dialog.setTitle("");
		 dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                
	                
	            	// Does nothing if no order screen has been opened in this activity yet.
	            	if(orderFragment != null) {
	    				setBasketData(orderFragment.getBasketData());
	    				
	    				saveBasketToPreferences();
	    				
	    				fields = orderFragment.getOrder().getFields();
	    				
	    				showBasketFragment();
	    			}
	              
	            }
	        }
	    );
		 dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();

	            }
	        }
	    );

		 dialog.setMessage(R.string.repeat_order_question);
		 dialog.setCancelable(true);

		 AlertDialog a = dialog.create();
		 a.show();
		 
	 }
	 
	public void showCardD3S(String acs, String md, String pareq, String postback, CardD3SFragment.D3SDialogListener d3sDialogListener) {
		 
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Reuses one instance and overwrites its public fields on every call, so each 3-D Secure
		// challenge uses the latest acs, md, pareq, postback and listener.
		if (cardD3SFragment == null) {
			cardD3SFragment = new CardD3SFragment();
		} 
		cardD3SFragment.acs = acs;
		cardD3SFragment.md = md;
		cardD3SFragment.pareq = pareq;
		cardD3SFragment.postback = postback;
		cardD3SFragment.authorizationListener = d3sDialogListener;
		ft.replace(R.id.basketFrameLayout, cardD3SFragment, "CardD3SFragment");
		ft.addToBackStack("CardD3SFragment");
		ft.commitAllowingStateLoss();
		 
	}

	
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
		
	}

	/**
	 * Only stored here and returned by getOrderResponse. This class itself never reads it.
	 */
	public void setOrderResponse(OrderResponse orderResponse) {
		this.orderResponse = orderResponse;
		
	}
	
	public OrderResponse getOrderResponse() {
		return orderResponse;
	}

}
