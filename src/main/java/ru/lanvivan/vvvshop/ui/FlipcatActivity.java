/*
 * Entry screen that sets up debug logging and the local database, then decides from the launching
 * intent where to go. A shop id with a news id opens MainActivity on that news, a shop id alone
 * opens MainActivity for the shop, and otherwise selectItem(0) runs. The ids come from the extras
 * in readIntent and can then be overridden by a data URI in readURI, so the order of these calls
 * matters. The hardware menu key toggles the menu drawer, and the catalog and scope responses are
 * exposed through getters.
 */
package ru.lanvivan.vvvshop.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.evtato.android.commons.db.AppDatabase;
import com.evtato.android.commons.db.RawResourceSchemeLoader;
import com.evtato.android.commons.log.AppLog;

import igor.shutrov.LoadingView;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import ru.ellenia.in.net.catalogs.AgregateCatalogsResponse;
import ru.ellenia.in.net.scopes.AgregateScopesResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.AgregateCatalogsFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.adapters.MenuAdapter;
import ru.lanvivan.vvvshop.net.popular.PopularReceiver;
import ru.lanvivan.vvvshop.net.popular.PopularTask;
import ru.lanvivan.vvvshop.net.search.SearchReceiver;
import ru.lanvivan.vvvshop.net.search.SearchTask;
import ru.lanvivan.vvvshop.other.History;

public class FlipcatActivity extends BaseActivity {

	protected MenuAdapter mAdapter;
	protected ListView mList;

	private String sid;
	private String newsId;
	private String notifyText;
	private boolean isConsultant;

	private Bundle extras;

	private Intent incomingIntent;
	private LoadingView waitLoadingView;

	private Handler delayedHandler = null;
	private Runnable delayedRunnable = null;

	private History history;
	
	private AgregateScopesResponse scopesResponse;
	private AgregateCatalogsResponse catalogsResponse;
	private AgregateCatalogsFragment catalogsFragment;
	private MenuDrawer mDrawer;
	/**
	 * Set from the "fs" extra; stays 0 when the intent has no extras.
	 */
	int flagStart = 0;
	public boolean isCityMode() {
		
		return false;
	}

	@Override
	protected int getContentView() {
		return R.layout.flipcat;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppLog.setDebug(false);

		// The database file flipcat.sql, with its scheme loaded from the raw resource flipcat, is
		// set up before the routing below starts any other screen.
		AppDatabase.init(this, "flipcat.sql", new RawResourceSchemeLoader(R.raw.flipcat));

		// readIntent clears and fills sid and newsId from extras; readURI runs second, so a
		// matching URI replaces them.
		readIntent();
		readURI();

		// Both ids present opens the news; only sid opens the shop; without sid a newsId alone is
		// ignored and selectItem(0) runs.
		if (sid != null && newsId != null) {
			startMainActivity(sid, newsId);
		} else if (sid != null) {
			startMainActivity(sid);
		} else {
			selectItem(0);
		}
	}
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.flipcat_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue_flipcat_bar));
	}
	
	private boolean isSetStartMainActivity() { 
		return false; 
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		// isSetStartMainActivity always returns false, so only the else branch matters: with a
		// shop id, onStart, which follows onCreate, leaves this screen through back handling after
		// MainActivity has been started.
		if (isSetStartMainActivity()) {
			finish();
		} else if(sid != null){
				onBackPressed();
		}
	}

	/**
	 * sid, newsId and notifyText are cleared first so a value from an earlier read cannot affect
	 * routing; isConsultant and flagStart keep their old values when there are no extras.
	 */
	public void readIntent() {
		sid = null;
		newsId = null;
		notifyText = null;

		incomingIntent = getIntent();
		if (incomingIntent != null) {
			extras = incomingIntent.getExtras();

			if (extras != null) {
				newsId = extras.getString("NEWS_ID");
				sid = extras.getString("SID");
				notifyText = extras.getString("NOTIFY_TEXT");
				// A missing key gives false.
				isConsultant = extras.getBoolean("NOTIFY_IS_CONSULTANT");
				flagStart = extras.getInt("fs");
			}
		}
	}
	
	
	private void startPopularTask() {
		PopularTask task = new PopularTask(FlipcatActivity.this, new PopularReceiver<>(FlipcatActivity.this),
				R.string.loading);
		task.execute();
	}
	
	private void startSearchTask(String text) {
		SearchTask task = new SearchTask(FlipcatActivity.this, new SearchReceiver<>(FlipcatActivity.this),
				R.string.loading, text);
		task.execute();
	}
	

	

	private void startQuestionActivity() {
		AppLog.d("flipcat", "startQuestionActivity");
		Intent intent = new Intent(this, QuestionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Tests a fixed non-empty literal, so it returns true.
	 */
	private boolean isSetDefaultShop() {
		if ("defaultSID".isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Hides the keyboard first, then forwards the notification text and consultant flag read in
	 * readIntent; notifyText may be null.
	 */
	public void startMainActivity(String sid) {
		hideKeyboard();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("SID", sid);
		intent.putExtra("NOTIFY_TEXT", notifyText);
		intent.putExtra("NOTIFY_IS_CONSULTANT", isConsultant);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Unlike the one-argument form, this passes only the shop and news ids, leaves out the
	 * notification fields and does not hide the keyboard.
	 */
	private void startMainActivity(String sid, String newsId) {
		Intent intent = new Intent(this, MainActivity.class);
		Bundle b = new Bundle();
		b.putString("NEWS_ID", newsId);
		b.putString("SID", sid);
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * A focused view is needed for its window token; with nothing focused nothing happens.
	 */
	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus()!= null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The menu key toggles the drawer only when one exists, and returning true consumes the
		// event; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && mDrawer != null) {
			if (mDrawer.isMenuVisible()) {
				mDrawer.closeMenu();
			} else {
				mDrawer.openMenu();
			}
			result = true;
		} else {
		
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Accepts only a URI whose scheme and host match the expected values and whose path has at
	 * least two segments, e.g. the path /sid/42/newsid/7 sets sid to 42 and newsId to 7, while
	 * /sid/42/news/7 sets only sid.
	 */
	private void readURI() {
		Uri uri = getIntent().getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme.equals("delivery.test") && host.equals("delivery.test.ru") && uri.getPathSegments().size() > 1) {
				List<String> params = uri.getPathSegments();
				String sidKey = params.get(0);
				String sidValue = params.get(1);
				// A first segment other than "sid" leaves both ids as readIntent set them.
				if (sidKey.equals("sid")) {
					sid = sidValue;
					// the news id needs both its key and its value segment
					if (params.size() > 3) {
						String newsIdKey = params.get(2);
						String newsIdValue = params.get(3);		
						if (newsIdKey.equals("newsid")) {
							newsId = newsIdValue;
						}				
					}
				}							
			}
		}
	}

	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Returns true without changing the menu, so it is shown as built.
		return true;
	}

	public AgregateScopesResponse getScopesResponse() {
		return scopesResponse;
	}
	
	public AgregateCatalogsResponse getCatalogsResponse() {
		return catalogsResponse;
	}
	
	public void setCatalogsResponse(AgregateCatalogsResponse catalogsResponse) {
		this.catalogsResponse =catalogsResponse;
	}
	
	public AgregateCatalogsFragment getCatalogsFragment() {
		return catalogsFragment;
	}
	
}
