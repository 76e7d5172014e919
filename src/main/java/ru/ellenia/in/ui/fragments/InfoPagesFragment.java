/*
 * Shows one info page, chosen by an integer id from the fragment arguments, as HTML in a WebView.
 * On start it compares the shop's stored last-update time with the page's last-update time from
 * the activity's shop response. If they differ it starts a network task; otherwise it parses a
 * cached JSON file named after the id into the activity's info-page response and renders it. An
 * empty cache read also falls back to the task.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtato.android.commons.auth.Params;

import ru.ellenia.in.net.info_page.InfoPageReceiver;
import ru.ellenia.in.net.info_page.InfoPageResponse;
import ru.ellenia.in.net.info_page.InfoPageTask;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;

public class InfoPagesFragment extends BaseFragment {
	private WebView contentWebView;
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();

		Bundle bundle = getArguments();

		// A missing "id" key yields 0.
		id = bundle.getInt("id");
	}

	private void startInfoPageTask(int id) {
		InfoPageTask infoPageTask = new InfoPageTask(activity, new InfoPageReceiver(activity, this,
				id + ""), R.string.loading, id);
		infoPageTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_pages, null);
		contentWebView = (WebView) view.findViewById(R.id.contentWebView);
		setOnClickListener(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.updateActionBar(true, false, false, false, false, false, false, false);
		String responseString;
		InfoPageResponse infoPageResponse;
		long currentLastUpdate = activity.getPreferences().getLastUpdate(activity.getShopId());
		// Stays 0 when no shop response is loaded, so the cache is used only if the stored last
		// update is also 0.
		long pageLastUpdate = 0;
		if (activity.getShopResponse() != null) {
			pageLastUpdate = activity.getShopResponse().getInfo().getInfoPageById(id)
					.getLast_update();
		}
		if (currentLastUpdate != pageLastUpdate) {
			startInfoPageTask(id);
		} else {
			responseString = activity.readFromFile("info_page.json_" + id);
			if (!responseString.equals("")) {
				infoPageResponse = new InfoPageResponse();
				infoPageResponse = infoPageResponse.fromJsonString(responseString);
				activity.setInfoPageResponse(infoPageResponse);
				updateViews();
			} else {
				startInfoPageTask(id);
			}
		}
	}

	public void updateViews() {
		// If the response has no page for this id, nothing is loaded into the WebView.
		InfoPageResponse.InfoPage infoPage = activity.getInfoPageResponse().getInfoPageById(id);
		if (infoPage != null) {
			WebSettings settings = contentWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			contentWebView.loadDataWithBaseURL(null, infoPage.getContent(), "text/html",
					"UTF-8", null);
			contentWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	private void setOnClickListener(View view) {

	}
}
