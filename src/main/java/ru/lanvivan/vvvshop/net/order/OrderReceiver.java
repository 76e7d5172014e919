/*
 * Handles the result of an order submission on the UI thread's activity. When the activity is the
 * main activity, a success stores the current basket's JSON as an order record, keyed by the
 * returned order id and marked with today's short date and the session id. It then shows the
 * server's success text; pressing OK empties and saves the basket and goes back two or three
 * screens, depending on the back stack. For any other activity it shows the same text and goes
 * back once. On failure the main activity's current basket data is set to null.
 */
package ru.lanvivan.vvvshop.net.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.evtato.android.commons.async.CommonResultReceiver;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.db.BasketDBFacade;
import ru.lanvivan.vvvshop.db.BasketItem;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class OrderReceiver<T extends OrderResponse> extends CommonResultReceiver<T> 
                                                            implements NetConstants {
	
	private final Activity activity;
	
	public OrderReceiver(@NotNull Context context) {
        super(context);
        // The context is cast to Activity here, so passing a Context that is not an Activity
        // throws ClassCastException.
        this.activity = (Activity) context;
    }
	
	/**
	 * Добавление объекта в таблицу "заказы"
	 */
	@Override
	public void onSuccess(T orderResp) {
	    if (activity instanceof MainActivity) {
	        final MainActivity mainActivity = (MainActivity) activity;
	        BasketData currentBasketData = mainActivity.getCurrentBasketData();
	        // The JSON of the basket being ordered becomes the stored content of the order record.
	        String jsonString = currentBasketData.getJsonString();
	        
	        //Сохранение заказа в базу данных заказов
	        BasketItem basketItem = new BasketItem();
	        basketItem.setJsonString(jsonString);
	        // The order id returned by the server becomes the record's id in the orders table.
	        basketItem.setId(Long.valueOf(orderResp.getOrder_id()));
	        // The date is taken when the success reply arrives and is formatted with the short
	        // date pattern.
	        basketItem.setDate(FlipcatUtils.createDateString(new Date(), FlipcatUtils.ShortDateFormat));
	        basketItem.setSid(mainActivity.getSid());
	        BasketDBFacade basketDBFacade = new BasketDBFacade();
	        basketDBFacade.insertObject(basketItem);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The title is empty, so the dialog shows only the server's success message.
            builder.setTitle("");
            builder.setMessage(orderResp.getSuccess())
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Навигация в зависимости от BackStack-а
                	
                	mainActivity.logBacks();
                	
                	FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                	int bCount = fragmentManager.getBackStackEntryCount();
                	
                	// Checks the four newest back-stack entries, newest first: InfoFragment,
                	// BasketFragment, OrderFragment, HistoryFragment. This pattern means the order
                	// was placed from the history screen. For example, with six entries, bCount is
                	// 6 and indexes 5 down to 2 are checked.
                	if (fragmentManager.getBackStackEntryCount() >= 4 && 
                			fragmentManager.getBackStackEntryAt(bCount - 1) != null && 
                			fragmentManager.getBackStackEntryAt(bCount - 2) != null && 
                			fragmentManager.getBackStackEntryAt(bCount - 3) != null && 
                			fragmentManager.getBackStackEntryAt(bCount - 4) != null && 
                			fragmentManager.getBackStackEntryAt(bCount - 1).getName().equals("InfoFragment") &&
                			fragmentManager.getBackStackEntryAt(bCount - 2).getName().equals("BasketFragment") &&
                			fragmentManager.getBackStackEntryAt(bCount - 3).getName().equals("OrderFragment") &&
                			fragmentManager.getBackStackEntryAt(bCount - 4).getName().equals("HistoryFragment")) {
                		
                		// The basket is replaced with an empty one and saved before going back, so
                		// the cleared basket is persisted. Three goBack calls then leave the Info,
                		// Basket and Order screens.
                		mainActivity.setBasketData(new BasketData());
                        mainActivity.saveBasketToPreferences();
	                	mainActivity.goBack();
	                	mainActivity.goBack();
	                	mainActivity.goBack();
	                    
                	} else {
                		// Any other stack clears and saves the basket the same way but goes back
                		// only twice.
                		mainActivity.setBasketData(new BasketData());
                        mainActivity.saveBasketToPreferences();
	                	mainActivity.goBack();
	                	mainActivity.goBack();
                	}
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
	        
	    } else {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setMessage(orderResp.getSuccess())
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Outside the main activity there is no basket to clear, so a single back
                    // press is enough.
                    activity.onBackPressed();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
	    }
	}
	
	/**
	 * Если соединение не произошло, то выводится ошибка.
	 */
	@Override
	public void onFailure(String message) {
	    // The base failure handling runs first. Then the main activity's current basket snapshot
	    // is dropped.
	    super.onFailure(message);
	    
	    if (activity instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) activity;
            mainActivity.setCurrentBasketData(null);
	    }
	}
}
