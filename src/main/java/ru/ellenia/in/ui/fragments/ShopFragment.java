/*
 * Builds a shop's home screen from the shop response held by the activity. On start it either
 * starts a ShopTask to fetch that response or, if one is already cached, fills imageUrls and calls
 * updateViews at once. updateViews puts the search, slider, description and catalog blocks in
 * order of each block's sort value, and each update method inflates its own layout into
 * blocksLinearLayout. The slider reads imageUrls, so setImageUrls must run before updateViews.
 * Catalog taps open a subcatalog or an item list through the activity, and the helpers at the end
 * estimate line counts and heights of wrapped text with a TextPaint.
 */
package ru.ellenia.in.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.ellenia.in.adapters.CatalogAdapter;
import ru.ellenia.in.adapters.CatalogsTileAdapter;
import ru.ellenia.in.adapters.SliderAdapter;
import ru.ellenia.in.net.shop.ShopBackgroundReceiver;
import ru.ellenia.in.net.shop.ShopReceiver;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.net.shop.ShopResponse.ShopInfo.Params.HomeBlock;
import ru.ellenia.in.net.shop.ShopTask;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.favorite.FavoriteReceiver;
import ru.lanvivan.vvvshop.net.favorite.FavoriteResponse;
import ru.lanvivan.vvvshop.net.favorite.FavoriteTask;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Acts as its own click listener, for the search field only.
 */
public class ShopFragment extends BaseFragment implements NetConstants, View.OnClickListener {

	private ScrollView shopScrollView;
	private TextView shopTextView;
	private ListView catalogListView;
	private ViewPager sliderViewPager;
	/**
	 * Has one more slot than there are main images, so the last entry stays null and initPager
	 * skips it.
	 */
	public String imageUrls[];
	private ActionBar actionBar;

	private LinearLayout blocksLinearLayout;
	private EditText searchEditText;
	/**
	 * These four block fields are set in updateViews and read by the matching update methods, so
	 * those methods must run only after updateViews has filled them.
	 */
	private HomeBlock searchBlock;
	private HomeBlock sliderBlock;
	private HomeBlock descriptionBlock;
	private HomeBlock catalogBlock;

	private boolean afterLogin;

