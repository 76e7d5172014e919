/*
 * Abstract list adapter for the shops of an aggregator category, narrowed by a name filter. The
 * full array stays unchanged, while a separate list holds the rows shown now. The filter rebuilds
 * that list from the full array on each query, and every count, item and view lookup reads only
 * that list. Tapping a row passes the shop's sid to openShop, which subclasses implement.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ellenia.in.net.catalogs.AgregateCatalogsResponse;
import ru.ellenia.in.net.catalogs.CatalogsResponse;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

/**
 * Список магазинов сферы агрегатора с фильтром по названию; нажатие открывает магазин (openShop)
 */
public abstract class AgregateCatalogsAdapter extends BaseAdapter implements Filterable {

	private SherlockFragmentActivity activity;
	private LayoutInflater mInflater;
	private int layoutItem;
	private AgregateCatalogsResponse.Catalog[] itms;
	/**
	 * Rows shown now; replaced by setItms with a copy of the whole array, or by the filter with
	 * its matches.
	 */
	private List<AgregateCatalogsResponse.Catalog> filteredData;
	private ItemFilter mFilter = new ItemFilter();

	/**
	 * Called from a row's click listener with that shop's sid.
	 */
	public abstract void openShop(String sid);

	public AgregateCatalogsAdapter(SherlockFragmentActivity activity, int layoutItem, AgregateCatalogsResponse.Catalog[] source) {
		this.activity = activity;
		this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutItem = layoutItem;
		setItms(source);
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the shop id, so a list click handler can identify the shop from its id
		// argument.
		return filteredData.get(position).getShop_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogsHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new CatalogsHolder();
			holder.find(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CatalogsHolder) convertView.getTag();
		}

		final AgregateCatalogsResponse.Catalog item = filteredData.get(position);
		holder.titleTextView.setText(item.getCompany_name());

		// Cleared first so a recycled row does not keep the previous shop's logo until the new one
		// loads.
		holder.logoImageView.setImageBitmap(null);
		FlipcatModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView);

		holder.snippetTextView.setText(item.getSnippet());
		holder.snippetTextView.setVisibility(item.getSnippet() != null && !item.getSnippet().isEmpty() ? View.VISIBLE : View.GONE);

		// Only the first parameter is shown, as its value plus a string resource looked up by the
		// unit's name. Without parameters the text is emptied so a recycled row loses its old
		// value.
		if (item.getParams() != null && item.getParams().length > 0) {
			CatalogsResponse.Params param = item.getParams()[0];
			holder.param1ValueTextView.setText(param.getValue() + " " + FlipcatUtils.getResourceStringByName(activity, param.getUnit()));
		} else {
			holder.param1ValueTextView.setText("");
		}

		// A new listener is set on each bind so the click always refers to the item now in this
		// row.
		holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShop(item.getSid());
			}
		});
		return convertView;
	}

	public AgregateCatalogsResponse.Catalog[] getItms() {
		// Returns the currently filtered rows, not the full source array.
		return filteredData.toArray(new AgregateCatalogsResponse.Catalog[filteredData.size()]);
	}

	/**
	 * Also drops any active filter: the shown list becomes a fresh copy of the whole array, and
	 * null becomes empty. It does not notify the list of the change.
	 */
	public void setItms(AgregateCatalogsResponse.Catalog[] itms) {
		this.itms = itms != null ? itms : new AgregateCatalogsResponse.Catalog[0];
		this.filteredData = new ArrayList<AgregateCatalogsResponse.Catalog>(Arrays.asList(this.itms));
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Фильтр магазинов по подстроке названия
	 */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Case-insensitive substring match on the name, run by the Filter off the UI thread
			// against the full array. For example, "sHo" matches "My Shop", an empty query matches
			// every shop with a name, and a shop with a null name never matches.
			String filterString = constraint.toString().toLowerCase();
			List<AgregateCatalogsResponse.Catalog> list = new ArrayList<AgregateCatalogsResponse.Catalog>();
			for (AgregateCatalogsResponse.Catalog catalog : itms) {
				if (catalog.getCompany_name() != null && catalog.getCompany_name().toLowerCase().contains(filterString)) {
					list.add(catalog);
				}
			}
			FilterResults results = new FilterResults();
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the UI thread; it swaps the shown list wholesale and then
			// redraws.
			filteredData = (List<AgregateCatalogsResponse.Catalog>) results.values;
			notifyDataSetChanged();
		}
	}

	/**
	 * Stored in the row's tag so recycled rows skip findViewById.
	 */
	class CatalogsHolder {
		public View itemLinearLayout;
		public TextView titleTextView;
		public TextView snippetTextView;
		public TextView param1ValueTextView;
		public ImageView logoImageView;

		public void find(View v) {
			itemLinearLayout = v.findViewById(R.id.itemLinearLayout);
			titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			snippetTextView = (TextView) v.findViewById(R.id.snippetTextView);
			param1ValueTextView = (TextView) v.findViewById(R.id.param1ValueTextView);
			logoImageView = (ImageView) v.findViewById(R.id.itemImageViewLogotype);
		}
	}
}
