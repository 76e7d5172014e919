/*
 * Pager adapter for swiping through product cards, backed by the list of loaded items and the
 * server total. While fewer items are loaded than the total, one extra page past the end shows a
 * spinner and asks the fragment to load the next batch, starting at the loaded count. On a data
 * change notice, that wait page reports POSITION_NONE, so the pager rebuilds it, now as a real
 * card once setItems has supplied more items.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.BuyFragment;
import ru.lanvivan.vvvshop.R;

/**
 * Страницы карточек товаров для листания в BuyFragment. Страница сразу за загруженными товарами
 * показывает ожидание и запрашивает следующую порцию.
 */
public class BuyPagerAdapter extends PagerAdapter {

	private static final int WAIT_PAGE = -1;

	private MainActivity activity;
	private LayoutInflater mInflater;
	private ArrayList<ItemsResponse.Item> items;
	private BuyFragment buyFragment;
	private int total;
	/**
	 * Offset of the last batch requested, or -1 for none; it stops duplicate requests when the
	 * pager recreates the wait page before the batch arrives.
	 */
	private int requestedOffset = -1;

	public BuyPagerAdapter(MainActivity activity, ArrayList<ItemsResponse.Item> items, BuyFragment buyFragment, int total) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.buyFragment = buyFragment;
		this.total = total;
	}

	public void setItems(ArrayList<ItemsResponse.Item> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// For example, total 25 with 10 items loaded gives 11 pages, the last being the wait page,
		// while 25 loaded gives 25 pages.
		return total > items.size() ? items.size() + 1 : items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		if (position < items.size()) {
			page = mInflater.inflate(R.layout.buy_page_item, container, false);
			buyFragment.fillPage(total, page, position, items.get(position));
		} else {
			FrameLayout waitLayout = new FrameLayout(activity);
			ProgressBar progressBar = new ProgressBar(activity);
			waitLayout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// The tag lets getItemPosition recognise this page as the wait page.
			waitLayout.setTag(WAIT_PAGE);
			page = waitLayout;
			// Requests once per offset: with 10 items loaded, offset 10 is asked for once, and
			// offset 20 only after the list has grown to 20.
			if (requestedOffset != items.size()) {
				requestedOffset = items.size();
				buyFragment.startItemsTask(items.size());
			}
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Страница ожидания пересоздаётся после загрузки следующей порции
	 */
	@Override
	public int getItemPosition(Object object) {
		Object tag = ((View) object).getTag();
		if (tag instanceof Integer && (Integer) tag == WAIT_PAGE) {
			return POSITION_NONE;
		}
		return POSITION_UNCHANGED;
	}
}
