/*
 * Shows one past order through OrderAdapter and lets the user repeat it, copy its goods into a new
 * cart, or open a review screen. The order must be given through setItem before the view is built.
 * It is saved in the instance state under "item" so onCreateView can restore it after the fragment
 * is recreated. The adapter's three callbacks lead to startRepeatTask (after a yes/no prompt),
 * addToShop and openOrderReview, which all read that same item. initActionBar then sets a back
 * icon and a title with the order number.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.evtato.android.commons.auth.Params;

import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.OrderAdapter;
import ru.lanvivan.vvvshop.net.order.OrderReceiver;
import ru.lanvivan.vvvshop.net.order.OrderTask;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class ShopOrderFragment extends DetailFragment {
	/**
	 * The order on screen; only the action bar code checks it for null, so it must be set or
	 * restored before the view is created.
	 */
	private OrderHistoryResponse.OrderHistoryItem item;
	private ListView listView;
	private ActionBar actionBar;
	private ImageView backImageView;
	
	public void setItem(OrderHistoryResponse.OrderHistoryItem item) {
		this.item = item;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("item", item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// State is restored only when setItem was not called, so an item set on a new instance is
		// not replaced by saved data.
		if (item == null && savedInstanceState != null) {
			item = (OrderHistoryResponse.OrderHistoryItem) savedInstanceState.getSerializable("item");
		}

		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.order_activity, container, false);
		listView = (ListView) v.findViewById(R.id.listView);

		listView.setAdapter(new OrderAdapter(
				getSherlockActivity(), item) {

			@Override
			protected void repeatOrder() {
				// One listener serves both buttons: positive sends the repeat request and then
				// closes, negative only closes; the dialog is cancelable, so back also closes it
				// without sending.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							startRepeatTask();
							dialog.dismiss();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
				builder.setMessage(getString(R.string.repeat_now)).setPositiveButton(R.string.yes, dialogClickListener)
				    .setNegativeButton(R.string.no, dialogClickListener).setCancelable(true).show();

			}

			@Override
			protected void addToShoppingCart() {
				addToShop();
			}

			@Override
			protected void reviewOrder() {
				openOrderReview();
			}

		});
		
		initActionBar();

		return v;
	}

	/**
	 * The task is filled with the stored order's shop id, items and fields, runs with no params
	 * and reports to an OrderReceiver; repeat_send_order is the message resource handed to the
	 * task.
	 */
	public void startRepeatTask() {
		OrderReceiver receiver = new OrderReceiver(getSherlockActivity());
		OrderTask task = new OrderTask(getSherlockActivity(), receiver,	R.string.repeat_send_order);

		task.fillJsonItems(item.getShop().getSid(), item.getItems(), item.getFields());
		task.execute(new Params[] {});
	}

	private Object getField(int id) {
        for (HistoryResponse.Order.Field field : item.getFields()) {
            if ((int)field.getId() == id) {
                return field.getDescription();
            }
        }
        return null;
	}

	/**
	 * The shop id, the order expanded to one entry per unit, and the order's fields go to
	 * MainActivity as "SID", "CART_ITEMS" and "CART_FIELDS".
	 */
	public void addToShop() {
		Intent dialogIntent = new Intent(getSherlockActivity(), MainActivity.class);
		dialogIntent.putExtra("SID", item.getShop().getSid());
		dialogIntent.putExtra("CART_ITEMS", getCartItems());
		dialogIntent.putExtra("CART_FIELDS", item.getFields());

		startActivity(dialogIntent);
	}
	
	public void openOrderReview() {
		ReviewOrderFragment reviewOrderFragment = new ReviewOrderFragment();
		// The cast needs the host activity to be a FlipcatActivity; any other host throws
		// ClassCastException.
		reviewOrderFragment.setItem(item);
		((FlipcatActivity)getSherlockActivity()).openFragment(reviewOrderFragment);
	}

	/**
	 * Quantities are expanded: item A with quantity 2 and item B with quantity 1 give [A, A, B],
	 * each a separately converted object. A quantity of zero or less adds nothing.
	 */
	private ItemsResponse.Item[] getCartItems() {
		List<ItemsResponse.Item> result = new ArrayList<ItemsResponse.Item>();
		for (int i = 0; i < item.getItems().length; i++) {
			for (int j = 0; j < item.getItems()[i].getQuantity(); j++) {
				result.add(getItemResponse(item.getItems()[i]));
			}
		}
		return result.toArray(new ItemsResponse.Item[result.size()]);
	}

	/**
	 * Turns a history entry into a catalogue item: the id becomes a string, the title becomes the
	 * name, and price, currency, description and photos are passed on, while type "1", an empty
	 * update, allow_order 1 and no params are fixed values.
	 */
	private ItemsResponse.Item getItemResponse(OrderHistoryResponse.OrderHistoryItem.Item item) {
		ItemsResponse itemsResponse = new ItemsResponse();

		ItemsResponse.Item result = new ItemsResponse.Item();

		result.setId(item.getId() + "");
		result.setType("1");
		result.setName(item.getTitle());
		result.setUpdate("");
		result.setPrice(item.getPrice());
		result.setCurrency(item.getCurrency());
		result.setDescription(item.getDescription());
		result.setAllow_order(1);
		result.setParams(new ItemsResponse.Item.Param[] {});
		result.setPhotos(item.getPhotos());

		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home (up) acts as back; other ids return false so other handlers can take them.
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		getSherlockActivity().onBackPressed();
	    		return true;
	        default:
	            return false;
	    }
	 }
	
	private void initActionBar(){
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);  
        actionBar.setHomeButtonEnabled(true); 

		// Icon and title change only when the order has a system order id; otherwise the bar keeps
		// its earlier ones. The text goes through Html.fromHtml so the font tag draws it in black,
		// e.g. "<order> №123".
		if (item != null && item.getSys_order_id() != null){
			actionBar.setIcon(R.drawable.ic_back);
			actionBar.setTitle(Html.fromHtml("<font color=\"#000000\">" + getString(R.string.order) + " №" + item.getSys_order_id() + "</font>"));
		}
	}

}
