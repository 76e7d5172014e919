/*
 * Handles the outcome of an order submission. On success it saves the submitted basket as a
 * history record with the server's order id, today's date, the shop id and the delivery data. It
 * then shows the server's success text in a dialog, and the dialog's OK button empties the basket
 * and goes back through the screens. On failure it drops the activity's current basket data and
 * re-enables the submit button when an InfoFragment is the last fragment.
 */
package ru.ellenia.in.net.order_proxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evtato.android.commons.async.CommonResultReceiver;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.db.BasketDBFacade;
import ru.ellenia.in.db.BasketItem;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public class OrderProxyReceiver<T extends OrderProxyResponse> extends CommonResultReceiver<T> implements NetConstants {
	
	private String orderParams;

    private BasketActivity activity;

    private InfoFragment infoFragment;

	public void setOrder(String orderParams) {
		this.orderParams = orderParams;
	}

	/**
	 * Only this constructor sets activity and infoFragment, which onSuccess, onFailure and
	 * enableButton read.
	 */
	public OrderProxyReceiver(@NotNull BasketActivity context, InfoFragment _infoFragment){
        super(context);
        activity = context;

        infoFragment = _infoFragment;
    }

	public OrderProxyReceiver(@NotNull Context context, InfoFragment _infoFragment){
		super(context);
	}

	@Override
	public void onSuccess(T result) {
        // OrderProxyTask.fillJsonItems stored this basket on the activity before the request, so
        // it matches what was sent.
        BasketData basketData = activity.getCurrentBasketData();
		String bdataStr = basketData.getJsonString();
        BasketItem basketItem = new BasketItem();
		basketItem.setJsonString(bdataStr);
		basketItem.setId(Long.valueOf(result.getOrder_id()));
		basketItem.setDate(FlipcatUtils.createDateString(new Date(),FlipcatUtils.ShortDateFormat));
		if (activity.getShopId() != null)
		{
			// The shop id is kept as a string on the activity; a non-numeric value throws
			// NumberFormatException here.
			basketItem.setShop_id(Integer.parseInt(activity.getShopId()));
		}

        // The returned item replaces the local one before it is inserted.
        basketItem = infoFragment.setDeliveryData(basketItem);

		BasketDBFacade basketHistory = new BasketDBFacade();
		basketHistory.insertObject(basketItem);
		
		TextView msg = new TextView(activity);
		msg.setText(result.getSuccess());
		msg.setPadding(10, 10, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle("");
		b.setView(msg);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    FragmentManager fm = activity.getSupportFragmentManager();
                    int count = fm.getBackStackEntryCount();

                    // Order placed again from history: return all the way to the history screen
                    if(fm.getBackStackEntryCount() >= 4 && fm.getBackStackEntryAt(count - 1) != null && fm.getBackStackEntryAt(count - 2) != null && fm.getBackStackEntryAt(count - 3) != null && fm.getBackStackEntryAt(count - 4) != null
                            && fm.getBackStackEntryAt(count - 1).getName().equals("InfoFragment") &&
                                fm.getBackStackEntryAt(count - 2).getName().equals("BasketFragment") &&
                                fm.getBackStackEntryAt(count - 3).getName().equals("OrderFragment") &&
                                fm.getBackStackEntryAt(count - 4).getName().equals("HistoryFragment")) {

                            // The condition checks the four newest back stack entries, newest
                            // first, for InfoFragment, BasketFragment, OrderFragment and
                            // HistoryFragment; for example, with count 6 it checks entries 5, 4, 3
                            // and 2. When they match, this branch calls goBack three times instead
                            // of two.
                            activity.setBasketData(new BasketData());
                            activity.saveBasketToPreferences();
                            activity.goBack();
                            activity.goBack();
                            activity.goBack();

                    }else {

                        // In both branches the basket is replaced by an empty one and saved before
                        // navigating, so the ordered goods do not stay in the cart.
                        activity.setBasketData(new BasketData());
                        activity.saveBasketToPreferences();
                        activity.goBack();
                        activity.goBack();

                    }

            }
        });
		AlertDialog ad = b.create();
		ad.show();
	}	
	
	@Override
	public void onFailure(String errorMsg) {
		super.onFailure(errorMsg);
		// Cleared so a failed attempt leaves no pending basket; fillJsonItems sets it again on the
		// next try.
		activity.setCurrentBasketData(null);
        enableButton();
	}

    private void enableButton() {

        if(activity != null) {

            FragmentManager fm = activity.getSupportFragmentManager();
            // Takes the last entry of the fragment list; with an empty list the index is -1 and
            // get throws.
            Fragment currentFragment = fm.getFragments().get(fm.getFragments().size() - 1);

            if (currentFragment != null) {

                if (currentFragment instanceof InfoFragment){

                    InfoFragment _fragment = (InfoFragment) currentFragment;
                    _fragment.enabledButton(true);

                }

            }

        }

    }
}
