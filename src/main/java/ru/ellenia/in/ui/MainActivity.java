/*
 * Hosts the shop's single-screen UI: it reads the launch intent into shop, session, news, cart and
 * payment state, then swaps fragments in the fl_main container while a six-tab bottom bar and the
 * action-bar buttons drive the navigation. Each show method starts a transaction that replaces the
 * container and records a back-stack entry whose name matches the fragment tag, and clearBackStack
 * plus onBackPressed keep that stack consistent. The bottom bar is slid in and out by
 * showHideBottomBar, and tabsDirection records which way the next slide goes. Registered
 * BottomBarListener objects resize the content area during each slide. After a card payment,
 * onStart starts an order check in AlbaIntentService, and the outcome comes back through
 * onReceiveResult as a success or failure dialog. A Volley request started in onCreate stores the
 * shop's card-payment parameters through AlbaKeysStore.
 */
package ru.ellenia.in.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bugsense.trace.BugSenseHandler;
import com.evtato.android.commons.log.AppLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ru.ellenia.in.db.AlbaKeysStore;
import ru.ellenia.in.net.AlbaParams.AlbaParam;
import ru.ellenia.in.net.catalog.CatalogResponse;
import ru.ellenia.in.net.filters.FiltersReceiver;
import ru.ellenia.in.net.filters.FiltersResponse;
import ru.ellenia.in.net.filters.FiltersTask;
import ru.ellenia.in.net.history.HistoryResponse;
import ru.ellenia.in.net.info_page.InfoPageResponse;
import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.listnews.ListNewsResponse;
import ru.ellenia.in.net.shop.ShopBackgroundReceiver;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.other.BasketData;
import ru.ellenia.in.other.DrawableUtils;
import ru.ellenia.in.other.FlipcatUtils;
import ru.ellenia.in.other.Preferences;
import ru.ellenia.in.receiver.AlbaIntentService;
import ru.ellenia.in.receiver.PayResendReceiver.AlbaResultReceiver;
import ru.ellenia.in.ui.fragments.AddressesFragment;
import ru.ellenia.in.ui.fragments.BaseFragment;
import ru.ellenia.in.ui.fragments.BasketFragment;
import ru.ellenia.in.ui.fragments.BuyFragment;
import ru.ellenia.in.ui.fragments.CatalogFragment;
import ru.ellenia.in.ui.fragments.ConsultantFragment;
import ru.ellenia.in.ui.fragments.ContactsFragment;
import ru.ellenia.in.ui.fragments.FavoritesFragment;
import ru.ellenia.in.ui.fragments.FilterCustomFragment;
import ru.ellenia.in.ui.fragments.FilterFragment;
import ru.ellenia.in.ui.fragments.FilterPriceFragment;
import ru.ellenia.in.ui.fragments.FilterSortFragment;
import ru.ellenia.in.ui.fragments.GalleryFragment;
import ru.ellenia.in.ui.fragments.HistoryFragment;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.ellenia.in.ui.fragments.InfoPagesFragment;
import ru.ellenia.in.ui.fragments.ItemsFragment;
import ru.ellenia.in.ui.fragments.ListNewsFragment;
import ru.ellenia.in.ui.fragments.LoyaltyFragment;
import ru.ellenia.in.ui.fragments.MergeParamFragment;
import ru.ellenia.in.ui.fragments.NewsFragment;
import ru.ellenia.in.ui.fragments.OrderFragment;
import ru.ellenia.in.ui.fragments.ShopFragment;
import ru.ellenia.in.ui.fragments.ShopSettingsFragment;
import ru.ellenia.in.ui.fragments.UrlFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.News.NewsResponse;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.History;
import ru.lanvivan.vvvshop.other.IntentUtils;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.fragments.News_Fragment;

/**
 * Acts as the touch listener for every bar and action-bar button, and as the receiver for
 * AlbaIntentService results. It also gets the network constants from NetConstants.
 */
public class MainActivity extends CommonActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, NetConstants, AlbaResultReceiver.Receiver {

	private static boolean isStartApp=true; //Старт приложения (первый запуск)


	/**
	 * The direction of the next bottom-bar slide: 1 while the bar is shown, so the next toggle
	 * moves it down by its height, and -1 while it is hidden. Every completed slide multiplies it
	 * by -1.
	 */
	private int tabsDirection = 1;

	/**
	 * Maps a currency code to its display string. createCurrencies fills it with three codes, and
	 * getCurrency does the lookup.
	 */
	private HashMap<String, String> currencies = new HashMap<String, String>();



	/**
	 * листенер для уведомления фрагментов о закрытии нижней панели
	 */
	public static interface BottomBarListener {
		/**
		 * handleBottomBarHide calls this at once, before the bar starts sliding. showBottomBar is
		 * called through handleBottomBarShow after a 350 ms delay.
		 */
		void hideBottomBar();

		void showBottomBar();
	}

	/**
	 * Listeners told about each slide. addBottomBarListener keeps it free of duplicates.
	 */
	private List<BottomBarListener> listeners = new ArrayList<MainActivity.BottomBarListener>();

	// open basket once the shop is loaded, if cart items were passed in the intent
	private boolean isBasketMode = false;

	// the payment result passed in the intent has already been handled
	private boolean isPaymentChecked = false;

	/**
	 * Created in onCreate and stopped in onDestroy, so its dispatcher threads end with the
	 * activity.
	 */
	private RequestQueue queue;

	/** Receiver для сообщений от AlbaIntentService */
	private AlbaResultReceiver resultReceiver = null;

