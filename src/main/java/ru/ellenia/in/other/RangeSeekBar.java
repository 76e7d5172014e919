/*
 * Two-thumb range picker drawn on a plain view. The selection is kept as two normalized positions
 * between 0 and 1, with min never above max. Setters and touch input clamp into that range,
 * getters convert back to the caller's number type, and drawing maps positions to pixels. A touch
 * down picks a thumb, moves drag it, and release reports the new range to the listener, which can
 * also be told on every move.
 */
package ru.ellenia.in.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Полоса выбора диапазона с двумя ползунками (минимум и максимум)
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    /**
     * Слушатель изменения выбранного диапазона
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Both values arrive already converted to T at the moment of the call.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum Thumb {MIN, MAX}

    /**
     * Kept only for its runtime class, which decides the boxed type that normalizedToValue
     * returns.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    private final int color;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * Equal to the thumb radius, so a thumb at 0 or 1 is drawn fully inside the view.
     */
    private final float padding;

    /**
     * Invariant: 0 <= normalizedMinValue <= normalizedMaxValue <= 1; the two private setters keep
     * it.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Null whenever no drag is in progress; move and up events are ignored then.
     */
    private Thumb pressedThumb = null;
    /**
     * Off by default, so the listener hears only about the final position on release.
     */
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, int color) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        this.color = color;

        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        padding = thumbRadius;

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // An empty range would divide by zero in valueToNormalized, so the thumb is pinned to the
        // start instead.
        if (absoluteMax - absoluteMin == 0) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    public void setSelectedMaxValue(T value) {
        if (absoluteMax - absoluteMin == 0) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    private void setNormalizedMinValue(double value) {
        // Clamps first against the max thumb, then into 0..1. For example, with max at 0.4 a
        // request for 0.7 gives 0.4, and -0.2 gives 0. Because of this, when moving both bounds
        // above the current max, set the max first.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        // Mirror of the min case: with min at 0.6 a request for 0.3 stays at 0.6.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear mapping back to the real range. With min 100, max 500 and position 0.2515, v is
        // 200.6; an Integer bar rounds that to 201, a Float bar keeps 200.6, and any other Number
        // type yields a Double.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        } else if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        }
        return (T) Double.valueOf(v);
    }

    private double valueToNormalized(T value) {
        // Values outside the range give numbers below 0 or above 1. For example, 600 in 100..500
        // gives 1.25, which the setters then clamp to 1.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    private float normalizedToScreen(double normalized) {
        // Positions map onto the width minus padding on both sides; at width 400 and padding 24,
        // position 0.5 lands at x = 200.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float x) {
        int width = getWidth();
        // A view no wider than both paddings has no track to map onto, which would otherwise mean
        // a zero or negative divisor.
        if (width <= 2 * padding) {
            return 0d;
        }
        // Inverse of normalizedToScreen: x = 112 at width 400 gives 88 / 352 = 0.25, and touches
        // past either end are clamped.
        double result = (x - padding) / (width - 2 * padding);
        return Math.min(1d, Math.max(0d, result));
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200 px when the parent places no limit on width.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Thumb diameter plus vertical padding, lowered to the offered size when there is a limit;
        // radius 24 with no padding and a 40 px limit gives 40.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track and thumbs share this vertical center.
        float centerY = getHeight() * 0.5f;

        // вся полоса
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // Grey track across the full padded width, lineHeight thick.
        RectF rect = new RectF(padding, centerY - lineHeight / 2, getWidth() - padding, centerY + lineHeight / 2);
        canvas.drawRect(rect, paint);

        // выбранный диапазон
        rect.left = normalizedToScreen(normalizedMinValue);
        // Only left and right change, so the colored segment keeps the track's thickness.
        rect.right = normalizedToScreen(normalizedMaxValue);
        paint.setColor(color);
        canvas.drawRect(rect, paint);

        // Thumbs are drawn last so they cover both ends of the segment; the pressed one is shaded
        // dark grey.
        drawThumb(canvas, normalizedToScreen(normalizedMinValue), centerY, Thumb.MIN.equals(pressedThumb));
        drawThumb(canvas, normalizedToScreen(normalizedMaxValue), centerY, Thumb.MAX.equals(pressedThumb));
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        // Relies on the FILL style set in onDraw; the white dot is a third of the radius.
        paint.setColor(pressed ? Color.DKGRAY : color);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on a disabled bar unconsumed.
        if (!isEnabled()) {
            return false;
        }
        // Masking drops the pointer index bits so multi-touch variants still match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A touch away from both thumbs is left to ImageView's default handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                trackTouchEvent(event);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once a thumb is
                    // grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    // The release position is applied before the thumb is cleared, then the
                    // listener hears the final range once.
                    trackTouchEvent(event);
                    setPressed(false);
                    pressedThumb = null;
                    invalidate();
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the drag without notifying; the thumb keeps the last position a
                // move gave it.
                setPressed(false);
                pressedThumb = null;
                invalidate();
                break;
        }
        // Every other handled action is consumed, so later events of the gesture keep arriving
        // here.
        return true;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        // The finger's x is clamped into 0..1 and then, through the setters, against the other
        // thumb.
        double value = screenToNormalized(event.getX());
        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(value);
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(value);
        }
    }

    /**
     * Ближайший к точке касания ползунок, если касание пришлось на него
     */
    private Thumb evalPressedThumb(float touchX) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        // The hit zone is two radii either side of a thumb's center, 48 px at radius 24.
        boolean minPressed = Math.abs(touchX - minX) <= thumbRadius * 2;
        boolean maxPressed = Math.abs(touchX - maxX) <= thumbRadius * 2;
        // When both zones overlap, the choice depends on which half of the view was touched. With
        // both thumbs at 1, max cannot go lower than min, so only choosing min on the right half
        // lets the pair be pulled apart.
        if (minPressed && maxPressed) {
            // ползунки рядом: берём тот, в сторону которого касание, у правого края - минимальный
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }
}
