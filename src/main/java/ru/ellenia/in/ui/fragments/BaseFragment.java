/*
 * Base fragment that loads item images into FlipcatImageView widgets, either straight from a
 * cached file or through a background ImageTask, and refreshes waiting views when a broadcast
 * reports that a download finished or failed. The broadcast receiver is created in onAttach,
 * registered in onStart and unregistered in onStop. onStop also walks the view tree to detach
 * drawable callbacks and list adapters. Subclasses assign the protected activity field, which the
 * image and file helpers depend on, and can adjust a child view's bottom padding.
 */
package ru.ellenia.in.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.evtato.android.commons.log.AppLog;

import java.io.File;

import ru.ellenia.in.net.image.ImageReceiver;
import ru.ellenia.in.net.image.ImageTask;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.CommonActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatImageView;

public class BaseFragment extends SherlockFragment implements NetConstants {
	
	/**
	 * Created once per attach and registered only between onStart and onStop, so broadcasts sent
	 * while the fragment is stopped are not received.
	 */
	private BroadcastReceiver downloadImageReceiver;
	/**
	 * Not assigned in this class; subclasses such as CatalogFragment set it in onCreate, and
	 * loadImage and loadObjectFromFile dereference it.
	 */
	protected MainActivity activity;
	/**
	 * Stays -1 until a padding method or the setter records a view id.
	 */
	private int resizedViewId = -1;
    public final static int LOGO = -2;
    
    public BaseFragment()
    {
    	
    }
    
