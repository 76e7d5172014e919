/*
 * Grid adapter for one level of aggregator categories. Each cell shows the category title and,
 * when one is set, its image. The list passed in is used as is, and null is replaced by an empty
 * list.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ellenia.in.net.scopes.AgregateScope;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Сетка сфер (категорий магазинов) агрегатора текущего уровня; id строки - id сферы
 */
public class AgregateScopesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int layoutItem;
	private List<AgregateScope> scopes;

	public AgregateScopesAdapter(Context context, int layoutItem, List<AgregateScope> scopes) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		this.scopes = scopes != null ? scopes : new ArrayList<AgregateScope>();
	}

	@Override
	public int getCount() {
		return scopes.size();
	}

	@Override
	public Object getItem(int position) {
		return scopes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the category id, so a click handler's id argument identifies the
		// category.
		return scopes.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScopeHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new ScopeHolder();
			holder.logoImageView = (ImageView) convertView.findViewById(R.id.logoImageView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			convertView.setTag(holder);
		} else {
			holder = (ScopeHolder) convertView.getTag();
		}

		AgregateScope scope = scopes.get(position);
		holder.titleTextView.setText(scope.getTitle());
		// Cleared first so a recycled cell for a category without an image does not keep the
		// previous picture.
		holder.logoImageView.setImageBitmap(null);
		if (scope.getImage() != null) {
			FlipcatModel.getInstance().displayImage(scope.getImage(), holder.logoImageView);
		}
		return convertView;
	}

	class ScopeHolder {
		public ImageView logoImageView;
		public TextView titleTextView;
	}
}