	/**
	 * Result codes from AlbaIntentService: 1007 means the order failed and 1008 means it was paid.
	 * Any other code is only logged.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		Log.d("MainActivity", "Result code: " + String.valueOf(resultCode));
		switch (resultCode) {
			case 1007:
				PutOrderFailed(resultData);
				break;
			case 1008:
				PutOrderSuccess(resultData);
				break;
			default:
				Log.e("MainActivity", "Unknown result code: " + String.valueOf(resultCode));
				break;
		}
	}

	/**
	 * Each resume builds a new receiver bound to this activity. Results posted through its Handler
	 * are delivered on the main thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resultReceiver = new AlbaResultReceiver(new Handler());
		resultReceiver.setReceiver(this);
	}

	/**
	 * Static, so it can show a message with an OK button that only dismisses it, using any Context
	 * the caller passes in.
	 */
	static public void showAlert(String strMsg, final Context con){

		android.app.AlertDialog.Builder bld = new  android.app.AlertDialog.Builder(con);
		bld.setMessage(strMsg);
		bld.setPositiveButton(" OK", new  android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		bld.show();

	}

	/**
	 * Сообщение о том, что заказ оплачен.
	 */
	public void PutOrderSuccess(Bundle result) {
		// Re-reads the launch intent into extras. COMPANY_NAME was set in onStart from that same
		// payment intent, so it heads the message shown in the dialog.
		readIntent();
		extras.getString("CURRENCY");
		String msg = COMPANY_NAME;
		msg += "\n" + result.getString("ru.ellenia.status.order.success");
		CreateDialog(getResources().getString(R.string.order_paid), msg);
	}

	/**
	 * Сообщение об ошибках при размещении или оплате заказа.
	 */
	public void PutOrderFailed(Bundle result) {
		// Builds the message from the service's error text plus SYS_ORDER_ID from the launch
		// extras. If the service sent no error text, string concatenation turns the null into the
		// word null.
		String msg = result.getString("ru.ellenia.status.order.error");
		msg += "\nOrder fail";
		String orderID = extras.getString("SYS_ORDER_ID");
		msg += "\norder_id=" + orderID;
		CreateDialog("Order fail", msg);
	}

	/**
	 * The order of steps matters here: the layout is set first so findViewById can resolve the bar
	 * views, the intent is read next so later steps can use extras, and the shop fragment is added
	 * before the basket and image loader are set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
      	super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Clears any filter id kept from an earlier session, so the catalogue starts unfiltered.
		preferences.setFilterId(null);

		setOnTouchListener(this);
		
		initActionBar(R.layout.shop_title);
		
		((ImageView)actionBar.getCustomView().findViewById(R.id.iv_pda)).setImageResource(R.drawable.ic_home);
		
		updateActionBar(true, false, true, true, false, false, false, false);
		
		setActionBarTouchListener();

		// Fills the extras field used by every lookup below. extras must be non-null from here on.
		readIntent();

		String news = extras.getString("NEWS");

		String end_payment = extras.getString("END_PAYMENT");

		Object[] items = (Object[]) extras.getSerializable("CART_ITEMS");

		// check news
		if (news != null) {
			// When NEWS is present, the news item comes from the shared FlipcatModel rather than
			// from the intent, and its id takes precedence over NEWS_ID.
			FlipcatModel model = FlipcatModel.getInstance();
			newsItem = model.getNewsResponse();
			if (newsItem != null) newsId = newsItem.getId(); 
		}

		// нет news - смотрим NEWS_ID
		if (newsId == null) newsId = extras.getString("NEWS_ID");

		// SHOP_ID, SID, TERM and the notification fields all come straight from the launch intent.
		// SID is stored both as shopSid and as sid.
		shopId = extras.getString("SHOP_ID");
		shopSid = extras.getString("SID");
		term = extras.getString("TERM");
		notifyText = extras.getString("NOTIFY_TEXT");
		isConsultant = extras.getBoolean("NOTIFY_IS_CONSULTANT");
		sid = extras.getString("SID");
		// Attaches the session id to crash reports sent through BugSense.
		BugSenseHandler.addCrashExtraData("sid", sid);

		fields = (ArrayList<HistoryResponse.Order.Field>) extras.getSerializable("CART_FIELDS");

		// Adds the first fragment, which becomes the bottom entry of the back stack. onBackPressed
		// finishes the activity instead of popping it.
		addShopFragment();

		createBasketData();

		if (notifyText!=null) {

			if(!isConsultant) {

				showAlert(notifyText, this);
			}
		}

		// The intent's cart replaces the saved basket. Repeated items are counted, so items [A, A,
		// B] become A with count 2 and B with count 1. isBasketMode makes setShopResponse open the
		// basket once the shop has loaded.
		if (items != null) {
			isBasketMode = true;

			getBasketData().getGoodItems().clear();
			for (Object object : items) {
				ItemsResponse.Item item = (ItemsResponse.Item) object;

				if (getBasketData().exists(item.getId())) {					
					BasketData.GoodItem goodItem = getBasketData().getGoodItemById(item.getId());					
					goodItem.setCount(goodItem.getCount() + 1);
				} else {
					BasketData.GoodItem goodItem = getBasketData().new GoodItem(item.getId(), item, 1);
					getBasketData().getGoodItems().add(goodItem);
				}

			}
			// Persists the rebuilt basket so other screens read the same contents.
			saveBasketToPreferences();
		}
		
		initImageLoader();

		// init history
		history = new History(this);
		// Loads the saved history list right away, so getHistory returns populated data.
		history.loadHistoryList();

		// A RESULT of 0 after a payment empties both the in-memory basket and the stored basket,
		// and refreshes the counter shown on the action bar.
		if (end_payment != null) {
			if (extras.getLong("RESULT") == 0) {	
				setBasketData(new BasketData());
				updateActionBarCounter();
				if(preferences == null) {
					preferences = new Preferences(this);}
				//удаляем корзину после уcпешной оплаты
				preferences.setBasket(null, null);}
		}

		createCurrencies();//валюты

		if (news != null) {//если были новоти

			// Opening from a news notification selects the news tab. setSelectedTab does nothing
			// until a shop response exists.
			setSelectedTab(TAB_NEWS);
		}

		// The request queue must exist before the shop request below is added to it.
		queue = Volley.newRequestQueue(MainActivity.this);

		String url = "https://api.storefront.example/api/shop.json?sid=" + getIntent().getStringExtra("SID");

		 // Fetches the shop description for the SID from the launch intent. Only its payment
		 // parameters are used here, and they are saved when the response arrives.
		 stringRequest = new JsonObjectRequest
				(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject jsonObject){


								try {
									// Nothing is stored unless the response has an info object
									// that contains params. Each key that is missing falls back to
									// an empty string or 0.
									if (jsonObject != null)
									   if (jsonObject.has("info"))
									   {

										   JSONObject states = jsonObject.getJSONObject("info");

										   //Получаем ключи оплаты картой
									      AlbaParam alba = new AlbaParam();

										   if (states.has("params")){


								                JSONObject params = states.getJSONObject("params");
												if (params.has("card_payment_key"))
								                alba.setAlbaKey(params.getString("card_payment_key"));
												else  alba.setAlbaKey("");
												if (params.has("card_secret_key"))
								                alba.setAlbaSecretKey(params.getString("card_secret_key"));
												else  alba.setAlbaSecretKey("");
												if (params.has("card_payment_id"))
								                alba.setAlbaId(params.getInt("card_payment_id"));
												else alba.setAlbaId(0);
												if (params.has("card_payment_recurrent "))
								                alba.setRecurrent(params.getInt("card_payment_recurrent "));
												else alba.setRecurrent(0);


												// Saves all four payment values together, including
												// the defaults, so values stored earlier are
												// overwritten.
												AlbaKeysStore.saveAlbaParams(MainActivity.this, alba);

								               }
									   }

								}

							catch (Exception ex)
								{
									// Any JSON parsing failure is only printed, and no parameters
									// are saved in that case.
									ex.printStackTrace();
							    }

							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						int count = 0;
						int count1=  count + 1;
					}
				});

// Add the request to the RequestQueue.
		queue.add(stringRequest);
	}

	/**
	 * Removes the fragment first if it is already added, then adds it to fl_main with its own
	 * back-stack entry.
	 */
	private void   showNewsFragment() {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (news_Fragment == null) {
			news_Fragment = new News_Fragment();
		}
		if (news_Fragment.isAdded())
			ft.remove(news_Fragment);
		ft.add(R.id.fl_main, news_Fragment, "News_Fragment");
		ft.addToBackStack("News_Fragment");
		ft.commitAllowingStateLoss();


	}

	/**
	 * Display strings for the currency codes that getCurrentCurrency can resolve. Any other code
	 * maps to null.
	 */
	private void createCurrencies() {	    
		currencies.put("RUR", getString(R.string.rur));
		currencies.put("TMM", getString(R.string.tmm));
		currencies.put("USD", getString(R.string.usd));
	}

	// создание внутренней переменной для картиночек
	public void initBottomBar() {
		// Both arrays follow the order of the TAB_ constants, so index i is the layout and icon of
		// tab i.
		final int[] tabs = new int[] {R.id.ll_home, R.id.ll_favorites, R.id.ll_news_bar, R.id.ll_contacts, R.id.ll_loyality, R.id.ll_consultant};
		final int[] imageTabs = new int[] {R.id.iv_home, R.id.iv_favorites, R.id.iv_news_bar, R.id.iv_contacts, R.id.iv_loyalty, R.id.iv_consultant};

		bottomLayouts = new LinearLayout[tabs.length];
		bottomImageViews = new ImageView[tabs.length];
		for (int i = 0; i < tabs.length; i++) {
			bottomLayouts[i] = (LinearLayout) findViewById(tabs[i]);
			bottomImageViews[i] = (ImageView) findViewById(imageTabs[i]);
		}
		
		// The content container whose bottom margin and padding the listener below changes as the
		// bar moves.
		final View content = findViewById(R.id.fl_main);
		
		// This listener is registered once, when the bottom bar is first set up. From then on it
		// resizes the content for every slide.
		final BottomBarListener bottomBarListener = new BottomBarListener() {
			
			@Override
			public void hideBottomBar() {
				  // Over 300 ms, drives the content's bottom margin with the animated value,
				  // ending at 0. Only RelativeLayout and FrameLayout params are handled.
				  ValueAnimator animator = ValueAnimator.ofInt(0);
			      animator.setDuration(300);
			      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			         @Override
			         public void onAnimationUpdate(ValueAnimator animation) {
			             if (content.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			            	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
			            	 params.setMargins(0, 0, 0, (Integer)animation.getAnimatedValue());
			            	 content.setLayoutParams(params);
						} else if (content.getLayoutParams() instanceof FrameLayout.LayoutParams) {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
			            	 params.setMargins(0, 0, 0, (Integer)animation.getAnimatedValue());
			            	 content.setLayoutParams(params);
							
						}
			             
			         }
			      });
			      animator.start();
			      
			      
			      
			      // Removes the padding right away, so the content reaches the bottom edge while
			      // the bar is hidden.
			      content.setPadding(0, 0, 0, 0);
			}
			
			@Override
			public void showBottomBar() {
				  
				  // Animates the margin to the bar height less the swipe handle. For example, a
				  // 150 px bar with a 30 px handle gives 120 px.
				  ValueAnimator animator = ValueAnimator.ofInt(getBottomBarHeight());
			      animator.setDuration(300);
			      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			         @Override
			         public void onAnimationUpdate(ValueAnimator animation) {
			        	 if (content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			        		 ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)content.getLayoutParams();
			        		 
			                 params.setMargins(0, 0, 0, (Integer)animation.getAnimatedValue());
			                 content.setLayoutParams(params); 
			             }
			         }
			      });
			      animator.start();
			      
			     
			      // Keeps room for the swipe handle, which stays on screen.
			      content.setPadding(0, 0, 0, getBottomBarSwipeHeight());
			}
		};
		
		addBottomBarListener(bottomBarListener);
				
			
		
		// Waits 250 ms so the bar has been laid out. Before that, getHeight would return 0.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
					bottomBarListener.showBottomBar();
				}
		}, 250);
		
	  }

	// установка текущей картинки
	public void setSelectedTab(int position) {
		
		// Needs a shop response, because the tint comes from its button colour. position must be 0
		// to 5, since it indexes both arrays and values outside that range throw.
		if (getShopResponse() != null) {
			
			int selectColor = getShopButtonColor();
			
			// Bar views are looked up lazily on the first call, which also registers the resize
			// listener.
			if (bottomLayouts == null) {
				initBottomBar();
			}
			
			
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_tabs);
			if (linearLayout != null) {
				Drawable backDrawable = DrawableUtils.getFilteredDrawable(R.drawable.tab_back_white, selectColor, PorterDuff.Mode.MULTIPLY, MainActivity.this);
				linearLayout.setBackgroundDrawable(backDrawable);
			}
			
			// Only the selected tab gets the selected background. The others have their background
			// resource cleared.
			for (int i = 0; i < bottomLayouts.length; i++) {
				
				if (i == position) {					
					
					
					Drawable backDrawable = DrawableUtils.getFilteredDrawable(R.drawable.tab_back_selected_white, selectColor, PorterDuff.Mode.MULTIPLY, MainActivity.this);
					bottomLayouts[i].setBackgroundDrawable(backDrawable);
				} else {
					
					DrawableUtils.getFilteredDrawable(R.drawable.tab_back_white, selectColor, PorterDuff.Mode.MULTIPLY, MainActivity.this);
					bottomLayouts[i].setBackgroundResource(0);
				}
			}
			
			// Resets every icon to white, so only the icon tinted below shows the shop colour.
			bottomImageViews[0].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_catalog, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
			bottomImageViews[1].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_favorites, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
			bottomImageViews[2].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_news, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
			bottomImageViews[3].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_info, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
			bottomImageViews[4].setImageDrawable(DrawableUtils.getFilteredDrawable(getBottom_bar_loyalty(), Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
			bottomImageViews[5].setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_consultant, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
			
			
			int drawable = 0;
			
			// The drawable for each position mirrors the icon set above. If the position has no
			// case, drawable stays 0.
			switch (position) {
			case TAB_HOME:
				drawable = R.drawable.bottom_bar_catalog;
				break;

			case TAB_FAVORITES:
				drawable = R.drawable.bottom_bar_favorites;
				break;
				
			case TAB_NEWS:
				drawable = R.drawable.bottom_bar_news;
				break;
				
			case TAB_CONTACTS:
				drawable = R.drawable.bottom_bar_info;
				break;
				
			case TAB_LOYALTY:
				drawable = getBottom_bar_loyalty();
				break;
				
			case TAB_CONSULTANT:
				drawable = R.drawable.bottom_bar_consultant;
				break;
			}
			
			// Tints only the selected tab's icon with the shop colour.
			bottomImageViews[position].setImageDrawable(DrawableUtils.getFilteredDrawable(drawable, selectColor, PorterDuff.Mode.MULTIPLY, this));
		}
	}

	/**
	 * The swipe handle and all six tabs share one listener, which onTouch dispatches by view id.
	 */
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		findViewById(R.id.iv_swipe).setOnTouchListener(onTouchListener);
		findViewById(R.id.ll_home).setOnTouchListener(onTouchListener);
		findViewById(R.id.ll_favorites).setOnTouchListener(onTouchListener);
		findViewById(R.id.ll_news_bar).setOnTouchListener(onTouchListener);
		findViewById(R.id.ll_contacts).setOnTouchListener(onTouchListener);
		findViewById(R.id.ll_loyality).setOnTouchListener(onTouchListener);
		findViewById(R.id.ll_consultant).setOnTouchListener(onTouchListener);
	}

	public int getTabsDirection() {
		return tabsDirection;
	}

	public void setTabsDirection(int tabsDirection) {
		this.tabsDirection = tabsDirection;
	}


	/**
	 * Called from onTouch on ACTION_UP with the touched view. Tab buttons clear the whole back
	 * stack before showing their screen, so each tab starts a fresh stack.
	 */
	public void  barClick(View v) {

		switch (v.getId()) {
			case R.id.ll_home:
				clearBackStack();

				showShopFragment();
				// Each tab switch also restarts the shop fragment's background load.
				getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(MainActivity.this));
				break;
			case R.id.ll_favorites:
				clearBackStack();
				showFavoriteFragment(null);
				getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(MainActivity.this));
				break;
			case R.id.ll_news_bar:
				clearBackStack();
				showListNewsFragment();
				getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(MainActivity.this));
				break;
			case R.id.ll_contacts:
				clearBackStack();
				showContactsFragment();
				getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(MainActivity.this));
				break;
			case R.id.ll_loyality:
				clearBackStack();
				showLoyaltyFragment();
				getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(MainActivity.this));
				break;
			case R.id.ll_consultant:
				clearBackStack();
				showConsultantFragment();
				getShopFragment().startTask(false, new ShopBackgroundReceiver<ShopResponse>(MainActivity.this));
				break;
			// The back and no buttons both go through goBack.
			case R.id.iv_back:
				goBack();

				break;
			case R.id.iv_no:
				goBack();
				break;
			case R.id.tv_history:

				showHistoryFragment();
				break;
			// The yes button acts on whichever of the basket, info or filter screens is visible,
			// checked in that order.
			case R.id.iv_yes:
				if (getBasketFragment()!=null && getBasketFragment().isVisible()) {
					if (getBasketData().getGoodItems().size()>0) {
						// The total must be strictly above the minimum. With a minimum of 500, a
						// total of 500.00 shows the error and 500.01 moves on to the order form.
						if (getShopResponse().getInfo().getParams().getMinimal_order() < getBasketData().getTotalPriceFloat()) {
							showInfoFragment();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(R.string.error);
							builder.setMessage(String.format(getString(R.string.summ_cannot_be_less_than_d_s), getShopResponse().getInfo().getParams().getMinimal_order(), getCurrentCurrency()));
							builder.setPositiveButton(android.R.string.ok, null);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				} else  if (getInfoFragment()!=null && getInfoFragment().isVisible()) {
					// Sends the order only when the info form's fields validate. Otherwise the
					// fragment shows its own error.
					if (getInfoFragment().isFieldsOK()) {
						getInfoFragment().startOrderTask() ;
						hideKeyboard();

					} else getInfoFragment().showError();
				} else  if (getFilterFragment()!=null && getFilterFragment().isVisible()) {
					// Leaving the filter screen marks the items list for a new request, so it
					// reloads with the new filter.
					itemsFragment.setNeedRequest(true);
					goBack();
				}
				break;
			case R.id.iv_pda:
				clearBackStack();

				startFlipcatActivity();
				break;				
			// Opens the filter screen for the catalogue id last set through showItemsFragment or
			// setItemId.
			case R.id.iv_filter:
			
				showFilterFragment(getItemId());
				break;
			case R.id.iv_settings:
			
				showSettingsFragment();
				break;
			case R.id.iv_basket:					
				//показыает корзину
				startBasketActivity();
			break;	
			case R.id.iv_call_consultant:
			
				callConsultant();
				break;		
			case R.id.iv_repeat:
			
				showRepeatDialog();
				break;	
		}

	}

	/**
	 * Opens FlipcatActivity in a new task without a transition. The extra fs is set to 1.
	 */
	public void startFlipcatActivity() {
		Intent intent = new Intent(this, FlipcatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fs", 1);
		startActivity(intent);
	}

	/**
	 * Dials the consultant phone number from the shop parameters, so a loaded shop response is
	 * required.
	 */
	private void callConsultant() {
		IntentUtils.doCall(this, getShopResponse().getInfo().getParams().getConsultant_data().getPhone());
	}

	/**
	 * Passes the shop id, SID, button colour, full shop response and cart fields, because
	 * BasketActivity reads its state from these extras. The screen slides in from below.
	 */
	public void startBasketActivity() {
		Intent intent = new Intent(this, BasketActivity.class);
		intent.putExtra("SHOP_ID", getShopId());
		intent.putExtra("SID", getSid());					

		intent.putExtra("SELECT_COLOR", getShopResponse().getInfo().getParams().getButton_color());

		getShopResponse();
		intent.putExtra("SHOP_RESPONSE", getShopResponse());

		intent.putExtra("CART_FIELDS", fields);

		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}


	/**
	 * A yes copies the order's basket into the current basket, saves it and opens the basket
	 * screen, but only when orderFragment is set.
	 */
	public void showRepeatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle("");		
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();



				if (orderFragment!=null) {					
					setBasketData(orderFragment.getBasketData());					
					saveBasketToPreferences();
					startBasketActivity();
				}
			}
		});
		builder.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setMessage(R.string.repeat_order_question);
		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private FilterFragment getFilterFragment() {
		return filterFragment;
	}

	/**
	 * Reuses one FilterFragment and sets its catalogue id before each showing.
	 */
	private void showFilterFragment(String itemId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (filterFragment == null) {
			filterFragment = new FilterFragment();
		}
		filterFragment.setCatalogId(itemId);
		ft.replace(R.id.fl_main, filterFragment, "FilterFragment");
		ft.addToBackStack("FilterFragment");
		ft.commitAllowingStateLoss();
	}


	private InfoFragment getInfoFragment() {
		return infoFragment;
	}

	/**
	 * Reuses a single HistoryFragment instance each time it is shown.
	 */
	private void showHistoryFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (historyFragment == null) {
			historyFragment = new HistoryFragment();
		}
		ft.replace(R.id.fl_main, historyFragment, "HistoryFragment");
		ft.addToBackStack("HistoryFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Only the swipe handle toggles the bar. barClick ignores its id, because no case matches it.
	 */
	private void swipeClick(View v) {
		if (v.getId()==R.id.iv_swipe) {
			showHideBottomBar();
		}	
	}

	/**
	 * Toggles only while the bar is hidden, so calling it twice does not hide the bar again.
	 */
	public void showBottomBar() {
		if (getTabsDirection()<=0) {
			showHideBottomBar();
		}
	}

	/**
	 * Toggles only while the bar is shown.
	 */
	public void hideBottomBar() {
		if (getTabsDirection()>0) {
			showHideBottomBar();
		}
	}
	
	public void hideBottomBarNoAnimation() {
		if (getTabsDirection()>0) {
			showHideBottomBarNoAnimation();
		}
	}

	/**
	 * The tab strip's height less the swipe handle's height, which is the margin the content needs
	 * while the bar is up. It is 0 before layout.
	 */
	private int getBottomBarHeight() {
		LinearLayout bottomBar = (LinearLayout)findViewById(R.id.ll_tabs);
		return bottomBar.getHeight() - getBottomBarSwipeHeight();
	}

	private int getBottomBarSwipeHeight() {
		ImageView iv_swipe = (ImageView)findViewById(R.id.iv_swipe);
		return iv_swipe.getHeight();
	}

	// свайп бар
	private void showHideBottomBar() {

		// Listeners are notified first, with hide at once and show after 350 ms. The bar itself
		// then slides for 300 ms.
		if (getTabsDirection()>0) {

			handleBottomBarHide();

		} else {

			handleBottomBarShow();
		}

		// bar_bottom is the view that moves, while the ll_tabs height sets the distance it
		// travels.
		final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.bar_bottom);

		// Starts a slide only when no slide is running, so taps during the 300 ms slide do not
		// stack offsets or flip tabsDirection twice.
		if (linearLayout.getAnimation()==null || !linearLayout.getAnimation().hasStarted() || linearLayout.getAnimation().hasEnded()) {
			LinearLayout bottomBar = (LinearLayout)findViewById(R.id.ll_tabs);
			final int height = bottomBar.getHeight();

			// With direction 1 and height 120, the bar moves 120 px down. With direction -1, it
			// moves 120 px up.
			final TranslateAnimation trFrom = new TranslateAnimation(0, 0, 0, getTabsDirection()*height);
			trFrom.setRepeatMode(0);

			trFrom.setDuration(300);

			// Fill-after keeps the bar at the end position until onAnimationEnd moves the view
			// itself there.
			if (Build.VERSION.SDK_INT>=11) {
				trFrom.setFillEnabled(true);
				trFrom.setFillAfter(true);
			} else {
				trFrom.setFillEnabled(true);
				trFrom.setFillAfter(true);
			}

			trFrom.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					
					// Commits the offset into the view's real position and then drops the fill, so
					// the translation is not applied on top of the new position.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
						linearLayout.setY(linearLayout.getY()+height*getTabsDirection());
						animation.setFillAfter(false);

						
					} else { 
						
						FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) linearLayout.getLayoutParams();
				         params.topMargin-= height*getTabsDirection();
				         linearLayout.setLayoutParams(params);
				         animation.setFillAfter(false);
						
					}
					
					// The fragment in fl_main sets or removes the bottom padding of its resized
					// view. Its id must be above 0, and the choice uses tabsDirection before it is
					// flipped.
					BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fl_main);
					if (fragment!=null) {
						int bottomPaddedViewId = fragment.getResizedViewId();
						if (bottomPaddedViewId > 0) {
							if (getTabsDirection() > 0)
								fragment.clearBottomSpace((MainActivity)fragment.getActivity(), fragment.getView(), bottomPaddedViewId);
							else
								fragment.setBottomSpace((MainActivity)fragment.getActivity(), fragment.getView(), bottomPaddedViewId);
						}	
						
					}
					// Flips the direction only after the move is done, so a slide counts once it
					// has finished.
					setTabsDirection(getTabsDirection()*-1);
				}
			});
			linearLayout.startAnimation(trFrom);
		}
	}

	/**
	 * Runs the same steps as showHideBottomBar with a zero-length animation, so the bar jumps into
	 * place.
	 */
	private void showHideBottomBarNoAnimation() {

		if (getTabsDirection()>0) {

			handleBottomBarHide();

		} else {

			handleBottomBarShow();
		}

		final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.bar_bottom);

		if (linearLayout.getAnimation()==null || !linearLayout.getAnimation().hasStarted() || linearLayout.getAnimation().hasEnded()) {
			LinearLayout bottomBar = (LinearLayout)findViewById(R.id.ll_tabs);
			final int height = bottomBar.getHeight();

			final TranslateAnimation trFrom = new TranslateAnimation(0, 0, 0, getTabsDirection()*height);
			trFrom.setRepeatMode(0);

			trFrom.setDuration(0);

			if (Build.VERSION.SDK_INT>=11) {
				trFrom.setFillEnabled(true);
				trFrom.setFillAfter(true);
			} else {
				trFrom.setFillEnabled(true);
				trFrom.setFillAfter(true);
			}

			trFrom.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
						linearLayout.setY(linearLayout.getY()+height*getTabsDirection());
						animation.setFillAfter(false);

						
					} else { 
						
						FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) linearLayout.getLayoutParams();
				         params.topMargin-= height*getTabsDirection();
				         linearLayout.setLayoutParams(params);
				         animation.setFillAfter(false);
						
					}
					
					BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fl_main);
					if (fragment!=null) {
						int bottomPaddedViewId = fragment.getResizedViewId();
						if (bottomPaddedViewId > 0) {
							if (getTabsDirection() > 0)
								fragment.clearBottomSpace((MainActivity)fragment.getActivity(), fragment.getView(), bottomPaddedViewId);
							else
								fragment.setBottomSpace((MainActivity)fragment.getActivity(), fragment.getView(), bottomPaddedViewId);
						}	
						
					}
					setTabsDirection(getTabsDirection()*-1);
				}
			});
			linearLayout.startAnimation(trFrom);
		}
	}

	/**
	 * Acts only on ACTION_UP: the swipe toggle and the button action run first, then the touched
	 * tab's icon is reset to white.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_UP) {
			swipeClick(v);
			barClick(v);

			switch (v.getId()) {
				case R.id.ll_home:
					ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
					iv_home.setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_catalog, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
					break;
				case R.id.ll_favorites:
					ImageView iv_fav = (ImageView)findViewById(R.id.iv_favorites);
					iv_fav.setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_favorites, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
					break;
				case R.id.ll_news_bar:					
					iv_fav = (ImageView)findViewById(R.id.iv_news_bar);
					iv_fav.setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_news, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
					break;
				case R.id.ll_contacts:					
					iv_fav = (ImageView)findViewById(R.id.iv_contacts);
					iv_fav.setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_info, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
					break;
				case R.id.ll_loyality:					
					iv_fav = (ImageView)findViewById(R.id.iv_loyalty);
					iv_fav.setImageDrawable(DrawableUtils.getFilteredDrawable(getBottom_bar_loyalty(), Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
					break;
				case R.id.ll_consultant:					
					iv_fav = (ImageView)findViewById(R.id.iv_consultant);
					iv_fav.setImageDrawable(DrawableUtils.getFilteredDrawable(R.drawable.bottom_bar_consultant, Color.WHITE, PorterDuff.Mode.MULTIPLY, this));
					break;	
			}
		} else if (event.getAction()==MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
				case R.id.ll_home:
					break;
				default:
					break;
			}
		} else if (event.getAction()==MotionEvent.ACTION_MOVE) {

		}
		// Returning false leaves the event unconsumed, so the views still get their normal touch
		// handling.
		return false;
	}

	private int getBottom_bar_loyalty() {
		return R.drawable.bottom_bar_loyalty;
	}

	/**
	 * Also stores the response in the shared FlipcatModel. The loyalty and consultant tabs are
	 * only ever made visible here, when the shop has that data, and never hidden.
	 */
	@Override
	public void setShopResponse(ShopResponse shopResponse) {
		super.setShopResponse(shopResponse);

		FlipcatModel model = FlipcatModel.getInstance();
		model.setShopResponse(shopResponse);

		// The basket screen opens once, for the first shop load after a launch with cart items.
		if (isBasketMode) {
			isBasketMode = false;
			startBasketActivity();
		}
		
		    if (shopResponse.getInfo().getParams().getLoyalty() != null) {
			findViewById(R.id.ll_loyality).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_loyality).setVisibility(View.VISIBLE);
		}
		if (shopResponse.getInfo().getParams().getConsultant_data() != null) {
			findViewById(R.id.ll_consultant).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_consultant).setVisibility(View.VISIBLE);
		}
	}

	private void showBasketFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (basketFragment == null) {
			basketFragment = new BasketFragment();
		}
		ft.replace(R.id.fl_main, basketFragment, "BasketFragment");
		ft.addToBackStack("BasketFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Always creates a new ShopFragment. It is tagged with SHOP_FRAGMENT, while its back-stack
	 * entry is named ShopFragment.
	 */
	public void addShopFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		shopFragment = new ShopFragment();
		ft.add(R.id.fl_main, shopFragment, SHOP_FRAGMENT);
		ft.addToBackStack("ShopFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Resets the action bar to the home layout and replaces the content with the cached shop
	 * fragment.
	 */
	public void showShopFragment() {

		updateActionBar(true, false, true, true, false, false, false, false);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shopFragment == null) {
			shopFragment = new ShopFragment();
		}
		ft.replace(R.id.fl_main, shopFragment, "ShopFragment");
		ft.addToBackStack("ShopFragment");
		ft.commitAllowingStateLoss();
	}

	public void showAddressesFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (addressesFragment == null) {
			addressesFragment = new AddressesFragment();
		}
		ft.replace(R.id.fl_main, addressesFragment, "AddressesFragment");
		ft.addToBackStack("AddressesFragment");
		ft.commitAllowingStateLoss();
	}

	
	/**
	 * The merged item's id and the parameter name go to MergeParamFragment as arguments.
	 */
	public void showParamFragment(ItemsResponse.Item mergeItem, ItemsResponse.Item.Param param) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mergeParamFragment == null) {
			mergeParamFragment = new MergeParamFragment();
		}
		
  	    Bundle arguments = new Bundle();  
        arguments.putString("PARAM_ITEM", mergeItem.getId());  
        arguments.putString("PARAM_PARAM", param.getParam());  
        mergeParamFragment.setArguments(arguments);
        
		ft.replace(R.id.fl_main, mergeParamFragment, "MergeParamFragment");
		ft.addToBackStack("MergeParamFragment");
		ft.commitAllowingStateLoss();
	}

	/** 
	 *  Main Category Fragment
	 * */
	public void showCatalogFragment(String itemId) {
		// Creates a new instance for each call, so each catalogue level gets its own fragment and
		// its own back-stack entry.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		catalogFragment = new CatalogFragment();
		
  	    Bundle args = new Bundle();  
        args.putString("id", itemId);  
        catalogFragment.setArguments(args);  
		
		catalogFragment.setItemId(itemId);
		ft.replace(R.id.fl_main, catalogFragment, "CatalogFragment");
		ft.addToBackStack("CatalogFragment");
		ft.commitAllowingStateLoss();
	}

	/** 
	 *  Favorites Fragment 
	 * */
	public void showFavoriteFragment(String id) {
		// A fresh instance each time. The id goes into the arguments, and may be null, as it is
		// for the favorites tab.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		favoritesFragment = new FavoritesFragment();
		
  	    Bundle args = new Bundle();  
        args.putString("id", id);  
        favoritesFragment.setArguments(args);  

		ft.replace(R.id.fl_main, favoritesFragment, "FavoritesFragment");
		ft.addToBackStack("FavoritesFragment");
		ft.commitAllowingStateLoss();
	}


	/**
	 * Removes the cached fragment before the replace when it is still added.
	 */
	private void   showListNewsFragment() { 


		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (listNewsFragment == null) {
			listNewsFragment = new ListNewsFragment();
		}
		if (listNewsFragment.isAdded())
			ft.remove(listNewsFragment);

		ft.replace(R.id.fl_main, listNewsFragment, "ListNewsFragment");
		ft.addToBackStack("ListNewsFragment");
		ft.commitAllowingStateLoss();


	}
	
	public void showFilterSortFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (filterSortFragment == null) {
			filterSortFragment = new FilterSortFragment();
		}
		ft.replace(R.id.fl_main, filterSortFragment, "FilterSortFragment");
		ft.addToBackStack("FilterSortFragment");
		ft.commitAllowingStateLoss();
	}
	
	public void showFilterPriceFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (filterPriceFragment == null) {
			filterPriceFragment = new FilterPriceFragment();
		}
		ft.replace(R.id.fl_main, filterPriceFragment, "FilterPriceFragment");
		ft.addToBackStack("FilterPriceFragment");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * The parameter number chooses which custom filter the reused fragment edits.
	 */
	public void showFilterCustomFragment(int paramNumber) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (filterCustomFragment == null) {
			filterCustomFragment = new FilterCustomFragment();
		}
		filterCustomFragment.setParamNumber(paramNumber);
		ft.replace(R.id.fl_main, filterCustomFragment, "FilterCustomFragment");
		ft.addToBackStack("FilterCustomFragment");
		ft.commitAllowingStateLoss();
	}

	public ShopFragment getShopFragment() {
		return shopFragment;
	}

	public void setShopFragment(ShopFragment shopFragment) {
		this.shopFragment = shopFragment;
	}

	public CatalogFragment getCatalogFragment() {
		return catalogFragment;
	}

	public void setCatalogFragment(CatalogFragment catalogFragment) {
		this.catalogFragment = catalogFragment;
	}

	public void setCatalogResponse(CatalogResponse catalogResponse) {
		this.catalogResponse = catalogResponse;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.d("flipcat", "onItemClick");
	}

	/**
	 * Stores itemId so the filter screen opens for the same catalogue. On later calls, limit is
	 * written into the existing arguments Bundle, because setArguments throws once the fragment is
	 * active.
	 */
	public void showItemsFragment(String itemId, String limit) {
		this.itemId = itemId;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (itemsFragment == null) {
			itemsFragment = new ItemsFragment();
			
	  	    Bundle args = new Bundle();  
            args.putString("limit", limit);  
            itemsFragment.setArguments(args);  
        } else {
            Bundle args = itemsFragment.getArguments();
            args.putString("limit", limit);
            try {
            	itemsFragment.setArguments(args);
            } catch (IllegalStateException e) {
				AppLog.d("flipcat", "itemsFragment already active!");
			}
		}

		
		// Each showing clears the search field and forces a new load.
		itemsFragment.clearSearchField();
		itemsFragment.setNeedRequest(true);
		ft.replace(R.id.fl_main, itemsFragment, "ItemsFragment");
		ft.addToBackStack("ItemsFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * @param addToBackstack - добавить фрагмент в стек или заменить текущий
	 */
    public void showNewsFragment(String newsId, boolean addToBackstack) {
		// When addToBackstack is false, the news replaces the current screen without adding an
		// entry, so back skips it.
		this.newsId = newsId;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (newsFragment == null) {
			newsFragment = new NewsFragment();
		}
		ft.replace(R.id.fl_main, newsFragment, "NewsFragment");
		if (addToBackstack) {
			ft.addToBackStack("NewsFragment");
		}
		ft.commitAllowingStateLoss();
	}

	public void showContactsFragment() {		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (contactsFragment == null) {
			contactsFragment = new ContactsFragment();
		}
		ft.replace(R.id.fl_main, contactsFragment, "ContactsFragment");
		ft.addToBackStack("ContactsFragment");
		ft.commitAllowingStateLoss();
	}
		
	/**
	 * The loyalty URL is read only when the fragment is first created. Later calls reuse that
	 * first URL.
	 */
	public void showLoyaltyFragment() {	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (loyaltyFragment == null) {
			loyaltyFragment = new LoyaltyFragment();
			
			Bundle bundle = new Bundle();
			
			bundle.putString("url", getShopResponse().getInfo().getParams().getLoyalty().getUrl());
						
			loyaltyFragment.setArguments(bundle);
		}		
		ft.replace(R.id.fl_main, loyaltyFragment, "LoyaltyFragment");
		ft.addToBackStack("LoyaltyFragment");
		ft.commitAllowingStateLoss();
	}

	
	public void showConsultantFragment() {	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (consultantFragment == null) {
			consultantFragment = new ConsultantFragment();
		}		
		ft.replace(R.id.fl_main, consultantFragment, "ConsultantFragment");
		ft.addToBackStack("ConsultantFragment");
		ft.commitAllowingStateLoss();
	}
	

	/**
	 * Creates a new settings fragment for each call and does not keep it in a field.
	 */
	public void showSettingsFragment() {	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ShopSettingsFragment settingsFragment = new ShopSettingsFragment();
		ft.replace(R.id.fl_main, settingsFragment, "ShopSettingsFragment");
		ft.addToBackStack("ShopSettingsFragment");
		ft.commitAllowingStateLoss();
	}

	public void showInfoFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (infoFragment == null) {
			infoFragment = new InfoFragment();
		}
		ft.replace(R.id.fl_main, infoFragment, "InfoFragment");
		ft.addToBackStack("InfoFragment");
		ft.commitAllowingStateLoss();

		// Runs the replace at once, so the info fragment is attached before this method returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * New arguments are set on the reused fragment for each id.
	 */
	public void showInfoPagesFragment(int id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (infoPagesFragment == null) {
			infoPagesFragment = new InfoPagesFragment();
		}
		
		Bundle args = new Bundle();
        args.putInt("id", id);
		infoPagesFragment.setArguments(args);
		ft.replace(R.id.fl_main, infoPagesFragment, "InfoPagesFragment");
		ft.addToBackStack("InfoPagesFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Creates a new UrlFragment for each URL.
	 */
	public void showUrlFragment(String url) {	
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		UrlFragment settingsFragment = new UrlFragment();
		
		Bundle args = new Bundle();
	    args.putString("url", url);
	    settingsFragment.setArguments(args);
		ft.replace(R.id.fl_main, settingsFragment, "UrlFragment");
		ft.addToBackStack("UrlFragment");
		ft.commitAllowingStateLoss();
	}


	/**
	 * Records the good id, writes the category name into the item and hands the item to the reused
	 * BuyFragment.
	 */
	public void showBuyFragment(String goodId, ItemsResponse.Item item, String catName, boolean isFavorite) {
		this.goodId = goodId;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (buyFragment == null) {
			buyFragment = new BuyFragment();
		}
		buyFragment.setFavorite(isFavorite);

		item.setflipcat_category(catName);
		buyFragment.setItem(item);

		ft.replace(R.id.fl_main, buyFragment, "BuyFragment");
		ft.addToBackStack("BuyFragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Tab positions used by setSelectedTab. They index the bottom-bar arrays in this order.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_FAVORITES = 1;
	public static final int TAB_NEWS = 2;
	public static final int TAB_CONTACTS = 3;
	public static final int TAB_LOYALTY = 4;
	public static final int TAB_CONSULTANT = 5;

	
	/**
	 * COMPANY_NAME and COST are set from the payment intent in onStart.
	 */
	private InfoPageResponse infoPageResponse;
	private Location myLocation;
	private String COMPANY_NAME;
	private float COST;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public ItemsFragment getItemsFragment() {
		return itemsFragment;
	}

	public void setItemsFragment(ItemsFragment itemsFragment) {
		this.itemsFragment = itemsFragment;
	}

	public ItemsResponse getItemsResponse() {
		return itemsResponse;
	}

	public void setItemsResponse(ItemsResponse itemsResponse) {
		this.itemsResponse = itemsResponse;
	}

	public void setListNewsResponse(ListNewsResponse listNewsResponse) {
		this.listNewsResponse = listNewsResponse;		
	}

	public ListNewsFragment getListNewsFragment() {
		return listNewsFragment;
	}

	public void setListNewsFragment(ListNewsFragment listNewsFragment) {
		this.listNewsFragment = listNewsFragment;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	/**
	 * Every action-bar button routes through onTouch and barClick as well.
	 */
	public void setActionBarTouchListener() {
		findViewById(R.id.iv_pda).setOnTouchListener(this);
		findViewById(R.id.iv_basket).setOnTouchListener(this);	
		findViewById(R.id.iv_back).setOnTouchListener(this);
		findViewById(R.id.iv_yes).setOnTouchListener(this);
		findViewById(R.id.iv_no).setOnTouchListener(this);
		findViewById(R.id.iv_filter).setOnTouchListener(this);
		findViewById(R.id.tv_history).setOnTouchListener(this);
		findViewById(R.id.iv_repeat).setOnTouchListener(this);
		findViewById(R.id.iv_settings).setOnTouchListener(this);
		findViewById(R.id.iv_call_consultant).setOnTouchListener(this);
	}

	public BuyFragment getBuyFragment() {
		return buyFragment;
	}

	public BasketFragment getBasketFragment() {
		return basketFragment;
	}

	public GalleryFragment getGalleryFragment() {
		return galleryFragment;
	}

	

	/**
	 * The gallery item is set before the fragment is removed and replaced, so it shows the new
	 * item.
	 */
	public void showGalleryFragment(final ItemsResponse.Item item) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (galleryFragment == null) {
			galleryFragment = new GalleryFragment();
		}
		galleryFragment.setItem(item);

		if (galleryFragment.isAdded())
			ft.remove(galleryFragment);

		ft.replace(R.id.fl_main,galleryFragment, "GalleryFragment");
		ft.addToBackStack("GalleryFragment");
		ft.commitAllowingStateLoss();
	}
	
	

		
	/**
	 * Finds the second-to-top entry and looks up the fragment whose tag equals that entry's name.
	 * It returns null when the stack holds fewer than two entries.
	 */
	public Fragment getPreviousFragment() {
		FragmentManager fm = getSupportFragmentManager();
		if  (fm.getBackStackEntryCount()<2) {
			return null;
		} else {
			FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount()-2);
			String str=backEntry.getName();
			Fragment secondFragment = fm.findFragmentByTag(str);
			return secondFragment;
		}
	}
	
	
	public NewsFragment getNewsFragment() {
		return newsFragment;
	}

	public void setNewsFragment(NewsFragment newsFragment) {
		this.newsFragment = newsFragment;
	}


	/**
	 * After a payment, back also opens FlipcatActivity before the usual handling.
	 */
	@Override
	public void onBackPressed() {
		Bundle extras = getIntent().getExtras();
		String end_payment = extras.getString("END_PAYMENT");

		if (end_payment != null ) {

			Intent intent = new Intent(this, FlipcatActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fs", 1);
			startActivity(intent);
		}
				
		// Leaving the filter screen makes the items list reload. Leaving the buy screen drops the
		// full item list.
		if (getFilterFragment()!=null && getFilterFragment().isVisible()) {
			itemsFragment.setNeedRequest(true);
		} 
		if (getBuyFragment()!=null && getBuyFragment().isVisible()) {
			setFullItemsResponse(null);
		} 


		  
		FragmentManager fm = getSupportFragmentManager();

		AppLog.d("flipcat", "fm.getBackStackEntryCount()=" + fm.getBackStackEntryCount());

		logBacks();
		// The last entry is the shop fragment added in onCreate. Popping it would empty fl_main,
		// so the activity finishes instead.
		if (fm.getBackStackEntryCount() <= 1)//опработка выхода
		{
			finish();					
		} else {
			logBacks();
			super.onBackPressed();			
		}
	}

	/**
	 * The hardware menu key toggles the bottom bar and consumes the event.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			showHideBottomBar();
			return true; 
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Writes each back-stack entry to the log, or logs empty when the stack has none.
	 */
	public void logBacks() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount()==0) {
			AppLog.d("flipcat", "empty");
		} else {
			for (int i=0; i<fm.getBackStackEntryCount(); i++) {
				AppLog.d("flipcat", "i=" + i + ", " + fm.getBackStackEntryAt(i).toString());
			}
		}
	}

	/**
	 * Pops every entry, including the initial shop fragment. popBackStackImmediate throws
	 * IllegalStateException once state is saved, which is caught and printed.
	 */
	public void clearBackStack() {
		logBacks();

		try {
			FragmentManager fm = getSupportFragmentManager();


			while (fm.getBackStackEntryCount()!=0) {
				fm.popBackStackImmediate();
			}


		} catch (IllegalStateException e) { 	
			e.printStackTrace();			
		}
		logBacks();
	}

	public InfoPageResponse getInfoPageResponse() {
		return infoPageResponse;
	}

	public void setInfoPageResponse(InfoPageResponse infoPageResponse) {
		this.infoPageResponse = infoPageResponse;
	}

	/**
	 * A negative direction means the bar is hidden, so the space is cleared. That branch always
	 * uses ll_items instead of the id passed in.
	 */
	public void updateBottomBar(BaseFragment fragment, View rootView, int bottomPaddedViewId) {		
		if (getTabsDirection()<0) {
			fragment.clearBottomSpace(this, rootView, R.id.ll_items);
		} else {
			fragment.setBottomSpace(this, rootView, bottomPaddedViewId);
		}
	}

	/**
	 * Shows an error dialog with an OK button that only closes it.
	 */
	public void showErrorMessage(int err) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(getString(err));
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showErrorMessage(String err) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(err);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes into the app's private storage. An existing file is replaced, and failures are only
	 * logged.
	 */
	public void writeToFile(String data, String filename)  {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e) {
			AppLog.e("flipcat", "File write failed: " + e.toString());
		} 
	}

	/**
	 * Line breaks are dropped, so a file holding a, newline, b reads back as ab. Any failure
	 * returns an empty string.
	 */
	public String readFromFile(String filename) {    	
		String ret = "";    	
		try {
			InputStream inputStream = openFileInput(filename);    		
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();				
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}				
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			AppLog.e("flipcat", "File not found: " + e.toString());
		} catch (IOException e) {
			AppLog.e("flipcat", "Can not read file: " + e.toString());
		}		
		return ret;
	}

	// this broadcast only works for dynamically registered receivers
	private BroadcastReceiver screenOnBroadcast;

	/**
	 * A new receiver is made on each start, so the one that onStop unregisters is the one
	 * registered in the same start. Each screen-on event reloads the shop.
	 */
	public void createScreenOnReceiver() {
		screenOnBroadcast = new BroadcastReceiver()	{
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.i("[BroadcastReceiver]", "MyReceiver");
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					AppLog.i("[BroadcastReceiver]", "Screen ON");
					if (getShopFragment() != null)
						getShopFragment().startTask(true, new ShopBackgroundReceiver<ShopResponse>(context));
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					AppLog.i("[BroadcastReceiver]", "Screen OFF");
				}
			}
		};
	}

	/**
	 * The payment result is handled only once per activity instance, because isPaymentChecked
	 * stays set. Starts without a payment result rebuild the basket instead.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Shows a warning when offline, but startup continues.
		if (!internetAvailable()) {
			FlipcatUtils.showMessage(this, getString(R.string.internet_not_available), R.string.error, null);
		} 

		Bundle extras = getIntent().getExtras();
		String end_payment = extras.getString("END_PAYMENT");
		if (end_payment != null && !isPaymentChecked) { 
			isPaymentChecked = true;

			// A RESULT of 0 means the payment went through. The basket is emptied and saved, and
			// the stored flag asks other screens to clear their baskets too.
			if (extras.getLong("RESULT") == 0) {
			setBasketData(new BasketData());
			if(preferences == null) {
				preferences = new Preferences(this);
			}
			preferences.setBasket(null, null);
			saveBasketToPreferences();
			preferences.setNeedClearBasket(true);
			}

			if (extras.getLong("RESULT") == 0) {	
				setBasketData(new BasketData());
				updateActionBarCounter();
				if(preferences == null) {
					preferences = new Preferences(this);
				}
				preferences.setBasket(null, null);
				 
				// The receiver must exist before the service starts, because onStart runs before
				// onResume would create one.
				if (resultReceiver == null) {
					resultReceiver = new AlbaResultReceiver(new Handler());			
					resultReceiver.setReceiver(this);
				}
				
				// Stored so that PutOrderSuccess can name the company in its dialog.
				COMPANY_NAME = extras.getString("COMPANY_NAME");
				COST = extras.getFloat("COST");
				
				String orderId = extras.getString("SYS_ORDER_ID");

				CreateDialog(getResources().getString(R.string.Warn), getString(R.string.wait_order_paid));
				
				// Shows the wait dialog, then starts the check. The answer arrives in
				// onReceiveResult with code 1007 or 1008.
				AlbaIntentService.startCheckOrder(this, resultReceiver, orderId);


			} else {
				CreateDialog(getResources().getString(R.string.Warn), getString(R.string.order_problem));
			}
		} else {

			// create basketData
			createBasketData();			
			// Refreshes the basket counter in case another screen changed the basket.
			updateActionBarCounter();
		}

		// broadcast 
		createScreenOnReceiver();
		// Only registered dynamically, as the existing comment on the field says. This call must
		// be paired with the unregister in onStop.
		registerReceiver(screenOnBroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unregisters the receiver created in onStart.
		unregisterReceiver(screenOnBroadcast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			// Stopping the queue ends the Volley dispatchers started in onCreate.
			queue.stop();
		}
	}

	public History getHistory() {
		return history;
	}

	public void setHistory(History history) {
		this.history = history;
	}

	public Location getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(Location myLocation) {
		this.myLocation = myLocation;
	}

	/**
	 * Sets up the shared ImageLoader with a directory under the app's files directory as its
	 * unlimited disc cache.
	 */
	public void initImageLoader() {

		File root = getFilesDir();
		File imgRootFile = new File(root + "flipcat/images/");
		imgRootFile.mkdirs();		
			
    	// create configuration
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Ten download threads at priority NORM_PRIORITY - 2, which is 3, and a 2 MiB (2,097,152
		// byte) in-memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(10)
				.defaultDisplayImageOptions(options)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.imageDownloader(new BaseImageDownloader(this, 15 * 1000, 60 * 1000)) // connectTimeout (15 s), readTimeout (60 s)
				.discCache(new UnlimitedDiscCache(imgRootFile))   
				.build();

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton, and this activity keeps a reference for getImageLoader.
		imageLoader.init(config);
	}
		
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public HashMap<String, String> getCurrencies() {
		return currencies;
	}

	public void setCurrencies(HashMap<String, String> currencies) {
		this.currencies = currencies;
	}

	/**
	 * Returns null for codes that createCurrencies did not add.
	 */
	public String getCurrency(String curr) {
		return getCurrencies().get(curr);
	}
	
	/**
	 * Looks up the display string for the shop's default currency. It needs a loaded shop
	 * response.
	 */
	public String getCurrentCurrency() {
		String curr = getShopResponse().getInfo().getParams().getDefault_currency();
    	return getCurrency(curr);
	}

	public void startInitTask() {
		if (getShopResponse()!=null) {			
			getShopResponse().getInfo().getSid();
		}
	}

	/**
	 * Loads filters for the catalogue. FiltersReceiver delivers the result to the given filter
	 * fragment.
	 */
	public void startFiltersTask(FilterFragment filterFragment, String catalog) {
		
		FiltersTask filterTask = new FiltersTask(this, new FiltersReceiver<FiltersResponse>(this,  filterFragment), R.string.loading, catalog);
		filterTask.execute();
		
	}

	/**
	 * Clears the cache only when the running version is newer than the stored one, then stores the
	 * new version so this runs once per upgrade.
	 */
	public void checkVersion() {			
		Preferences pref = new Preferences(this, null);
		int lastVersion = pref.getLastVersion();
		if (getCurrentVersion()>lastVersion) {
			clearCache();
			pref.setLastVersion(getCurrentVersion());
		}

	}

	/**
	 * Resets the shop's last-update time to 0 and recursively deletes the cached JSON directory.
	 */
	public void clearCache() {
		preferences.setLastUpdate(0, getShopId());
		String path = getFullJSONPath("");
		File cache = new File(path);
		deleteRecursive(cache);
	}


	public String getShopSid() {
		return shopSid;
	}

	public void setShopSid(String shopSid) {
		this.shopSid = shopSid;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public int getButtonColor() {
		return buttonColor;
	}

	// the shop's button colour, or the current one where the shop sends none
	public int getShopButtonColor() {
		String buttonColor = getShopResponse().getInfo().getParams().getButton_color();
		// Color.parseColor accepts forms such as #RRGGBB, and throws IllegalArgumentException for
		// any string it cannot parse.
		return buttonColor != null ? Color.parseColor(buttonColor) : getButtonColor();
	}

	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
	}

	/**
	 * Gives the text view the title background tinted with the button colour, plus a dip5 margin
	 * on every side.
	 */
	public void setUnderlineTextView(TextView textView) {

		Drawable backDrawable = DrawableUtils.getFilteredDrawable(R.drawable.back_title_white,
				getButtonColor(),
				PorterDuff.Mode.MULTIPLY, MainActivity.this);
		textView.setBackgroundDrawable(backDrawable);

		int dip5 = (int) getResources().getDimension(R.dimen.dip5);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(dip5, dip5, dip5, dip5);
		textView.setLayoutParams(lparams);
	}

	public FiltersResponse getFilterResponse() {
		return filterResponse;
	}

	public void setFilterResponse(FiltersResponse filterResponse) {
		this.filterResponse = filterResponse;
	}

	public Float getFilterPriceStart() {
		return filterPriceStart;
	}

	public void setFilterPriceStart(Float filterPriceStart) {
		this.filterPriceStart = filterPriceStart;
	}

	public Float getFilterPriceEnd() {
		return filterPriceEnd;
	}

	public void setFilterPriceEnd(Float filterPriceEnd) {
		this.filterPriceEnd = filterPriceEnd;
	}

	public FilterSortFragment getFilterSortFragment() {
		return filterSortFragment;
	}

	public void setFilterSortFragment(FilterSortFragment filterSortFragment) {
		this.filterSortFragment = filterSortFragment;
	}

	/**
	 * Rebuilds the parameter filters with every value selected, keyed by the filter id as a
	 * string. It does nothing when the response or its parameter filters are null.
	 */
	public void resetParamFilters(FiltersResponse filterResponse) {
		if (filterResponse != null && filterResponse.getParam_filters()!=null) {
			paramFilters = new HashMap<String, HashMap<String,Boolean>>();	

			for (int j=0; j<filterResponse.getParam_filters().length; j++) {
				
				HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>(filterResponse.getParam_filters()[j].getValues().length);
				for (int i=0; i<filterResponse.getParam_filters()[j].getValues().length; i++) {
					hashMap.put(filterResponse.getParam_filters()[j].getValues()[i].getValue(), true);
				}			
				paramFilters.put(filterResponse.getParam_filters()[j].getId() + "", hashMap);
			}
		}
	}

	/**
	 * Joins the selected values with commas. For example, {S: true, M: false} gives S, while all
	 * values selected gives the all string and none gives the empty string. An id with no entry
	 * also yields all.
	 */
	public String getParamsString(String id) {
		
		String result = "";
		boolean all = true;
		HashMap<String, Boolean> filterValues = paramFilters.get(id);
		if (filterValues!=null) {
			for (String key: filterValues.keySet()) {
				if (filterValues.get(key)) {
					result += key + ", ";
				} else {
					all = false;
				}
			}			
			if (result.isEmpty()) { 
				result =  getString(R.string.empty);
			} else if (all) {
				result = getString(R.string.all);
			} else {
				// Cuts off the trailing comma and space left by the loop.
				result = result.substring(0, result.length() - 2);
			}
		} else {
			result =  getString(R.string.all);
		}
		
		return result;
	}

	public HashMap<String, HashMap<String, Boolean>> getParamFilters() {
		return paramFilters;
	}

	public void setParamFilters(HashMap<String, HashMap<String, Boolean>> paramFilters) {
		this.paramFilters = paramFilters;
	}

	/**
	 * Drops every filter value, including the response, and sets the same sort value as
	 * resetFilter.
	 */
	public void clearFilter() {
		getPreferences().setSort(10);
		setFilterPriceStart(null);
		setFilterPriceEnd(null);
		setParamFilters(null);
		setFilterResponse(null);
	}

	/**
	 * Restores the full price range and marks every parameter value selected, based on the last
	 * filter response.
	 */
	public void resetFilter() {
		getPreferences().setSort(10);
		if (getFilterResponse() != null && getFilterResponse().getPrice_filter() != null) {
			setFilterPriceStart(getFilterResponse().getPrice_filter().getStart());
			setFilterPriceEnd(getFilterResponse().getPrice_filter().getEnd());
		}
		resetParamFilters(getFilterResponse());
	}

	/**
	 * A listener is added only once, even when it is registered again.
	 */
	public void addBottomBarListener(BottomBarListener bottomBarListener) {
		if (!listeners.contains(bottomBarListener)) listeners.add(bottomBarListener);
		
	}
	
	public void removeBottomBarListener(BottomBarListener bottomBarListener) {
		if (listeners.contains(bottomBarListener)) listeners.remove(bottomBarListener);
	}

	/**
	 * Runs synchronously, so the content starts shrinking as the bar begins to slide down.
	 */
	public void handleBottomBarHide() {
		for (BottomBarListener listener: listeners) {
			listener.hideBottomBar();
		};
	}

	/**
	 * The 350 ms delay lets the 300 ms slide finish before the content gives room back to the bar.
	 */
	public void handleBottomBarShow() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				for (BottomBarListener listener: listeners) {
					listener.showBottomBar();
				};				
			}
		}, 350);
	}

	public ItemsResponse getFullItemsResponse() {
		return fullItemsResponse;
	}

	public void setFullItemsResponse(ItemsResponse fullItemsResponse) {
		this.fullItemsResponse = fullItemsResponse;
	}

	public BasketData getCurrentBasketData() {
		return currentBasketData;
	}

	public void setCurrentBasketData(BasketData currentBasketData) {
		this.currentBasketData = currentBasketData;
	}

	// private members ////////////////////////////////////////////////////////////////////////////
	
	private ArrayList<HistoryResponse.Order.Field> fields;
	
	/**
	 * Identifiers of the current screens: newsId, goodId and itemId are set by the show methods.
	 * shopSid and term come from the launch intent.
	 */
	private String newsId;
	private String goodId;
	private String itemId;
	private String shopSid;
	private String term;
	
	/**
	 * Cached fragments that the show methods reuse. A null entry means that screen has not been
	 * created yet.
	 */
	private ShopFragment shopFragment;
	private CatalogFragment catalogFragment;
	private CatalogResponse catalogResponse;
	private ContactsFragment contactsFragment;
	private NewsFragment newsFragment;
	private ListNewsFragment listNewsFragment;
	private BuyFragment buyFragment;
	private AddressesFragment addressesFragment;
	private FavoritesFragment favoritesFragment;
	private MergeParamFragment mergeParamFragment;
	private ConsultantFragment consultantFragment;
	private LoyaltyFragment loyaltyFragment;
	private InfoPagesFragment infoPagesFragment;
	private ItemsFragment itemsFragment;
	private ItemsResponse itemsResponse;
	private ItemsResponse fullItemsResponse;
	private BasketFragment basketFragment;
	private InfoFragment infoFragment;
	private OrderFragment orderFragment;
	private HistoryFragment historyFragment;
	private FilterFragment filterFragment;
	private GalleryFragment galleryFragment;
	private News_Fragment news_Fragment;
	
	/**
	 * The current filter state, built by resetFilter, resetParamFilters and clearFilter from the
	 * last filter response. A null price means no bound.
	 */
	private FiltersResponse filterResponse;	
	private Float filterPriceStart;
	private Float filterPriceEnd;
	private HashMap<String, HashMap<String, Boolean>> paramFilters;
	
	private NewsResponse.newsItem newsItem;
	private ListNewsResponse listNewsResponse;
	private int buttonColor;
	private FilterSortFragment filterSortFragment;
	private FilterPriceFragment filterPriceFragment;
	private FilterCustomFragment filterCustomFragment;
	private History history;
	private ImageLoader imageLoader;
	
	/**
	 * Set from the notification extras. Consultant notifications skip the alert in onCreate.
	 */
	public boolean isConsultant;
	
	public String notifyText;

	private BasketData currentBasketData;
	/**
	 * The shop request sent in onCreate.
	 */
	private JsonObjectRequest stringRequest;
	/**
	 * Tag of the first shop fragment, which is added by addShopFragment.
	 */
	private static final String SHOP_FRAGMENT = "SHOP_FRAGMENT";
	/**
	 * Null until initBottomBar runs. They are indexed by the TAB_ constants.
	 */
	private ImageView[] bottomImageViews;
	private LinearLayout[] bottomLayouts;
}