	/**
	 * Holds the latest scroll position that did not reach the bottom of the content; the scroll
	 * listener in updateViews is the only place that writes it.
	 */
	private int lastScrollY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.shop, null);

		activity.updateBottomBar(this, rootView, R.id.ll_shop);
		activity.updateActionBar(true, false, true, true, false, false, false, false);

		shopScrollView = (ScrollView) rootView.findViewById(R.id.shopScrollView);

		blocksLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.blocksLinearLayout);

		return rootView;
	}

	private void initActionBar() {
		actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is set here, before onCreateView and onStart, which both use it without a null
		// check.
		activity = (MainActivity) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();

		activity.clearFilter();
		activity.setSelectedTab(MainActivity.TAB_HOME);
		activity.updateActionBar(true, false, true, true, false, false, false, false);
		// With no cached response, a task fetches one and shows a loading dialog; otherwise
		// imageUrls must be filled before updateViews, because the slider reads them.
		if (activity.getShopResponse() == null) {
				startTask(true, new ShopReceiver<ShopResponse>(activity));
		} else {
			setImageUrls(activity.getShopResponse());
			updateViews();
			activity.updateActionBar(true, false, true, true, false, false, false, false);
		}
		activity.setItemsResponse(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.updateActionBar(true, false, true, true, false, false, false, false);
	}

	/**
	 * Returns without doing anything when the fragment is not attached, since ShopTask is built
	 * with the attached activity. The shop's last update time is read from preferences by shop id
	 * and passed along with the session and shop ids.
	 */
	public void startTask(boolean showDialog,
			CommonResultReceiver result) {

		if (getSherlockActivity() == null) {
			return;
		}
		ShopTask shopTask = new ShopTask(getSherlockActivity(), result, R.string.loading, activity.getShopSid(), activity.getShopId(), activity.getPreferences()
				.getLastUpdate(activity.getShopId()), showDialog);
		shopTask.execute();
	}

	/**
	 * Block names are matched exactly and case-sensitively; any other name adds nothing to the
	 * layout.
	 */
	public void updateBlock(String blockName) {
		if (blockName.equals("search")) {
			updateSearchBlock();
		}
		else if (blockName.equals("slider")) {
			updateSliderBlock();
		}
		else if (blockName.equals("description")) {
			updateDescriptionBlock();
		}
		else if (blockName.equals("catalog")) {
			updateCatalogBlock();
		}
	}

	public void updateViews() {
		// Does nothing while the fragment has no view or is hidden, so a response that arrives
		// then is not drawn.
		if ((getView() == null) || (! isVisible())) return;
		searchBlock = activity.getShopResponse().getInfo().getParams().getHomeBlockByName("search");
		sliderBlock = activity.getShopResponse().getInfo().getParams().getHomeBlockByName("slider");
		descriptionBlock = activity.getShopResponse().getInfo().getParams().getHomeBlockByName("description");
		catalogBlock = activity.getShopResponse().getInfo().getParams().getHomeBlockByName("catalog");

		ArrayList <HomeBlock> blocks = new ArrayList <HomeBlock>(4);
		blocks.add(searchBlock);
		blocks.add(sliderBlock);
		blocks.add(descriptionBlock);
		blocks.add(catalogBlock);

		// Sorts ascending by sort value; for example, search 3, slider 1, description 2 and
		// catalog 4 give the order slider, description, search, catalog. The comparator never
		// returns 0, so the order of blocks with equal sort values is not fixed.
		Collections.sort(blocks, new Comparator<HomeBlock>() {
			public int compare(HomeBlock h1, HomeBlock h2) {
				return h1.getSort() < h2.getSort() ? -1 : 1;
			}
		});

		// Each update method appends a new layout, so the old ones are cleared first; without
		// this, every refresh would stack a second copy of each block.
		blocksLinearLayout.removeAllViews();
		for (HomeBlock block : blocks) {
			updateBlock(block.getBlock());
		}
		activity.updateBottomBar(this, getView(), R.id.ll_shop);

		loadMiniLogo();
		shopScrollView.scrollTo(0, 0);

		final ShopFragment fragment = this;
		if (shopScrollView.getViewTreeObserver() != null) {
			shopScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					// Bottom check: with a content height of 2000, a view height of 800 and
					// scrollY 1200, 1200 + 800 >= 2000 counts as the bottom and is only logged.
					// Any smaller scrollY is stored in lastScrollY.
					if (fragment.isVisible()) {
						int scrollViewHeight = shopScrollView.getChildAt(0).getHeight();
						int scrollY = shopScrollView.getScrollY();
						int height = shopScrollView.getHeight();
						if (scrollY + height >= scrollViewHeight) {
							AppLog.d("flipcat", "hide bottom bar");
						}
						else {
							lastScrollY = scrollY;
						}
					}
				}
			});
		}

		// The consultant flag is cleared before it is acted on, so the consultant screen opens
		// once. The shop data is then reloaded in the background without a dialog.
		if (activity.isConsultant) {
			activity.isConsultant = false;

			activity.showConsultantFragment();
			activity.getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(activity));
		}
		// The add-to-favorites prompt appears only when the model reports that it is still needed
		// for the current sid.
		if (FlipcatModel.getInstance().needShowFavoriteDialog(activity.getSid())) showAddToFavoriteDialog();
	}

	/**
	 * show add to favorites dialog
	 * */
	private void showAddToFavoriteDialog() {
		// Declining marks the prompt as shown at once. Accepting marks it only when the add
		// request succeeds, so after a failed request the prompt can appear again.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	startAddFavoriteTask();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	dialog.dismiss();
		        	FlipcatModel.getInstance().scopeShowedDialog(activity.getSid());
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.question_get_push_from_shop) + " " + activity.getShopResponse().getInfo().getCompany_name())
		    .setPositiveButton(R.string.yes, dialogClickListener)
		    .setNegativeButton(R.string.no, dialogClickListener).show();
	}

	private void startAddFavoriteTask() {
		FavoriteReceiver reciever = new FavoriteReceiver(activity) {
			public void onSuccess(FavoriteResponse result) {
				FlipcatModel.getInstance().scopeShowedDialog(ShopFragment.this.activity.getSid());
				FlipcatUtils.showToastMsg(ShopFragment.this.activity, R.string.request_on_push_complete);
			};

			public void onFailure(String message) {
				FlipcatUtils.showToastMsg(ShopFragment.this.activity, R.string.request_on_push_fail);
			};
		};

		// The Catalog object only carries the shop's sid to the ADD command of FavoriteTask.
		Catalog catalog = new Catalog();
		catalog.setSid(activity.getShopResponse().getInfo().getSid());

		FavoriteTask task = new FavoriteTask(activity, reciever, R.string.request_on_push, catalog, FavoriteTask.Command.ADD);
		task.setNeedBaseBehaviour(true);
		task.execute();
	}

	/**
	 * Update Catalog List View
	 * */
	private void  updateCatalogBlock() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout= inflater.inflate(R.layout.include_block_catalog, null);
		blocksLinearLayout.addView(inflatedLayout);

		catalogListView = (ListView) inflatedLayout.findViewById(R.id.catalogListView);
		// An inactive block keeps its inflated layout but hides the list and returns before any
		// adapter is set.
		if (catalogBlock.isActive()) {
			catalogListView.setVisibility(View.VISIBLE);
		}
		else {
			catalogListView.setVisibility(View.GONE);
			return;
		}

		if (activity.getShopResponse().isUseTileCatalogs()) {
			CatalogsTileAdapter catalogAdapter = new CatalogsTileAdapter(activity, R.layout.catalog_tile_item, activity.getShopResponse().getItems(), catalogListView.getWidth()) {
				@Override
				public void openCatalog(ShopResponse.Item item) {
					// An item with child items opens as a subcatalog. Otherwise it is looked up
					// among the top-level items, and the item list opens only if its count is not
					// zero; an item with a zero count does nothing when tapped.
					if (ShopFragment.this.activity.getShopResponse().getItemsById("" + item.getId()) != null && ShopFragment.this.activity.getShopResponse().getItemsById("" + item.getId()).length > 0) {
						//open subcatalog
						ShopFragment.this.activity.showCatalogFragment(""+item.getId());
					}
					else {
						ShopResponse.Item sub_item = ShopFragment.this.activity.getShopResponse().getItemById(ShopFragment.this.activity.getShopResponse().getItems(), "" + item.getId());
						if (sub_item != null && sub_item.getCount() != 0) {
							//open items
							ShopFragment.this.activity.showItemsFragment("" + item.getId(), String.valueOf(10));
						}
					}
				}
			};
			catalogListView.setAdapter(catalogAdapter);
			// The helper is given the full display width, not the list's own width.
			int width= activity.getWindowManager().getDefaultDisplay().getWidth();
			ru.ellenia.in.other.FlipcatUtils.setTotalHeightOfListView(catalogListView, width);
		}
		else {
			CatalogAdapter catalogAdapter = new CatalogAdapter(activity, R.layout.catalog_item, activity.getShopResponse().getItems());
			catalogListView.setAdapter(catalogAdapter);
			int width= activity.getWindowManager().getDefaultDisplay().getWidth();
			ru.ellenia.in.other.FlipcatUtils.setTotalHeightOfListView(catalogListView, width);
			// ListView Item Click Listener
			catalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View rootView, int position,
						long id) {

					// The adapter row id is used as the item id; the rules are the same as in the
					// tile branch.
					if (activity.getShopResponse().getItemsById("" + id) != null && activity.getShopResponse().getItemsById("" + id).length > 0) {
						//open subcatalog
						activity.showCatalogFragment(""+id);
					}
					else {
						ShopResponse.Item sub_item = activity.getShopResponse().getItemById(activity.getShopResponse().getItems(), "" + id);
						if (sub_item != null && sub_item.getCount() != 0) {
							//open items
							activity.showItemsFragment("" + id, String.valueOf(10));
						}
					}
				}
			});
		}
	}

	private void  updateSliderBlock() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout= inflater.inflate(R.layout.include_block_slider, null);
		blocksLinearLayout.addView(inflatedLayout);

		sliderViewPager = (ViewPager) inflatedLayout.findViewById(R.id.vp_slider);

		// initPager runs only for an active slider, so an inactive slider builds no pages and
		// loads no images.
		if (sliderBlock.isActive()) {
			sliderViewPager.setVisibility(View.VISIBLE);
			initPager();
		}
		else {
			sliderViewPager.setVisibility(View.GONE);
		}

		// Requests a garbage collection after the slider pages are built; the VM may ignore the
		// request.
		System.gc();

	}

	private void  updateDescriptionBlock() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout= inflater.inflate(R.layout.include_block_description, null);
		blocksLinearLayout.addView(inflatedLayout);

		shopTextView = (TextView) inflatedLayout.findViewById(R.id.tv_contact_address);
		// The description block shows the shop's contact address.
		if (descriptionBlock.isActive()) {
			shopTextView.setVisibility(View.VISIBLE);
		}
		else {
			shopTextView.setVisibility(View.GONE);
			return;
		}
		shopTextView.setText(activity.getShopResponse().getInfo().getContact_address());
	}

	private void  updateSearchBlock() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout= inflater.inflate(R.layout.include_block_search, null);
		blocksLinearLayout.addView(inflatedLayout);

		searchEditText = (EditText) inflatedLayout.findViewById(R.id.et_search);
		searchEditText.setOnClickListener(this);

		// The click listener is attached even when the field is hidden. When the activity still
		// holds a non-empty search term, onClick is called directly, so the screen goes straight
		// to the item list.
		if (searchBlock.isActive()) {
			searchEditText.setVisibility(View.VISIBLE);
			if (activity.getTerm() != null && ! activity.getTerm().isEmpty()) {
				onClick(searchEditText);
			}
		}
		else {
			searchEditText.setVisibility(View.GONE);
			return;
		}
	}

	public void setImageUrls(ShopResponse shopResponse) {
		// Example: three main images give an array of length 4, with indices 0 to 2 filled and
		// index 3 left null.
		imageUrls = new String[shopResponse.getInfo().getMain_images().length + 1];
        // Get image url array from the response
        for (int i = 0; i < shopResponse.getInfo().getMain_images().length; i++) {
        	imageUrls[i] = shopResponse.getInfo().getMain_images()[i].getUrl();
        }
	}


	@Override
	public void onClick(View v) {
		// Only the search field is handled. It opens the item list with an empty first argument,
		// then drops focus and hides the soft keyboard so the keyboard does not stay over the new
		// screen.
		switch (v.getId()) {
		case R.id.et_search:
			activity.showItemsFragment("", String.valueOf(10));
			searchEditText.clearFocus();
			InputMethodManager imm = ( InputMethodManager )getActivity().getSystemService( Context.INPUT_METHOD_SERVICE ) ;
	        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

			break;
		}
	}

	public void initPager() {
		// Stops when the fragment has no view, so a slider on a detached fragment gets no pages.
		if (getView() == null) return;

		// The listener removes itself on its first call, so the resize runs once, after the pager
		// has a measured width. Before Jelly Bean the removal method has a different name.
		sliderViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					sliderViewPager.getViewTreeObserver().removeGlobalOnLayoutListener (this);
				} else {
					sliderViewPager.getViewTreeObserver().removeOnGlobalLayoutListener (this);
				}
				// keep the slider's aspect ratio
				int width = sliderViewPager.getWidth();
				// Height is 0.646 of the width; for example, a width of 1000 gives a height of
				// 646.
				int height = (int)(width * 0.646);
				sliderViewPager.setLayoutParams(new LinearLayout.LayoutParams(width, height));

				// Resizing the pager can shift the content, so the screen scrolls back to the top.
				shopScrollView.scrollTo(0, 0);
			}
		});

		// Create view for viewpager pages
	    LayoutInflater inflater = LayoutInflater.from(activity);
	    final List<View> pages = new ArrayList<View>();

	    for (int i=0; i<imageUrls.length; i++) {
	    	// Null entries, including the trailing extra slot, are skipped, so the adapter holds
	    	// one page for each image URL present.
	    	if (imageUrls[i] != null) {
	    		View page = inflater.inflate(R.layout.slider_item, null);
	    		FlipcatImageView pictureImageView = (FlipcatImageView) page.findViewById(R.id.iv_picture);
	    		pictureImageView.setSlider(true);

	    		loadImage(i, imageUrls[i], pictureImageView, true);
	    		pages.add(page);
	    	}
	    }

		SliderAdapter pagerAdapter = new SliderAdapter(pages);
		sliderViewPager.setAdapter(pagerAdapter);
		sliderViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks an ancestor four levels up not to intercept touches, so horizontal swipes
				// stay with the pager. Returning false lets the pager handle the event as usual.
				v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		sliderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The request is repeated on every scroll step while a page is moving.
				sliderViewPager.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	public void loadMiniLogo() {
		FlipcatImageView miniLogoImageView = (FlipcatImageView)activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_mini_logo);

		String imageUrl = activity.getShopResponse().getInfo().getLogotype_url();
		String imageFile = activity.urlToFullImagePath(imageUrl);
		File imgFile = new  File(imageFile);

	    // A logo file already on disk is shown by the activity. If there is none, the view is set
	    // transparent and the logo is downloaded.
	    if (imgFile.exists()) {
	    	activity.updateMiniLogo();
	    }
	    else {
	    	miniLogoImageView.setImageResource(android.R.color.transparent);
	    	loadImage(-2, imageUrl, miniLogoImageView, false);
	    }
	}

	/**
	 * Each breakText call takes as many characters as fit in width, and each call counts as one
	 * line. Newlines inside that chunk add one line each. The total height is lines times the line
	 * height, plus a quarter of the line height for each gap between lines. Example: 3 lines with
	 * a line height of 20 give 60 + 2 × 20 × 0.25 = 70. An empty string gives 0.
	 */
	public int getHeightOfMultiLineText( String str, float textSize, int width) {

	    int h  = 0;
	    TextPaint paint2 = new TextPaint();
	    paint2.setTextSize(textSize);

	    int charCount ;
	    int startPos  = 0;
	    int endPos    = str.length( );
	    int counter   = 0;
	    while( startPos < endPos ) {
	        charCount  =  paint2.breakText( str, startPos, endPos, true, width, null);
        	startPos   += charCount;
        	counter    += 1;

	        int containsCount = containsCount(str.substring(startPos - charCount, startPos), "\n");
	        if (containsCount > 0)
	        	counter+=containsCount;
	    }

	    // measure the height of a single text line
	    Rect bounds =new Rect();
	    // "Yy" has both a tall letter and a descender, so its bounds give the height of a full
	    // line of text.
	    paint2.getTextBounds("Yy", 0, 2, bounds);

	    double lineSpace=Math.max(0, (counter-1) * bounds.height()  * 0.25);
	    h = (int)Math.floor((counter   * bounds.height()+lineSpace));
	    return h;
	}

	/**
	 * Counts occurrences that do not overlap, because the search moves past each match by the
	 * pattern length; for example, "a\nb\n" with "\n" gives 2.
	 */
	public int containsCount( String str,String pattern ) {
	    int counter = 0;
	    int pos = 0;
	    while(pos != -1) {
	    	pos = str.indexOf(pattern, pos);
	    	if (pos != -1) {
	        	counter++;
	        	pos+=pattern.length();
	    	}
	    }
	    return counter;
	}

	/**
	 * Counts only width-based breaks, unlike getHeightOfMultiLineText, which also counts newlines.
	 * An empty string gives 0.
	 */
	public int getLineCountOfMultiLineText( String str, float textSize, int width) {
	    int counter     = 0;
	    int charCount = 0;
	    int startPos  = 0;
	    int endPos    = str.length( );
	    TextPaint paint2 = new TextPaint();
	    paint2.setTextSize(textSize);
	    while( startPos < endPos ){
	        charCount  =  paint2.breakText(str, startPos, endPos, true, width, null);
	        startPos   += charCount;
	        counter    += 1;
	    }

	    return counter;
	}
}
