/*
 * Stand-in for igor.shutrov.LoadingView, a small outside view library that no registry serves.
 * Working replacement, written from the app's calls: a FrameLayout showing a centred image that turns
 * round while loading goes on; hidden when loading stops.
 */
package igor.shutrov;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LoadingView extends FrameLayout {

    private ImageView imageView;
    private RotateAnimation rotation;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imageView = new ImageView(getContext());
        imageView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
    }

    public void setLoadingImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void startLoadingAnimation() {
        setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(rotation);
    }

    public void stopLoadingAnimation() {
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
}
