/*
 * Holds a menu category's display title.
 */
package ru.lanvivan.vvvshop.ui.menu;

public class Category {

	public String mTitle;

	Category(String title) {
		mTitle = title;
	}
}
