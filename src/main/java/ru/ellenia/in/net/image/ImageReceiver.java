/*
 * Handles the outcome of one image download for a view and a list position. On success it either
 * refreshes the mini logo or, if the view still expects this URL, redraws the view and then
 * adjusts slider or buy-image sizing. Both outcomes end with a broadcast carrying the image URL so
 * other listeners can react.
 */
package ru.ellenia.in.net.image;

import android.content.Context;
import android.content.Intent;

import com.evtato.android.commons.async.CommonResultReceiver;
import com.evtato.android.commons.log.AppLog;

import org.jetbrains.annotations.NotNull;

import ru.ellenia.in.ui.CommonActivity;
import ru.ellenia.in.ui.fragments.BaseFragment;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.ui.fragments.News_Fragment;

public class ImageReceiver<T extends ImageResponse> extends CommonResultReceiver<T> implements NetConstants {

	private final CommonActivity activity;
	private final int pos;
	private final FlipcatImageView FlipcatImageView;
	private final String imageUrl;

	private News_Fragment news_Fragment;

    private BaseFragment fragment = null;

    public ImageReceiver(@NotNull Context context, int pos, BaseFragment fragment, FlipcatImageView FlipcatImageView, String imageUrl) {
		super(context);
		this.activity = (CommonActivity)context;
		this.pos = pos;
		this.fragment = fragment;
		this.FlipcatImageView = FlipcatImageView;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * This constructor leaves fragment null, so the mini logo branch in onSuccess never runs for
	 * receivers built with it.
	 */
	public ImageReceiver(@NotNull Context context, int pos, News_Fragment fragment, FlipcatImageView FlipcatImageView, String imageUrl) {
		super(context);
		this.activity = (CommonActivity)context;
		this.pos = pos;
		this.news_Fragment = fragment;
		this.FlipcatImageView = FlipcatImageView;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onSuccess(T result) {
		AppLog.d("flipcat", "onSuccess " + pos + " " + imageUrl);

        // position -2 marks the mini logo download
        if (fragment != null && pos == -2) {
            activity.updateMiniLogo();
            return;
        }

		// The view may have been given another URL while the download ran, so it is redrawn only
		// when both URLs match ignoring case.
		if (imageUrl.equalsIgnoreCase(FlipcatImageView.getImageUrl())) {
			FlipcatImageView.updateImage();
		} else {
			AppLog.d("flipcat", "urls not equal");
		}

		// The sizing steps below run even when the URLs differed and nothing was redrawn.
		if (FlipcatImageView.isSlider()) {
			FlipcatImageView.updateSliderLayoutParams();
		}

		if (FlipcatImageView.isBuyImage()) {
			// The full display width, not the view's own width, is the basis passed for the new
			// height.
			int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			FlipcatImageView.setHeightByWidth(screenWidth, FlipcatImageView);
		}
        sendSuccessIntent();
	}

	@Override
	public void onFailure(String message) {
        AppLog.d("flipcat", "onFailure " + pos + " " + imageUrl);

        sendFailureIntent();
	}

    public BaseFragment getFragment() {
        return this.fragment;
    }

	/**
	 * Sent through the activity; listeners match on the action string and read the imageUrl extra.
	 */
	public void sendSuccessIntent() {
		Intent intent = new Intent("ru.ellenia.scopes.IMAGE_DOWNLOADED");
		intent.putExtra("imageUrl", imageUrl);
		activity.sendBroadcast(intent);
	}

	public void sendFailureIntent() {
		Intent intent = new Intent("ru.ellenia.scopes.IMAGE_DOWNLOADED_FAILURE");
		intent.putExtra("imageUrl", imageUrl);
		activity.sendBroadcast(intent);
	}

}
