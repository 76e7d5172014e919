/*
 * Shows a 3-D Secure form inside a WebView. A raw HTML template is read from app resources, its
 * ${ACSUrl}, ${PaReq}, ${MD} and ${TermUrl} placeholders are filled with the public fields acs,
 * pareq, md and postback, and the result is loaded as page data. onCreate keeps the host
 * ResultActivity, and onCreateView builds a full-screen FrameLayout holding the inner webView3ds.
 * That view's WebViewClient injects the form on the first page start and on every link the page
 * tries to follow.
 */
package ru.ellenia.in.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import ru.ellenia.in.other.demo.ChargeTask;
import ru.ellenia.in.ui.ResultActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class Alba3dsFragment extends DetailFragment  {

	private ChargeTask.D3SView authenticator;
	public CardD3SFragment.D3SDialogListener authorizationListener;
	private Handler handler;
	WebView webView;
	public String postback, acs, pareq, md;
	private ProgressBar progressBar;
	private AQuery aq;

	/**
	 * Set in onCreate and used by onCreateView and the WebViewClient, so the host must be a
	 * ResultActivity or the cast throws ClassCastException.
	 */
	public ResultActivity activity = null;
	
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                activity = (ResultActivity) getActivity();
        }
 
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        	
                FrameLayout.LayoutParams paramsCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            	FrameLayout fl = new FrameLayout(activity);
            	fl.setLayoutParams(paramsCenter);
            	paramsCenter.gravity = Gravity.CENTER;
            	
            	// The fields acs, pareq, md and postback are read only when this WebView starts a
            	// page, so they need to be assigned before it loads anything.
            	webView3ds web_View3ds = new webView3ds(activity);
            	FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            	web_View3ds.setLayoutParams(param);
            	fl.addView(web_View3ds);
                param.gravity = Gravity.CENTER;
                
                return fl;
        }
        
        @Override
        public void onStart() {
                super.onStart();
        }
	
	class webView3ds extends WebView
	{
		Context _context;
		boolean formLoaded = false;
		
		public webView3ds (Context context) {
	        super(context);
	        initUI();
	    }
	    
	    private void initUI() {
			this.getSettings().setJavaScriptEnabled(true);
			this.getSettings().setBuiltInZoomControls(true);
			this.getSettings().setSupportZoom(true);
			this.getSettings().setBlockNetworkImage(true);

			this.setVerticalScrollBarEnabled(true);
			this.setHorizontalScrollBarEnabled(true);
			this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			this.setScrollbarFadingEnabled(false);
			
			this.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// loadData itself starts a new page, which calls back into onPageStarted; the
					// flag lets the form be injected once instead of on every reload.
					if (formLoaded) {
						return;
					}
					formLoaded = true;
					// Fill the raw 3DS form template with the escaped payment values
					String html = readTrimRawTextFile(activity, R.raw.card_3ds_from);
					// Each value is HTML-escaped so quotes or ampersands cannot break the
					// template's markup, e.g. "a&b" is inserted as "a&amp;b".
					html = html.replace("${ACSUrl}", Html.escapeHtml(acs));
					html = html.replace("${PaReq}", Html.escapeHtml(pareq));
					html = html.replace("${MD}", Html.escapeHtml(md));
					html = html.replace("${TermUrl}", Html.escapeHtml(postback));
					String dataUrl = "data:text/html,"
							+ URLEncoder.encode(html).replaceAll("\\+", "%20");
					
					// URLEncoder uses form encoding, which turns spaces into "+" and literal plus
					// signs into %2B, so any remaining "+" is a space and becomes %20, e.g. "a b"
					// gives "a+b" and then "a%20b".
					String data_Uri = URLEncoder.encode(html).replaceAll("\\+", "%20");
					
					view.loadData(data_Uri, "text/html", "UTF-8");

				}
				 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation the page attempts is replaced by a freshly filled copy of
					// the form, and returning true tells the WebView the URL was handled here, so
					// the requested page itself is not opened.
					String html = readTrimRawTextFile(activity, R.raw.card_3ds_from);
					html = html.replace("${ACSUrl}", Html.escapeHtml(acs));
					html = html.replace("${PaReq}", Html.escapeHtml(pareq));
					html = html.replace("${MD}", Html.escapeHtml(md));
					html = html.replace("${TermUrl}", Html.escapeHtml(postback));
					String dataUrl = "data:text/html,"
							+ URLEncoder.encode(html).replaceAll("\\+", "%20");
					
					String data_Uri = URLEncoder.encode(html).replaceAll("\\+", "%20");
					
				    view.loadData(data_Uri, "text/html", "UTF-8");
			    	 return true;
			    	 
				 }
				 
			});
	    }
	}
	
	/**
	 * Reads a raw resource line by line, trims each line and joins the lines with no separator, so
	 * "<a>\n  <b>" becomes "<a><b>"; on an IOException it returns null instead of partial text.
	 */
	private String readTrimRawTextFile(Context ctx, int resId)
	{
	    InputStream inputStream = ctx.getResources().openRawResource(resId);

	    InputStreamReader inputreader = new InputStreamReader(inputStream);
	    BufferedReader buffreader = new BufferedReader(inputreader);
	    String line;
	    StringBuilder text = new StringBuilder();

	    try {
	        while (( line = buffreader.readLine()) != null) {
	            text.append(line.trim());
	        }
	    } catch (IOException e) {
	    	return null;
	    }
	    return text.toString();
	}
}
