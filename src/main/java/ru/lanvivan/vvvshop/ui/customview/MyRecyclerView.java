/*
 * A RecyclerView that passes focus collection, touch handling, touch interception and the
 * horizontal-scroll check to the base implementation. It catches any Exception those calls throw
 * and prints its stack trace instead of letting it reach the caller.
 */
package ru.lanvivan.vvvshop.ui.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Views the base call added before throwing stay in the list; nothing is removed.
        try {
            super.addFocusables(views, direction, focusableMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Starts at false, so a throwing base call reports the event as not consumed.
        boolean bool = false;
        try {
            bool = super.onTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bool;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // On an exception false is returned, so the gesture is not intercepted and still reaches
        // the child views.
        boolean bool = false;
        try {
            bool = super.onInterceptTouchEvent(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bool;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A failed check reports that scrolling in that direction is not possible.
        boolean b = false;
        try {
            b = super.canScrollHorizontally(direction);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }
}
