/*
 * ImageView that shows a spinning loading bitmap while its picture is pending, then shows a bitmap
 * decoded from a local file for its imageUrl. Both bitmaps go through the hosting CommonActivity's
 * image cache, so the context must resolve to that activity. The expected order is
 * startWaitAnimation, then setImageUrl and updateImage, which stops the spinner itself. It also
 * holds slider and buyImage flags for callers, plus layout helpers.
 */
package ru.lanvivan.vvvshop.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtato.android.commons.log.AppLog;

import ru.ellenia.in.ui.CommonActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FlipcatImageView extends ImageView implements NetConstants {

	private Context context;
	private Animation rotateAnimation;
	private boolean waitAnimation;
	private ImageView.ScaleType originalScaleType;
	private boolean waiting;
	private String imageUrl;
	private CommonActivity activity;
	private boolean slider;
	private boolean buyImage;

	public FlipcatImageView(Context context) {
		super(context);
		createRotateAnimation();
		// Only an object whose class is exactly ContextThemeWrapper is unwrapped; subclasses,
		// activities included, are kept as they are so the later cast to CommonActivity can work.
		if(context.getClass().equals(ContextThemeWrapper.class)) this.context = ((ContextThemeWrapper)context).getBaseContext();
		else this.context = context;
		setSlider(false);
		setBuyImage(false);
	}

	public FlipcatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createRotateAnimation();
		if(context.getClass().equals(ContextThemeWrapper.class)) this.context = ((ContextThemeWrapper)context).getBaseContext();
		else this.context = context;
		setSlider(false);
		setBuyImage(false);
	}

	public FlipcatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createRotateAnimation();
		if(context.getClass().equals(ContextThemeWrapper.class)) this.context = ((ContextThemeWrapper)context).getBaseContext();
		else this.context = context;
		setSlider(false);
		setBuyImage(false);
	}

	public void createRotateAnimation() {
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center);
	}

	/**
	 * The loading bitmap is decoded once and cached under the key "wait". With waitAnimation false
	 * the view is only marked as waiting and its image is left unchanged.
	 */
	public void startWaitAnimation(boolean waitAnimation) {
		this.waitAnimation = waitAnimation;
		waiting = true;

		activity = (CommonActivity) context;
		Bitmap waitBitmap = activity.getImageCache().get("wait");
		if(waitBitmap == null) {
			waitBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.loading_anim);
			activity.getImageCache().put("wait", waitBitmap);
		}

		if(waitAnimation) {
			// Saved so stopWaitAnimation can restore the caller's scale type after the centered
			// spinner.
			originalScaleType = getScaleType();
			setScaleType(ScaleType.CENTER);
			setImageBitmap(waitBitmap);
			startAnimation(rotateAnimation);
		}
	}

	public void stopWaitAnimation() {
		// Only undoes display changes made by a spinning start; otherwise just clears the waiting
		// flag.
		if(waitAnimation) {
			this.clearAnimation();
			setImageResource(android.R.color.transparent);
			setScaleType(originalScaleType);
		}
		waiting = false;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void updateImage() {
		activity = (CommonActivity)context;

		String fullFilepath = activity.urlToFullImagePath(imageUrl);
		AppLog.d("flipcat", "updateImage " + fullFilepath);
		stopWaitAnimation();
		// On a cache miss the file is decoded and cached under its full path, so other views with
		// the same URL reuse it.
		Bitmap bitmap = activity.getImageCache().get(fullFilepath);
		if(bitmap == null) {
			bitmap = BitmapFactory.decodeFile(fullFilepath);
			activity.getImageCache().put(fullFilepath, bitmap);
		}
		setImageBitmap(activity.getImageCache().get(fullFilepath));
	}

	public boolean isWaiting() {
		return waiting;
	}

	public boolean isInEditMode() {
		return super.isInEditMode();
	}

	public boolean isSlider() {
		return slider;
	}

	public void setSlider(boolean slider) {
		this.slider = slider;
	}

	public void updateSliderLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(layoutParams);
	}

	public boolean isBuyImage() {
		return buyImage;
	}

	public void setBuyImage(boolean buyImage) {
		this.buyImage = buyImage;
	}

	/**
	 * Sizes the given image, not necessarily this view, at 90% of the width, truncated; 333 gives
	 * a height of 299.
	 */
	public void setHeightByWidth(int pictureWidth,FlipcatImageView image) {
		int pictureHeight = (int) (pictureWidth * 0.9);
		LinearLayout.LayoutParams tempLayout = new LinearLayout.LayoutParams(pictureWidth, pictureHeight);
		image.setLayoutParams(tempLayout);
	}
}
