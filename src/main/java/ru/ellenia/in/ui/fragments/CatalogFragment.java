/*
 * Shows one level of the shop catalog in a ListView, taking the catalog id from the "id" fragment
 * argument. With no id it is the root level, which shows a search box instead of a title, and
 * tapping that box opens the item list with an empty id. onStart fetches the level's entries from
 * the activity's ShopResponse, and updateViews fills the list with either a tile adapter or a
 * plain adapter. In both, a tap opens a nested catalog if the entry has children, or else its item
 * list if its count is non-zero.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Stack;

import ru.ellenia.in.adapters.CatalogAdapter;
import ru.ellenia.in.adapters.CatalogsTileAdapter;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class CatalogFragment extends BaseFragment implements View.OnClickListener {

	private Stack stack;
	private TextView titleTextView;
	private EditText searchEditText;
    private String itemId;

	public CatalogFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	  		           Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.catalog, null);
		titleTextView = (TextView) view.findViewById(R.id.tv_title);
		searchEditText = (EditText) view.findViewById(R.id.et_search);
		setOnClickListener(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		stack = new Stack();
		// getArguments() must be non-null; a missing "id" key leaves itemId null, which
		// updateViews treats as the root level.
		itemId = getArguments().getString("id");
	}
	
	private void setOnClickListener(View v) {
		searchEditText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.et_search:
				// The page size is passed as the string "10", the same value every
				// showItemsFragment call in this class uses.
				activity.showItemsFragment("", String.valueOf(10));
				break;
		}
	}
	
	public void updateViews(ShopResponse.Item[] items) {
		// Does nothing until the view exists and the fragment is visible, so an earlier call
		// leaves the list empty.
		if ((getView() != null) && (isVisible())) {

			if (getItemId() == null) {
				titleTextView.setVisibility(View.GONE);
				searchEditText.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setVisibility(View.VISIBLE);
				// For a sub-catalog, the title is the name of the entry whose id equals itemId,
				// looked up among all shop items.
				titleTextView.setText(activity.getShopResponse().getItemById(activity.getShopResponse().getItems(), getItemId()).getName());
				activity.setUnderlineTextView(titleTextView);
				searchEditText.setVisibility(View.GONE);
			}

			if (activity.getShopResponse().isUseTileCatalogs()) {
				ListView catalogListView = (ListView) getView().findViewById(R.id.lv_catalog);
				// The tile adapter receives the list's current width in pixels.
				CatalogsTileAdapter catalogAdapter = new CatalogsTileAdapter(activity, R.layout.catalog_tile_item, items, catalogListView.getWidth()) {
					@Override
					public void openCatalog(ShopResponse.Item item) {
						// Example: if getItemsById("7") returns sub-entries, catalog "7" opens; if
						// not, and entry 7 has a non-zero count, its item list opens; with a count
						// of 0 the tap does nothing.
						if ((activity.getShopResponse().getItemsById("" + item.getId()) != null) && (activity.getShopResponse().getItemsById("" + item.getId()).length > 0)) {
							activity.showCatalogFragment("" + item.getId());
						} else {
							ShopResponse.Item itm = activity.getShopResponse().getItemById(activity.getShopResponse().getItems(), "" + item.getId());
							if ((itm != null) && (itm.getCount() != 0))
								activity.showItemsFragment("" + item.getId(), String.valueOf(10));
						}
					}
				};
				catalogListView.setAdapter(catalogAdapter);
			} else {
				CatalogAdapter catalogAdapter = new CatalogAdapter(activity, R.layout.catalog_item, items);
				ListView catalogListView = (ListView) getView().findViewById(R.id.lv_catalog);
				catalogListView.setAdapter(catalogAdapter);
				catalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row id reported by the adapter is used as the catalog id, with the
						// same children-first rule as the tile path.
						if ((activity.getShopResponse().getItemsById("" + id) != null) && (activity.getShopResponse().getItemsById("" + id).length > 0)) {
							activity.showCatalogFragment("" + id);
						} else {
							if (activity.getShopResponse().getItemById(activity.getShopResponse().getItems(), "" + id).getCount() != 0)
								activity.showItemsFragment("" + id, String.valueOf(10));
						}
				}});
			}
			// Applies the bottom bar to the ll_favorites view once the list is set up.
			activity.updateBottomBar(this, getView(), R.id.ll_favorites);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		activity = (MainActivity) getSherlockActivity();
		if (activity != null) {
			// Every start reselects the home tab, clears the filter, refreshes the list when shop
			// data is already loaded and drops the stored items response.
			activity.setSelectedTab(MainActivity.TAB_HOME);
			activity.clearFilter();
			if (activity.getShopResponse() != null)
				updateViews(activity.getShopResponse().getItemsById(getItemId()));
			activity.updateActionBar(true, false, false, true, false, false, false, false);
			activity.setItemsResponse(null);
		} else {
			this.getSherlockActivity().onBackPressed();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
