/*
 * Runs a 3-D Secure authorization inside a ChargeTask.D3SView placed in a full-screen FrameLayout
 * with a centered progress bar. The caller sets acs, md, pareq and, optionally, postback.
 * onCreateView builds the views and makes this fragment the view's listener, and onViewCreated
 * starts the authorization. Callbacks are posted to a Handler created in onCreateView, so UI work
 * runs on the thread that built the views. Completion or a page error closes the screen through
 * onBackPressed and then reports to authorizationListener when one is set.
 */
package ru.ellenia.in.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

import ru.ellenia.in.other.demo.ChargeTask;
import ru.ellenia.in.ui.BasketActivity;
import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class CardD3SFragment extends DetailFragment implements ChargeTask.D3SViewAuthorizationListener {

	private ChargeTask.D3SView authenticator;
	/**
	 * Optional; when it is null, results are dropped after the screen closes.
	 */
	public D3SDialogListener authorizationListener;
	private Handler handler;

	public String postback, acs, pareq, md;
	private ProgressBar progressBar;
	private AQuery aq;

	/**
	 * Cast in onCreate, so the host must be a BasketActivity.
	 */
	private BasketActivity activity;
	
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                activity = (BasketActivity) getActivity();
        }
 
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        	
                FrameLayout.LayoutParams paramsCenter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            	FrameLayout fl = new FrameLayout(this.getActivity());
            	fl.setLayoutParams(paramsCenter);
            	paramsCenter.gravity = Gravity.CENTER;
            	
                authenticator = new ChargeTask.D3SView(getSherlockActivity());
            	fl.addView(authenticator);
				
            	progressBar = new ProgressBar(getActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                progressBar.setLayoutParams(params);
                fl.addView(progressBar);
				params.gravity = Gravity.CENTER;
                
                // The listener and handler are set here, before onViewCreated calls authorize, so
                // callbacks from the first page load have a target and a handler to post to.
                authenticator.setAuthorizationListener(this);
                handler = new Handler();
                
                return fl;
        }
        
        @Override
        public void onStart() {
                super.onStart();
                updateViews();
                activity.updateActionBar(true, false, false, false, false, false, false, false);
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            
            // A null or empty postback uses the three-argument authorize; otherwise the postback
            // URL is passed as well.
            if (TextUtils.isEmpty(postback)) {
				authenticator.authorize(acs, md, pareq);
			} else {
				authenticator.authorize(acs, md, pareq, postback);
			}
        }
	
	/**
	 * Callback for when the Authorization has succeed
	 */
	@Override
	public void onAuthorizationCompleted(final String md, final String paRes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Closes this screen first, then passes md and paRes on to the outer listener.
				activity.onBackPressed();
				if (authorizationListener != null) {
					authorizationListener.onAuthorizationCompleted(md, paRes);
				}
			}
		});
	}

	/**
	 * Callback for when the Authorization has started
	 */
	@Override
	public void onAuthorizationStarted(final ChargeTask.D3SView view) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Callback for when the page is loading
	 */
	@Override
	public void onAuthorizationWebPageLoadingProgressChanged(final int progress) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				// The bar shows only for partial progress: 0 and 100 hide it, while 42 shows it.
				progressBar.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Callback for when there is an Error while loading the page
	 */
	@Override
	public void onAuthorizationWebPageLoadingError(final int errorCode,
			final String description, final String failingUrl) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				// A page load error ends the flow the same way success does, but forwards
				// errorCode, description and failingUrl to onAuthorizationFailed.
				activity.onBackPressed();
				if (authorizationListener != null) {
					authorizationListener.onAuthorizationFailed(errorCode, description, failingUrl);
				}
			}
		});
	}

	/**
	 * Callback for a 3DS authorization listener
	 */
	public interface D3SDialogListener {

		/**
		 * Receives the error details of a failed page load.
		 */
		void onAuthorizationFailed(int errorCode, String description, String failingUrl);

		/**
		 * Receives the md and paRes values once the 3-D Secure page completes.
		 */
		void onAuthorizationCompleted(String md, String paRes);
	}
}
