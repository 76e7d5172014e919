/*
 * Shows a web page whose URL comes from the fragment arguments, and keeps its cookies between
 * visits in the activity's private preferences. updateViews wipes the WebView cookie store,
 * restores the stored cookie string for the URL and loads the page. Every finished page writes its
 * current cookies back. updateViews runs from onCreateView and again on every onStart, so the
 * cookies are reset and the page reloads each time the fragment starts.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class LoyaltyFragment extends BaseFragment {
	
	public static final String PARAM_URL = "url";
	
	private WebView contentWebView;
	private String url;
	private String cookies;
	private static final String LOYALTY_COOKIES = "LOYALTY_COOKIES";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
		// A null URL makes updateViews do nothing, so no page and no key handling are set up.
		url = getArguments().getString(PARAM_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_pages, null);

		contentWebView = (WebView)view.findViewById(R.id.contentWebView);
		updateViews();
		setOnClickListener(view);

		return view;
	}

	@Override
	public void onStart() {
        super.onStart();

        activity.setSelectedTab(MainActivity.TAB_LOYALTY);

        updateViews();
        activity.updateActionBar(false, false, true, true, false, false, false, false);
    }
	
	public void updateViews() {
		if(url != null){
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(contentWebView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// The shared cookie store is cleared first, so only this fragment's saved string is
			// applied.
			cookieManager.removeAllCookie();
			cookieSyncManager.sync();

			cookies = loadCookies();
			
			if(cookies != null){
				Log.d("flipcat", "Restoring the saved cookies");
				// The stored string is split on semicolons and each trimmed pair is set on the
				// URL; for example, "a=1; b=2" sets a=1 and b=2.
				for(String cookie : cookies.split(";")){
					cookieManager.setCookie(url, cookie.trim());
				}
			}
				
			contentWebView.getSettings().setJavaScriptEnabled(true);
			contentWebView.loadUrl(url);
			
			contentWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links load inside this WebView instead of leaving the app.
					view.loadUrl(url);
					return true;
				}
				
				@Override 
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					// на странице входа сохранённые куки сбрасываются
					if(url != null && url.contains("login")){
						// After the stored cookies are cleared, the next lines at once save
						// whatever cookies the login page itself holds.
						clearCookies();
				    } 
					
					String cookies = CookieManager.getInstance().getCookie(url);
					Log.d("flipcat", "Saving the page cookies");
					saveCookies(cookies);
				}
			});
			
			contentWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						WebView webView = (WebView) v;
						
						switch(keyCode){
							case KeyEvent.KEYCODE_BACK:
								// The back key steps back through the page history; at the first
								// page it goes to the activity's back handling. The key-down event
								// is consumed either way.
								if(webView.canGoBack()){
									webView.goBack();
									return true;
								}else{
									activity.onBackPressed();
									return true;
								}
						}
					}
					
					return false;
				}
			});
		}
	}

	private void clearCookies(){
		if(getSherlockActivity() != null){
			cookies = null;
			SharedPreferences settings = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(LOYALTY_COOKIES);
			// commit writes synchronously before the method returns.
			editor.commit();
		}
	}
	
	private String loadCookies(){
		// Returns null when nothing is saved, which skips the restore step, and an empty string
		// when no activity is attached.
		return getSherlockActivity() != null ? getSherlockActivity().getPreferences(Context.MODE_PRIVATE).getString(LOYALTY_COOKIES, null) : "";
	}
	
	private void saveCookies(String cookies){
		if(getSherlockActivity() != null){
			SharedPreferences settings = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(LOYALTY_COOKIES, cookies);
			editor.commit();
		}
	}

	private void setOnClickListener(View view) {
	}
}
