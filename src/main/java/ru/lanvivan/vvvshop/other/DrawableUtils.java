/*
 * Builds Android drawables from color strings or packed ARGB ints: solid fills, linear gradients,
 * color-filtered drawables, and two-state backgrounds whose pressed look is the same gradient in
 * the reverse direction. String overloads parse with Color.parseColor and then delegate to the int
 * and int[] versions. The single-color overloads first expand one color into a three-stop gradient
 * through getGradientColors, which moves each RGB channel by fixed offsets. Every helper is static
 * and keeps no state beyond the two offset constants.
 */
package ru.lanvivan.vvvshop.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	/**
	 * Channel shifts used by getGradientColors; the outer stop moves by colorOffset2 and the
	 * middle stop by colorOffset1.
	 */
	private static int colorOffset1 = 48;
	private static int colorOffset2 = 64;

	public static Drawable getDrawableForColor(String colorString) {
		return new ColorDrawable(Color.parseColor(colorString));
	}

	public static Drawable getDrawableForColors(int[] colors, GradientDrawable.Orientation orientation) {
		return new GradientDrawable(orientation, colors);
	}

	public static Drawable getDrawableForColors(int color1, int color2, GradientDrawable.Orientation orientation) {
		return getDrawableForColors(new int[] {color1, color2}, orientation);
	}

	public static Drawable getDrawableForColors(String color1, String color2, GradientDrawable.Orientation orientation) {
		int color1int = Color.parseColor(color1);
		int color2int = Color.parseColor(color2);
		return getDrawableForColors(new int[] {color1int, color2int}, orientation);
	}

	/**
	 * Changes the passed drawable in place and returns that same instance.
	 */
	public static Drawable getFilteredDrawable(Drawable d, int color, PorterDuff.Mode mode) {
		d.setColorFilter(color, mode);
		return d;
	}

	public static Drawable getFilteredDrawable(int id, int color, PorterDuff.Mode mode, Context context) {
		Drawable d = context.getResources().getDrawable(id);
		d.setColorFilter(color, mode);
		return d;
	}

	/**
	 * The pressed entry must be added before the empty state set, because a StateListDrawable uses
	 * the first entry that matches and an empty set matches every state.
	 */
	public static Drawable getTwoStateDrawable(int[] colors, GradientDrawable.Orientation orientation) {
		Drawable d1 = getDrawableForColors(colors, orientation);
		Drawable d2 = getDrawableForColors(colors, getReverseOrientation(orientation));
		StateListDrawable res = new StateListDrawable();
		res.addState(new int[] {android.R.attr.state_pressed}, d2);
		res.addState(new int[] {}, d1);
		return res;
	}

	public static Drawable getTwoStateDrawable(int color1, int color2, GradientDrawable.Orientation orientation) {
		return getTwoStateDrawable(new int[] {color1, color2}, orientation);
	}

	public static Drawable getTwoStateDrawable(String color1, String color2, GradientDrawable.Orientation orientation) {
		int color1int = Color.parseColor(color1);
		int color2int = Color.parseColor(color2);
		return getTwoStateDrawable(color1int, color2int, orientation);
	}

	public static Drawable getTwoStateDrawable(int color, GradientDrawable.Orientation orientation) {
		return getTwoStateDrawable(getGradientColors(color), orientation);
	}

	public static Drawable getTwoStateDrawable(String color, GradientDrawable.Orientation orientation) {
		int colorInt = Color.parseColor(color);
		return getTwoStateDrawable(getGradientColors(colorInt), orientation);
	}

	/**
	 * Bright colors, with an RGB mean above 128, get two darker stops before them; others get two
	 * lighter stops after them. For 0xFFC8C8C8 the mean is 200, which gives 0xFF888888,
	 * 0xFF989898, 0xFFC8C8C8.
	 */
	public static int[] getGradientColors(int color) {
		int[] res;
		if(getAvgColorByte(color) > 128) {
			res = new int[] {
					getOffsetColor(color, -colorOffset2),
					getOffsetColor(color, -colorOffset1),
					color
			};
		}
		else {
			res = new int[] {
					color,
					getOffsetColor(color, +colorOffset1),
					getOffsetColor(color, +colorOffset2),
			};
		}

		return res;
	}

	/**
	 * Maps each of the eight gradient directions to its opposite, so the pressed state runs the
	 * colors the other way.
	 */
	private static GradientDrawable.Orientation getReverseOrientation(GradientDrawable.Orientation orientation) {
		switch(orientation) {
			case TOP_BOTTOM:
				return GradientDrawable.Orientation.BOTTOM_TOP;
			case BOTTOM_TOP:
				return GradientDrawable.Orientation.TOP_BOTTOM;
			case TR_BL:
				return GradientDrawable.Orientation.BL_TR;
			case BL_TR:
				return GradientDrawable.Orientation.TR_BL;
			case RIGHT_LEFT:
				return GradientDrawable.Orientation.LEFT_RIGHT;
			case LEFT_RIGHT:
				return GradientDrawable.Orientation.RIGHT_LEFT;
			case BR_TL:
				return GradientDrawable.Orientation.TL_BR;
			case TL_BR:
				return GradientDrawable.Orientation.BR_TL;
			default:
				return GradientDrawable.Orientation.BR_TL;
		}
	}

	/**
	 * Integer mean of the red, green and blue bytes, ignoring alpha; for 0xFF336699 it is
	 * (51+102+153)/3 = 102.
	 */
	private static int getAvgColorByte(int color) {
		int b = (color) & 0xff;
		int g = (color >> 8) & 0xff;
		int r = (color >> 16) & 0xff;
		int res = (b+g+r)/3;
		return res;
	}

	/**
	 * Adds the offset to each channel and clamps it to 0..255, so 240+48 becomes 255. Alpha is
	 * always rebuilt as 255, dropping the input alpha.
	 */
	private static int getOffsetColor(int color, int offset) {
		int b = (color) & 0xff;
		int g = (color >> 8) & 0xff;
		int r = (color >> 16) & 0xff;
		r += offset;
		g += offset;
		b += offset;
		if(r > 255) r = 255;
		if(g > 255) g = 255;
		if(b > 255) b = 255;
		if(r < 0) r = 0;
		if(g < 0) g = 0;
		if(b < 0) b = 0;
		// 255 shifted into the top byte makes the packed int negative, which is the normal form
		// for an opaque ARGB color.
		int a = 255;
		int res = a;
		res = (res << 8) + r;
		res = (res << 8) + g;
		res = (res << 8) + b;
		return res;
	}
}
