/*
 * Pages a view pager through a fixed list of ready-made views. Each page's view object is also its
 * key: it is added to the container when the page is created and removed when the page is
 * destroyed, and nothing is inflated or recycled here.
 */
package ru.ellenia.in.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Адаптер слайдера картинок магазина: страницы - готовые view
 */
public class SliderAdapter extends PagerAdapter {

	private List<View> pages;

	public SliderAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}
}
