/*
 * Applies a multiply color filter to itself on every state change: the configured color normally,
 * and that color lightened by 48 per channel while pressed.
 */
package ru.ellenia.in.other;

import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;

import ru.lanvivan.vvvshop.net.NetConstants;

public class FlipcatStateListDrawable extends StateListDrawable implements NetConstants {
	private final int selectColor;

	public FlipcatStateListDrawable(int selectColor) {
		super();
		this.selectColor = selectColor;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean result = super.onStateChange(stateSet);
		boolean pressed = false;
		// Any state_pressed entry in the set counts as pressed.
		if (stateSet.length > 0) {
			for (int i = 0; i < stateSet.length; i++) {
				if (stateSet[i] == android.R.attr.state_pressed)
					pressed = true;
			}
		}

		if (pressed) {
			int pressColor = DrawableUtils.getOffsetColor(FlipcatStateListDrawable.this.selectColor, 48);
			setColorFilter(pressColor, PorterDuff.Mode.MULTIPLY);
		} else {
			setColorFilter(FlipcatStateListDrawable.this.selectColor, PorterDuff.Mode.MULTIPLY);
		}

		// The filter does not change the return value, which still reports only whether the base
		// class changed the drawable.
		return result;
	}
}
