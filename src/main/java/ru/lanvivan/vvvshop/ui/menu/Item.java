/*
 * Holds one menu entry's title, icon resource and the DetailFragment it opens.
 */
package ru.lanvivan.vvvshop.ui.menu;

import ru.lanvivan.vvvshop.ui.fragments.DetailFragment;

public class Item {

	public int mIconRes;
	public String mTitle;
	public DetailFragment mFragment;

	public Item(String title, int iconRes, DetailFragment fragment) {
		mTitle = title;
		mIconRes = iconRes;
		mFragment = fragment;
	}
}
