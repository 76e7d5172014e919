/*
 * Shows a web page, taken from the "url" argument, in a WebView with JavaScript enabled. Links
 * open inside the same view, and the back key steps back through the page history before the host
 * handles it.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

/**
 * Сайт (товара или магазина) во встроенном браузере; адрес - аргумент "url"
 */
public class UrlFragment extends BaseFragment {

	public static final String PARAM_URL = "url";

	private WebView contentWebView;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		// Without arguments or a url the field stays null and the view stays blank.
		url = getArguments() != null ? getArguments().getString(PARAM_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_pages, null);

		contentWebView = (WebView) view.findViewById(R.id.contentWebView);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view.
				view.loadUrl(url);
				return true;
			}
		});
		contentWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is handled, so one press moves back one page. With no history,
				// returning false lets the back press reach the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					WebView webView = (WebView) v;
					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		if (url != null) {
			contentWebView.loadUrl(url);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.updateActionBar(true, false, false, true, false, false, false, false);
	}
}
