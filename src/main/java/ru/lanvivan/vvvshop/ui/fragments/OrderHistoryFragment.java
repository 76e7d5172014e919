/*
 * Lists the user's past orders. Each start hides the list and runs an OrderHistoryTask whose
 * receiver and task both get this fragment; updateViews then binds an OrderHistoryAdapter to the
 * stored response and chooses between the list and the empty-state layout. Tapping an order opens
 * a ShopOrderFragment for it. onCreateView also styles the empty-state texts, prepares the loading
 * view and sets up the shared Universal Image Loader with memory and disk caches.
 */
package ru.lanvivan.vvvshop.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import igor.shutrov.LoadingView;

import java.io.File;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.OrderHistoryAdapter;
import ru.lanvivan.vvvshop.db.DetectLastScreen;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryReceiver;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryResponse;
import ru.lanvivan.vvvshop.net.order_history.OrderHistoryTask;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class OrderHistoryFragment extends DetailFragment {
	
	private LinearLayout emptyLayout;
	private OrderHistoryResponse orderHistoryResponse;
	private ListView orderHistoryListView;	
	/**
	 * Process-wide ImageLoader instance, set in initImageLoader.
	 */
	public ImageLoader imageLoader;
	private LoadingView waitLoadingView;
    private ActionBar actionBar;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		setHasOptionsMenu(true);
		DetectLastScreen.getInstance().setLastScreen("OrderHistory");	
		
		// Passing container with false gives correct layout params without attaching the view; the
		// fragment manager attaches it.
		View view = inflater.inflate(R.layout.order_history_fragment, container, false);
		orderHistoryListView = (ListView)view.findViewById(R.id.orderHistoryListView);

        if(Build.VERSION.SDK_INT<16) { // no overscroll effect on older versions
            orderHistoryListView.setOverscrollFooter(null);
            orderHistoryListView.setOverscrollHeader(null);
            orderHistoryListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

		emptyLayout = (LinearLayout)view.findViewById(R.id.emptyView);
        // The empty-state texts use italic Roboto faces loaded from the app's assets on every view
        // creation.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Italic.ttf");
        TextView tv = (TextView)emptyLayout.findViewById(R.id.listEmptyTextView);
        tv.setTypeface(font);

        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-LightItalic.ttf");
        tv = (TextView)emptyLayout.findViewById(R.id.didntOrderSaleTextView);
        tv.setTypeface(font);

		waitLoadingView = (LoadingView)view.findViewById(R.id.waitLoadingView);
		waitLoadingView.setLoadingImage(R.drawable.loading36);

		initImageLoader();
        initActionBar();
	 	
		return view;
	}	

    /**
     * Creates files/flipcat/images in app storage as an unlimited disk cache and configures the
     * global loader. It uses 10 threads at priority 3 (NORM_PRIORITY 5 minus 2), a
     * frequency-limited memory cache of 2 * 1024 * 1024 = 2097152 bytes, a 15 s connect timeout
     * and a 60 s read timeout.
     */
    public void initImageLoader(){
        File root = getActivity().getFilesDir();
        File imgRootFile = new File(root, "flipcat/images/");
        imgRootFile.mkdirs();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new BaseImageDownloader(getActivity(), 15000, 60000))
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();
        // ImageLoader is a singleton. Once it is initialized, later init calls keep the first
        // configuration, so recreating this view does not change it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Shows the order history title with the menu icon and turns off any custom action bar view.
     */
    private void initActionBar(){
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.order_history);
        SetTitleColor((FlipcatActivity)this.getSherlockActivity());
        actionBar.setIcon(R.drawable.ic_buter2);

        actionBar.setDisplayShowCustomEnabled(false);
    }
	
	@Override
	public void onStart()
	{
		super.onStart();

        // Hidden until updateViews decides whether there is anything to show.
        this.orderHistoryListView.setVisibility(View.GONE);

  		startOrderHistoryTask();
	}

	private void startOrderHistoryTask()
	{
		// Both the receiver and the task are given this fragment.
		OrderHistoryReceiver receiver = new OrderHistoryReceiver<>(getActivity()); 
		receiver.setFragment(this);
        OrderHistoryTask orderHistoryTask = new OrderHistoryTask(getActivity(), receiver, R.string.loading);
        orderHistoryTask.setFragment(this);		
		orderHistoryTask.execute();
	}

    /**
     * Runs only while attached to an activity. Orders are null when no response is stored.
     */
    @Override
	public void updateViews() {
		if(this == null || getSherlockActivity() == null) return;
		
		OrderHistoryResponse.OrderHistoryItem[] orders = getOrderHistoryResponse() == null ? null : getOrderHistoryResponse().getOrders();
		// The empty layout appears only for a non-null, zero-length array. With null orders it
		// stays hidden and the list is shown.
		emptyLayout.setVisibility((orders != null && orders.length == 0) ? View.VISIBLE : View.GONE);
		
		OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(this, R.layout.order_history_item, orders){
			@Override
			public void openOrder(OrderHistoryResponse.OrderHistoryItem item) 
			{
				if(item != null) OrderHistoryFragment.this.open(item);
			}
		};
		
		// List visibility is always the inverse of the empty layout's.
		orderHistoryListView.setVisibility(emptyLayout.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
		orderHistoryListView.setAdapter(orderHistoryAdapter);
		
		// For an empty list, after the next layout pass, moves the loading view below the list's
		// rows.
		if(orders != null && orders.length == 0)
			orderHistoryListView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// Removes itself so this runs once; the older method name is needed below
						// Jelly Bean.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							orderHistoryListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							orderHistoryListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
	
						// With no rows, getLastVisiblePosition is -1 and count - 1 is also -1, so
						// the branch runs. The summed child height is 0, and the top padding
						// becomes 0 + 40 = 40 px.
						if(orderHistoryListView.getLastVisiblePosition() == orderHistoryAdapter.getCount() - 1)
						{
							int height = 0;
	
							for(int i=0; i < orderHistoryListView.getChildCount(); i++) height += orderHistoryListView.getChildAt(i).getHeight();
	
							int padding = 40;
							waitLoadingView.setPadding(0, height + padding, 0, 0);
						}
					}			
			});
	}
	
	/**
	 * Opens the detail screen for one order through the host FlipcatActivity.
	 */
	public void open(OrderHistoryResponse.OrderHistoryItem item)
	{
		ShopOrderFragment fragment = new ShopOrderFragment();
		fragment.setItem(item);		
		((FlipcatActivity)getSherlockActivity()).openFragment(fragment);		
	}

	public OrderHistoryResponse getOrderHistoryResponse() {
		return orderHistoryResponse;
	}

	/**
	 * updateViews reads the response through the getter, so it must be set before updateViews runs
	 * for the list to fill.
	 */
	public void setOrderHistoryResponse(OrderHistoryResponse orderHistoryResponse) {
		this.orderHistoryResponse = orderHistoryResponse;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public LoadingView getWaitLoadingView() {
		return waitLoadingView;
	}

	public void setWaitLoadingView(LoadingView waitLoadingView) {
		this.waitLoadingView = waitLoadingView;
	}
}
