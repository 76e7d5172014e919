/*
 * Holds what the item-list and grid adapters share: the loaded items array, the row layout, an
 * inflater and the shop's highlight colour. All of these are taken from the MainActivity at
 * construction. Subclasses supply counting and views, and getItem guards against positions outside
 * the array.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import ru.ellenia.in.net.items.ItemsResponse.Item;
import ru.ellenia.in.ui.MainActivity;
import ru.ellenia.in.ui.fragments.ItemsFragment;

/**
 * Общая часть адаптеров списка товаров (списком и плиткой)
 */
public abstract class ItemsBaseAdapter extends BaseAdapter {

	protected MainActivity activity;
	protected ItemsFragment itemsFragment;
	protected Item[] itms;
	protected int layoutItem;
	protected LayoutInflater mInflater;
	protected int selectColor;

	public ItemsBaseAdapter(MainActivity activity, int layoutItem, Item[] items) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.itms = items;
		this.itemsFragment = activity.getItemsFragment();
		this.selectColor = activity.getShopButtonColor();
	}

	@Override
	public Item getItem(int position) {
		// A null array or a position past the end, such as a trailing loading row at index
		// itms.length, yields null instead of an exception.
		if (itms == null || position < 0 || position >= itms.length) {
			return null;
		}
		return itms[position];
	}

	/**
	 * Число загруженных товаров (без строки ожидания следующей страницы)
	 */
	public int getRealCount() {
		return itms == null ? 0 : itms.length;
	}

	public Item[] getItms() {
		return itms;
	}

	public void setItms(Item[] itms) {
		this.itms = itms;
	}
}