    @Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
		downloadImageReceiver = new BroadcastReceiver() {         
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	AppLog.d("flipcat", "onReceive");
	        	// Both actions carry the image URL, and the current view tree is searched for
	        	// views waiting on it; once getView() returns null, the search matches nothing.
	        	if (intent.getAction().equals("ru.ellenia.scopes.IMAGE_DOWNLOADED"))
	        	{
	        		String imageUrl = intent.getStringExtra("imageUrl");
	        		checkFlipcatImageViews_Success(getView(), imageUrl);
	        	}
	        	else if (intent.getAction().equals("ru.ellenia.scopes.IMAGE_DOWNLOADED_FAILURE"))
	        	{
	        		String imageUrl = intent.getStringExtra("imageUrl");
	        		checkFlipcatImageViews_Failure(getView(), imageUrl);
	        	}
	        }
		};
	}
    
    /**
     * Sets the bottom padding of the child with resizedViewId inside v to 5 pixels and keeps its
     * other padding; if v is null or has no such child, only the id is stored.
     */
    public void setBottomSpace(MainActivity activity, View v, int resizedViewId)
    {
    	this.resizedViewId = resizedViewId;
    	final float scale = getResources().getDisplayMetrics().density;
    	LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.ll_tabs);
    	View childView = null;
    	if (v != null)
    		childView = v.findViewById(resizedViewId);
		
    	if (childView != null)
    	{
    		int paddingTop = childView.getPaddingTop();
    		int paddingRight = childView.getPaddingRight();
    		int paddingLeft = childView.getPaddingLeft();
    		childView.setPadding(paddingLeft, paddingTop, paddingRight, 5);
    	}
    }

    /**
     * Makes the same padding change as setBottomSpace, but frView must be non-null because
     * findViewById is called on it directly.
     */
    public void clearBottomSpace(MainActivity activity, View frView, int resizedViewId)
    {
    	this.resizedViewId = resizedViewId;
    	final float scale = getResources().getDisplayMetrics().density;
    	LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.ll_tabs);
    	View childView = frView.findViewById(resizedViewId);
    	if (childView != null)
    	{
    		int paddingTop = childView.getPaddingTop();
    		int paddingRight = childView.getPaddingRight();
    		int paddingLeft = childView.getPaddingLeft();
    		childView.setPadding(paddingLeft, paddingTop, paddingRight, 5);
    	}
    }

    public void loadImage(final int type, String url, FlipcatImageView flipcatImageView
    		, boolean editOnly)
    {
	    	// The string "false", in any letter case, marks an item without an image, and the view
	    	// is left untouched.
	    	if (!url.equalsIgnoreCase("false"))
	    	{
	    		flipcatImageView.setImageUrl(url);
	    		String imageFilename = activity.urlToFullImagePath(url);
	    		final File image = new File(imageFilename);
	    	    // A file already at the local path from urlToFullImagePath is decoded into the
	    	    // activity's image cache; otherwise the image is fetched by executeImageTask.
	    	    if (image.exists())
	    	    {
	    	    	boolean done = false;
	    	    	int scale = 1;
	    	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	    	// Retry decoding with a growing sample size until it fits in memory
	    	    	while (!done)
	    	    	{
	    	    		// The sample size grows by one per failed attempt: the first pass decodes
	    	    		// at full size, and after an OutOfMemoryError the second pass uses 2,
	    	    		// reading every second pixel in each direction for about a quarter of the
	    	    		// memory.
	    	    		options.inSampleSize = scale++;
		    	    	try
		    	    	{
			    	    	activity.getImageCache().put(imageFilename, BitmapFactory.decodeFile(image.toString(), options));
			    	    	done = true;
		    	    	}
		    	    	catch (OutOfMemoryError e)
		    	    	{
		    	    	}
	    	    	
	    	    	}
	    	    	
	    	    	// Called only after the decoded bitmap has been put in the cache; slider views
	    	    	// also refresh their layout params.
	    	    	flipcatImageView.updateImage();
	    	    	if (flipcatImageView.isSlider())
	    	    		flipcatImageView.updateSliderLayoutParams();
	    	    }
	    	    else
	    	    	executeImageTask(activity, type, R.string.loading, url, flipcatImageView, editOnly);
	    	}
    }
    
    public void executeImageTask(final CommonActivity activity, final int type, int stringId, String url, 
	    						FlipcatImageView flipcatImageView, final boolean editOnly)
    {
    	final String loadingUrl = url;
    	if (flipcatImageView != null)
    	{
    		// The URL is set and the wait animation started before the task runs, because the
    		// receiver refreshes only views that are waiting and whose URL matches.
    		flipcatImageView.setImageUrl(loadingUrl);
    		flipcatImageView.startWaitAnimation(editOnly);
	    	ImageTask imgTask = new ImageTask(activity, 
	    			 new ImageReceiver<>(activity, type, this, flipcatImageView, loadingUrl), stringId, url);
	    	imgTask.execute();
	    	AppLog.d("flipcat", "execute");
    	}
    	else
    		AppLog.d("flipcat", "imageView null");

    }
    
	@Override
	public void onResume() {
		super.onResume();
	
		System.gc();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
        IntentFilter mainFilter = new IntentFilter("ru.ellenia.scopes.IMAGE_DOWNLOADED");    
        mainFilter.addAction("ru.ellenia.scopes.IMAGE_DOWNLOADED_FAILURE");
        // Registered on the host activity, which pairs with the unregisterReceiver call on the
        // same activity in onStop.
        getActivity().registerReceiver(downloadImageReceiver, mainFilter);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStop() {
		super.onStop();

		// Drawables are detached before the receiver is unregistered; if getView() is null here,
		// unbindDrawables does nothing.
		unbindDrawables(this.getView());
		System.gc();
	    getActivity ().unregisterReceiver(downloadImageReceiver );
	}

	
	/**
	 * Recursively visits every view: an ImageView's drawable loses its callback, the children of
	 * any ViewGroup are visited, and a ListView then has its adapter removed.
	 */
	private void unbindDrawables(View view) {
	    if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
    	{
	    	((ImageView) view).getDrawable().setCallback(null);
	    }

		if (view instanceof ViewGroup) {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		    {
		    	unbindDrawables(((ViewGroup) view).getChildAt(i));
		    }
	    }
	    if (view instanceof ListView)
	    	((ListView)view).setAdapter(null);
	}
	
	@SuppressWarnings("deprecation")
	private void checkFlipcatImageViews_Success(View view, String url) {
	    if (view instanceof FlipcatImageView)
    	{
	    	FlipcatImageView flipcatImageView = (FlipcatImageView) view;
	    	if (flipcatImageView.isWaiting() && url.equalsIgnoreCase(flipcatImageView.getImageUrl()))
	    		flipcatImageView.updateImage();
	    }
	    if (view instanceof ViewGroup) {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		    {
		    	checkFlipcatImageViews_Success(((ViewGroup) view).getChildAt(i), url);
		    }
	    }
	}
	@SuppressWarnings("deprecation")
	private void checkFlipcatImageViews_Failure(View view, String url) {
	    if (view instanceof FlipcatImageView)
    	{
	    	FlipcatImageView flipcatImageView = (FlipcatImageView) view;
	    	if (flipcatImageView.isWaiting() && url.equalsIgnoreCase(flipcatImageView.getImageUrl()))
	    		flipcatImageView.updateImage();
	    }
	    if (view instanceof ViewGroup) {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		    {
		    	checkFlipcatImageViews_Failure(((ViewGroup) view).getChildAt(i), url);
		    }
	    }
	}
	
	public void startImageTask(FlipcatImageView goodImageView, ItemsResponse.Item item)
    {
		// Only the first photo's thumbnail is used; items with no photos, an empty array or a
		// thumbnail of "false" are skipped, and the load runs with type -1 and editOnly true.
		if (item.getPhotos() != null && (item.getPhotos().length > 0) && !item.getPhotos()[0].getThumbnail_url().equalsIgnoreCase("false"))
	   		loadImage(-1, item.getPhotos()[0].getThumbnail_url(), goodImageView, true);
    }
	
	public int getResizedViewId() {
		return resizedViewId;
	}

	public void setResizedViewId(int resizedViewId) {
		this.resizedViewId = resizedViewId;
	}
	
	/**
	 * Reads JSON text through the activity and parses it into a single item with
	 * Item.fromJsonString.
	 */
	public ItemsResponse.Item loadObjectFromFile(String fileName)
	{
		String json = activity.readFromFile(fileName);
		ItemsResponse als = new ItemsResponse();
		ItemsResponse.Item item = new ItemsResponse.Item();
		return item.fromJsonString(json);
	}
}
