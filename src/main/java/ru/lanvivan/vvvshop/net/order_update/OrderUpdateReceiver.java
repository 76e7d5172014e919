/*
 * Handles the result of an order payment update inside BasketActivity. On success it stores the
 * activity's current basket as a record keyed by the returned order id. It then shows the server's
 * success text in a dialog, and the dialog's OK button empties the basket and steps back through
 * the fragment screens. On failure it turns the button of a visible InfoFragment back on and
 * clears the activity's current basket data.
 */
package ru.lanvivan.vvvshop.net.order_update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtato.android.commons.async.CommonResultReceiver;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.db.BasketDBFacade;
import ru.ellenia.in.db.BasketItem;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.lanvivan.vvvshop.net.NetConstants;

public abstract class OrderUpdateReceiver<T extends OrderUpdateResponse> extends CommonResultReceiver<T> implements NetConstants {
    private final BasketActivity activity;
    /**
     * The context must be a BasketActivity; any other context fails this cast with a
     * ClassCastException.
     */
    public OrderUpdateReceiver(@NotNull Context context) {
        super(context);
        this.activity = (BasketActivity) context;
    }
    @Override
    public void onSuccess(T orderUpdateResponse) {
        BasketData currentBasketData = activity.getCurrentBasketData();
        String currentBasketDataJsonString = currentBasketData.getJsonString();
        BasketItem basketItem = new BasketItem();
        basketItem.setJsonString(currentBasketDataJsonString);
        // Long.valueOf throws NumberFormatException if the order id is null or not numeric, and
        // this happens before anything is written to the database.
        basketItem.setId(Long.valueOf(orderUpdateResponse.getOrder_id()));
        basketItem.setDate(FlipcatUtils.createDateString(new Date(),FlipcatUtils.ShortDateFormat));
        // The shop id is stored only when the activity has one, and then it must parse as an int.
        if (activity.getShopId()!=null) {
            basketItem.setShop_id(Integer.parseInt(activity.getShopId()));
        }

        BasketDBFacade basketDBFacade = new BasketDBFacade();
        basketDBFacade.insertObject(basketItem);

        ScrollView scroller = new ScrollView(activity);
        TextView msg = new TextView(activity);
        msg.setText(orderUpdateResponse.getSuccess());
        msg.setPadding(10, 10, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        scroller.addView(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setView(scroller);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                int i = fragmentManager.getBackStackEntryCount();
                // Three goBack calls run when the four newest back-stack entries are, from the top
                // down, InfoFragment, BasketFragment, OrderFragment and HistoryFragment. For
                // example, with the stack [Home, History, Order, Basket, Info] the count is 5 and
                // the entries at 4, 3, 2 and 1 match, so there are three calls. The stack [Home,
                // Order, Basket, Info] has no History entry and gets two.
                if (fragmentManager.getBackStackEntryCount()>=4 && fragmentManager.getBackStackEntryAt(i-1) != null && fragmentManager.getBackStackEntryAt(i-2)!= null && fragmentManager.getBackStackEntryAt(i-3) != null && fragmentManager.getBackStackEntryAt(i-4) != null && fragmentManager.getBackStackEntryAt(i-1).getName().equals("InfoFragment") && fragmentManager.getBackStackEntryAt(i-2).getName().equals("BasketFragment") && fragmentManager.getBackStackEntryAt(i-3).getName().equals("OrderFragment") && fragmentManager.getBackStackEntryAt(i-4).getName().equals("HistoryFragment") ) {
                    // In both branches the basket is replaced with an empty one and saved to
                    // preferences before any goBack call.
                    activity.setBasketData(new BasketData());
                    activity.saveBasketToPreferences();
                    activity.goBack();
                    activity.goBack();
                    activity.goBack();

                } else {
                    activity.setBasketData(new BasketData());
                    activity.saveBasketToPreferences();
                    activity.goBack();
                    activity.goBack();
                }
            }
        });

        builder.create().show();
    }
    @Override
    public void onFailure(String error) {
        super.onFailure(error);
        enableButton();
        // Clears the basket data that onSuccess would have saved for this order.
        activity.setCurrentBasketData(null);
    }
    private void enableButton() {
        if (activity!=null) {
            FragmentManager sfm = activity.getSupportFragmentManager();
            List<Fragment> fragments = sfm.getFragments();
            // Only the last fragment in the manager's list is checked, and its button is turned
            // back on only if it is an InfoFragment.
            Fragment currentFragment = fragments.get(fragments.size()-1);
            if (currentFragment!=null && currentFragment instanceof InfoFragment)
            {
                ((InfoFragment) currentFragment).enabledButton(true);
            }
        }
    }

}
