/*
 * List adapter for the shop's news. Each row shows the date and the title and text rendered from
 * HTML, plus an image only when the item has an image url.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Адаптер списка новостей магазина
 */
public class ListNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int layoutItem;
	private ShopResponse.ShopInfo.New[] news;

	public ListNewsAdapter(MainActivity activity, int layoutItem, ShopResponse.ShopInfo.New[] news) {
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.news = news;
	}

	@Override
	public int getCount() {
		// A null array counts as no news.
		return news == null ? 0 : news.length;
	}

	@Override
	public Object getItem(int position) {
		return news[position];
	}

	/**
	 * Id новости - id строки (по нему открывается новость)
	 */
	@Override
	public long getItemId(int position) {
		try {
			return Long.parseLong(news[position].getId());
		} catch (NumberFormatException e) {
			// Ids that do not parse as a number, null included, fall back to the position: id "12"
			// gives 12, while "abc" at position 3 gives 3.
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new NewsHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.textViewDate);
			holder.tv_title = (TextView) convertView.findViewById(R.id.textViewTitul);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.textViewDesc);
			holder.iv_newsimage = (FlipcatImageView) convertView.findViewById(R.id.iv_newsimage);
			convertView.setTag(holder);
		} else {
			holder = (NewsHolder) convertView.getTag();
		}

		ShopResponse.ShopInfo.New item = news[position];

		// A null title or text becomes empty, so fromHtml is only given real strings.
		holder.tv_title.setText(item.getTitle() == null ? "" : Html.fromHtml(item.getTitle()));
		holder.tv_desc.setText(item.getText() == null ? "" : Html.fromHtml(item.getText()));
		holder.tv_date.setText(item.getDate());

		// Cleared before reuse, and the view is collapsed when there is no image url, so a
		// recycled row shows neither an old picture nor an empty gap.
		holder.iv_newsimage.setImageBitmap(null);
		if (item.getImage() != null && !item.getImage().isEmpty()) {
			holder.iv_newsimage.setVisibility(View.VISIBLE);
			FlipcatModel.getInstance().displayImage(item.getImage(), holder.iv_newsimage);
		} else {
			holder.iv_newsimage.setVisibility(View.GONE);
		}

		return convertView;
	}

	class NewsHolder {
		public FlipcatImageView iv_newsimage;
		public TextView tv_date;
		public TextView tv_title;
		public TextView tv_desc;
	}
}
