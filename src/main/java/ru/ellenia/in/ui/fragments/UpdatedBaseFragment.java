/*
 * Lets a fragment be told to refresh its views through updateViews.
 */
package ru.ellenia.in.ui.fragments;

public interface UpdatedBaseFragment {
	
	public void updateViews();

}
