/*
 * Shows one past order, passed as the serializable "item" extra, in a list built by OrderAdapter,
 * whose callbacks resend the order or put its goods back into the cart in MainActivity. Resending
 * passes the order's shop id, items and fields to an OrderTask. Adding to the cart turns each
 * ordered line into catalog items, one per unit of quantity. The activity also configures the
 * shared ImageLoader with memory and disk caches and hands it out through getImageLoader.
 */
package ru.lanvivan.vvvshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.OrderAdapter;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.order.OrderReceiver;
import ru.lanvivan.vvvshop.net.order.OrderTask;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;

public class OrderActivity extends SherlockActivity implements NetConstants, View.OnClickListener {

	private ActionBar actionBar;

	private ListView listView;

	private ImageView backImageView;

	private OrderHistoryResponse.OrderHistoryItem item;

	public ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_activity);

		// May be null when the extra is missing; initActionBar checks for that, but
		// startRepeatTask and addToShop need a non-null item.
		item = (OrderHistoryResponse.OrderHistoryItem) getIntent().getSerializableExtra("item");

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new OrderAdapter(this, item) {
			@Override
			protected void repeatOrder() {
				OrderActivity.this.startRepeatTask();
			}

			@Override
			protected void addToShoppingCart() {
				OrderActivity.this.addToShop();
			}

			@Override
			protected void reviewOrder() {
				reviewOrder();
			}
		});

		initActionBar();
		initImageLoader();
	}

	public void initImageLoader() {
		File root = getFilesDir();
		File imgRootFile = new File(root + "flipcat/images/");
		imgRootFile.mkdirs();

		// Images are cached both in memory and on disk by default.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		// Downloads run on 10 threads at two steps below normal priority, with a 2 MB
		// frequency-limited memory cache, a 15 s connect timeout, a 60 s read timeout and an
		// unbounded disk cache in imgRootFile.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(10).defaultDisplayImageOptions(options)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).imageDownloader(new BaseImageDownloader(this, 15 * 1000, 60 * 1000)).discCache(new UnlimitedDiscCache(imgRootFile))
				.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Turns off the transition animation whenever this screen pauses.
		overridePendingTransition(0, 0);
	}

	/**
	 * Rebuilds the request from the stored order's shop id, items and fields; the receiver is
	 * bound to this activity and R.string.repeat_send_order is passed to the task.
	 */
	public void startRepeatTask() {
		OrderTask task = new OrderTask(this, new OrderReceiver<>(this), R.string.repeat_send_order);
		task.fillJsonItems(item.getShop().getSid(), item.getItems(), item.getFields());
		task.execute();
	}

	/**
	 * Opens MainActivity for the order's shop, with CART_ITEMS holding one catalog item per
	 * ordered unit.
	 */
	public void addToShop() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("SID", item.getShop().getSid());
		intent.putExtra("CART_ITEMS", getCartItems());
		startActivity(intent);
	}

	/**
	 * Expands quantities: an order with 2 of line A and 1 of line B yields [A, A, B], each a
	 * separate object built by getItemResponse; a quantity of 0 or less adds nothing.
	 */
	private ItemsResponse.Item[] getCartItems() {
		List<ItemsResponse.Item> items = new ArrayList<ItemsResponse.Item>();
		for ( int i = 0; i < item.getItems().length; i++) {
			for (int j = 0; j < item.getItems()[i].getQuantity(); j++) {
				items.add(getItemResponse(item.getItems()[i]));
			}		
		}
		return items.toArray(new ItemsResponse.Item[items.size()]);
	}

	/**
	 * Maps an order line to a catalog item: the numeric id becomes a string, type is fixed to "1",
	 * the order flag to 1, update to an empty string and params to none, while name, price,
	 * currency, description and photos are copied.
	 */
	private ItemsResponse.Item getItemResponse(OrderHistoryResponse.OrderHistoryItem.Item i) {
		ItemsResponse responseItems = new ItemsResponse();

		ItemsResponse.Item result = new ItemsResponse.Item();

		result.setId("" + i.getId());
		result.setType("1");
		result.setName(i.getTitle());
		result.setUpdate("");	
		result.setPrice(i.getPrice());
		result.setCurrency(i.getCurrency());	
		result.setDescription(i.getDescription());
		result.setAllow_order(1);
		result.setParams(new ItemsResponse.Item.Param[0]);

		result.setPhotos(i.getPhotos());

		return result;
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		if (item != null) {
			// The title is the order word followed by № and the system order number.
			actionBar.setTitle(getString(R.string.order) + " №" + item.getSys_order_id());
		}

		if (item != null) {
			// Finds the action bar's title view by its resource name in the android package so its
			// text colour can be set.
			int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
			TextView abTitle = (TextView) findViewById(titleId);
			abTitle.setTextColor(getResources().getColor(R.color.flipcat_bar_text));
		}

		actionBar.setIcon(R.drawable.ic_action_bar_logo);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemImageViewLogotype:
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			finish();
			break;
		case R.id.backImageView:
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Applies the right-slide animation pair to back navigation before the superclass handles
		// it.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		super.onBackPressed();
	}

}
