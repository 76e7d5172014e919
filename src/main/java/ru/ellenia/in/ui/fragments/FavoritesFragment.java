/*
 * Shows the current shop's saved favorites and keeps a local copy of each favorite item. onStart
 * reads the favorite rows stored for the shop id and hands them to a FavoritesTask, together with
 * a FavoritesReceiver that holds this fragment. setFavoritesResponse replaces the shop's rows with
 * the response items and writes each item's JSON to a file. updateViews rebuilds the list from the
 * stored rows, and a tap reads the item file back to open the buy screen. The activity is taken in
 * onCreate, and the other methods rely on it being set.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.adapters.FavoriteAdapter;
import ru.ellenia.in.db.FavoriteDBFacade;
import ru.ellenia.in.db.FavoriteItem;
import ru.ellenia.in.net.favorites.FavoritesReceiver;
import ru.ellenia.in.net.favorites.FavoritesResponse;
import ru.ellenia.in.net.favorites.FavoritesTask;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class FavoritesFragment extends BaseFragment {

	private ListView favoritesListView;
	private TextView favoriteTitleTextView;
	private LinearLayout emptyFavoriteLayout;
	private LinearLayout ll_favorite;
	
	private int lastPosition;
	private FavoritesResponse response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_favorite, null);

		favoritesListView = (ListView) v.findViewById(R.id.favoritesListView);
		favoriteTitleTextView = (TextView) v.findViewById(R.id.favoriteTitleTextView);
		emptyFavoriteLayout = (LinearLayout) v.findViewById(R.id.emptyFavoriteLayout);
		ll_favorite = (LinearLayout) v.findViewById(R.id.ll_favorite);

		activity.setUnderlineTextView(favoriteTitleTextView);

		return v;
	}

	/**
	 * Deletes the current shop's stored rows first, so afterwards the table holds the response
	 * items for this shop and anything not in the response is dropped.
	 */
	public void setFavoritesResponse(FavoritesResponse response) {
		this.response = response;

		FavoriteDBFacade favoriteDBFacade = new FavoriteDBFacade();
		favoriteDBFacade.delete("SHOP_ID = ?", new String[] { activity.getShopId() });
		
		for (ItemsResponse.Item i : response.getItems()) {
			// Parsed again for each item from the shop id string. A non-numeric shop id throws
			// NumberFormatException after the old rows are already deleted.
			int shop_id = Integer.parseInt(activity.getShopId());
			FavoriteItem favorite = new FavoriteItem();
			
			favorite.setId(Long.valueOf(i.getId()));
			favorite.setShop_id(shop_id);
			// The stored price is the discount price when one is present, otherwise the regular
			// price.
			favorite.setPrice(i.getDiscount_price()!=null?i.getDiscount_price():i.getPrice());
			favorite.setTitle(i.getName());
			// The thumbnail of the first photo becomes the row's url. With null or empty photos
			// the url is left unset.
			if (i.getPhotos() != null)
			{
				if (i.getPhotos().length > 0)
					favorite.setUrl(i.getPhotos()[0].getThumbnail_url());
			}		
			// Uses the same name scheme that openBuyFragment reads back. For example, shop "5" and
			// item 42 give item_5_42.json.
			String file = "item_" + activity.getShopId() + "_" + i.getId() + ".json";
			activity.writeToFile(i.getJsonString(), file);
		
			favoriteDBFacade.insertObject(favorite);			
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSelectedTab(MainActivity.TAB_FAVORITES);
		startFavoritesTask();

		activity.updateActionBar(false, false, true, true,
				false, false, false, false);
		activity.updateBottomBar(this, this.getView(), R.id.ll_favorite);
	}

	/**
	 * Sends the stored favorites of the current shop to the task. The receiver is given this
	 * fragment so the result can reach it.
	 */
	private void startFavoritesTask() {
		
		FavoriteDBFacade favoriteDBFacade = new FavoriteDBFacade();
		List<FavoriteItem> favoriteItems = favoriteDBFacade.getRecords("SHOP_ID = ?", new String[] { activity.getShopId() });
		
		FavoritesReceiver receiver = new FavoritesReceiver(getActivity());
		receiver.setFragment(this);
		FavoritesTask popularTask = new FavoritesTask(getActivity(), receiver, favoriteItems, R.string.loading);
		popularTask.execute();
	}

	public void updateViews() {
		
		List<FavoriteItem> favoriteItems;
		FavoriteDBFacade favoriteDBFacade = new FavoriteDBFacade();
		// A lookup that throws IllegalArgumentException is treated as no favorites, which shows
		// the empty layout.
		try
		{
		  favoriteItems = favoriteDBFacade.getRecords("SHOP_ID = ?", new String[] { activity.getShopId() });
		} catch (IllegalArgumentException ex)
		{
		  favoriteItems = new ArrayList<FavoriteItem>();
		}
		
		if (favoriteItems.size() == 0)
		{
			emptyFavoriteLayout.setVisibility(View.VISIBLE);
			ll_favorite.setVisibility(View.GONE);
		}
		else
		{
			emptyFavoriteLayout.setVisibility(View.GONE);
			ll_favorite.setVisibility(View.VISIBLE);
		}
		
		// A new adapter is built on each call, so the list shows exactly the rows read just above.
		FavoriteAdapter favoriteAdapter = new FavoriteAdapter(activity, R.layout.items_item, favoriteItems, this);
		favoritesListView.setAdapter(favoriteAdapter);
		favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoritesFragment.this.openBuyFragment(position, id);
			}
		});
	}

	/**
	 * Needs the item file written by setFavoritesResponse for this shop and id. When the item
	 * cannot be loaded, the tap does nothing.
	 */
	public void openBuyFragment(int position, long id) {
		String file = "item_" + activity.getShopId() + "_" + id + ".json";
		ItemsResponse.Item item = this.loadObjectFromFile(file);
		if (item!=null)
		    activity.showBuyFragment("" + id, item, item.getflipcat_category(), true);			
	}
}
