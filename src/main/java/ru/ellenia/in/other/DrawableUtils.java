/*
 * Builds solid and gradient drawables from color ints or parsed color strings, and pressed or
 * normal state drawables whose pressed look is the same gradient run in the reverse direction. A
 * single base color is spread into a three-stop gradient by shifting its RGB channels by fixed
 * offsets, darker for light colors and lighter for dark ones. The string overloads parse with
 * Color.parseColor and then call the int versions.
 */
package ru.ellenia.in.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	/**
	 * Channel shifts used by getGradientColors; the stop made with 48 lies nearer the base color
	 * than the one made with 64.
	 */
	private static int colorOffset1 = 48;
	private static int colorOffset2 = 64;

	public static Drawable getDrawableForColor(String color) {
		return new ColorDrawable(Color.parseColor(color));
	}

	public static Drawable getDrawableForColors(int[] colors, GradientDrawable.Orientation orientation) {
		return new GradientDrawable(orientation, colors);
	}

	public static Drawable getDrawableForColors(int color1, int color2, GradientDrawable.Orientation orientation) {
		return getDrawableForColors(new int[]{color1, color2}, orientation);
	}

	public static Drawable getDrawableForColors(String color1, String color2, GradientDrawable.Orientation orientation) {
		int c1 = Color.parseColor(color1);
		int c2 = Color.parseColor(color2);
		return getDrawableForColors(new int[]{c1, c2}, orientation);
	}

	/**
	 * Filters the given drawable in place and returns that same object, so anything else holding
	 * it sees the filter too.
	 */
	public static Drawable getFilteredDrawable(Drawable d, int color, PorterDuff.Mode mode) {
		d.setColorFilter(color, mode);

		return d;
	}

	public static Drawable getFilteredDrawable(int drawableResource, int color, PorterDuff.Mode mode, Context context) {
		Drawable d = context.getResources().getDrawable(drawableResource);
		d.setColorFilter(color, mode);

		return d;
	}

	public static Drawable getTwoStateDrawable(int[] colors, GradientDrawable.Orientation orientation) {
		Drawable bDrawable = DrawableUtils.getDrawableForColors(colors, orientation);

		Drawable pDrawable = getDrawableForColors(colors, getReverseOrientation(orientation));
		StateListDrawable result = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first set that
		// matches; the empty set added next matches any state and serves as the fallback.
		result.addState(new int[]{
				android.R.attr.state_pressed
		}, pDrawable);
		result.addState(new int[]{}, bDrawable);

		return result;
	}

	public static Drawable getTwoStateDrawable(int color1, int color2, GradientDrawable.Orientation orientation) {
		return getTwoStateDrawable(new int[]{color1, color2}, orientation);
	}

	public static Drawable getTwoStateDrawable(String color1, String color2, GradientDrawable.Orientation orientation) {
		int c1 = Color.parseColor(color1);
		int c2 = Color.parseColor(color2);

		return getTwoStateDrawable(c1, c2, orientation);
	}

	public static Drawable getTwoStateDrawable(int color1, GradientDrawable.Orientation orientation) {
		int[] colors = getGradientColors(color1);

		return getTwoStateDrawable(colors, orientation);
	}

	public static Drawable getTwoStateDrawable(String color1, GradientDrawable.Orientation orientation) {
		int c1 = Color.parseColor(color1);
		int[] colors = getGradientColors(c1);

		return getTwoStateDrawable(colors, orientation);
	}

	/**
	 * Light example: 0xFFC0C0C0 has average 192, so its stops are 0xFF808080, 0xFF909090, then the
	 * base color. Dark example: 0xFF202020 has average 32, so its stops are the base color,
	 * 0xFF505050, then 0xFF606060.
	 */
	public static int[] getGradientColors(int color) {
		int offset1 = colorOffset1;
		int offset2 = colorOffset2;

		int colors[] = null;
		int avg = getAvgColorByte(color);
		// An average of exactly 0x80 counts as dark and gets lighter stops.
		if (avg > 0x80) {
			int c1 = getOffsetColor(color, -offset2);
			int c2 = getOffsetColor(color, -offset1);
			colors = new int[]{c1, c2, color};
		} else {
			int c1 = getOffsetColor(color, offset1);
			int c2 = getOffsetColor(color, offset2);
			colors = new int[]{color, c1, c2};
		}

		return colors;
	}

	private static GradientDrawable.Orientation getReverseOrientation(GradientDrawable.Orientation orientation) {
		GradientDrawable.Orientation result;
		switch (orientation) {
			case TOP_BOTTOM: {
				result = GradientDrawable.Orientation.BOTTOM_TOP;
				break;
			}

			case BOTTOM_TOP: {
				result = GradientDrawable.Orientation.TOP_BOTTOM;
				break;
			}

			case TR_BL: {
				result = GradientDrawable.Orientation.BL_TR;
				break;
			}

			case BL_TR: {
				result = GradientDrawable.Orientation.TR_BL;
				break;
			}

			case RIGHT_LEFT: {
				result = GradientDrawable.Orientation.LEFT_RIGHT;
				break;
			}

			case LEFT_RIGHT: {
				result = GradientDrawable.Orientation.RIGHT_LEFT;
				break;
			}

			case BR_TL: {
				result = GradientDrawable.Orientation.TL_BR;
				break;
			}

			case TL_BR: {
				result = GradientDrawable.Orientation.BR_TL;
				break;
			}

			// All eight Orientation values are matched above, so this branch serves only values
			// outside those eight.
			default: {
				result = GradientDrawable.Orientation.BR_TL;
			}
		}

		return result;
	}

	private static int getAvgColorByte(int color) {
		int intensity;

		// Alpha is ignored; the result is the integer mean of red, green and blue, from 0 to 255.
		int b = color & 0x000000ff;
		int g = (color >> 8) & 0x000000ff;
		int r = (color >> 16) & 0x000000ff;

		intensity = (b + g + r) / 3;

		return intensity;
	}

	public static int getOffsetColor(int color, int offset) {
		int result = 0;
		int b = color & 0x000000ff;
		int g = (color >> 8) & 0x000000ff;
		int r = (color >> 16) & 0x000000ff;

		r += offset;
		g += offset;
		b += offset;

		// Each channel is clamped to 0..255 after the shift, so white shifted by +48 stays white
		// and black shifted by -64 stays black.
		r = r > 0xff ? 0xff : (r < 0 ? 0 : r);
		g = g > 0xff ? 0xff : (g < 0 ? 0 : g);
		b = b > 0xff ? 0xff : (b < 0 ? 0 : b);
		// The result is always fully opaque, whatever alpha the input had.
		int a = 0xff;

		// Packs the color as 0xAARRGGBB, shifting in red, green and blue 8 bits at a time after
		// alpha.
		result = (a << 8) + r;
		result = (result << 8) + g;
		result = (result << 8) + b;

		return result;
	}

}
