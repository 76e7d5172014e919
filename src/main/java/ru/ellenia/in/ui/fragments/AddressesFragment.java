/*
 * Lists the shop's addresses taken from the activity's ShopResponse, and a tap opens
 * ItemMapActivity with that address's coordinates and text. The view is built in code: a padded
 * title row handed to the activity's setUnderlineTextView, above a list that fills the rest. Each
 * time the fragment starts it selects the contacts tab, refills the list and sets the action bar,
 * so data loaded meanwhile shows up.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.ItemMapActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

/**
 * Адреса магазина (раздел контактов); нажатие на адрес показывает его на карте (ItemMapActivity)
 */
public class AddressesFragment extends BaseFragment {

	private TextView titleTextView;
	private ListView addressesListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a MainActivity host; any other host throws ClassCastException here.
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);

		titleTextView = new TextView(activity);
		titleTextView.setText(R.string.address);
		int padding = getResources().getDimensionPixelSize(R.dimen.dip10);
		titleTextView.setPadding(padding, padding, padding, padding);
		view.addView(titleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addressesListView = new ListView(activity);
		view.addView(addressesListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		activity.setUnderlineTextView(titleTextView);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSelectedTab(MainActivity.TAB_CONTACTS);
		updateViews();
		activity.updateActionBar(true, false, false, true, false, false, false, false);
	}

	public void updateViews() {
		final ShopResponse.ShopInfo.Address[] addresses = activity.getShopResponse() != null
				? activity.getShopResponse().getInfo().getAddresses() : null;
		// With no shop response or no addresses, the list is emptied rather than left showing old
		// rows.
		if (addresses == null) {
			addressesListView.setAdapter(null);
			return;
		}

		String[] titles = new String[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			// Row i shows addresses[i], so a click position indexes straight into the same array
			// captured by the listener below.
			titles[i] = addresses[i].getAddress();
		}
		addressesListView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
		addressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openMap(addresses[position]);
			}
		});
	}

	private void openMap(ShopResponse.ShopInfo.Address address) {
		Intent intent = new Intent(activity, ItemMapActivity.class);
		// Coordinates and title come from the tapped Address; the map screen reads them back under
		// these keys.
		intent.putExtra(ItemMapActivity.PARAM_LAT, address.getLat());
		intent.putExtra(ItemMapActivity.PARAM_LNG, address.getLng());
		intent.putExtra(ItemMapActivity.PARAM_TITLE, address.getAddress());
		startActivity(intent);
	}
}
