/*
 * Lists catalog entries for a ScopesActivity, with case-insensitive filtering by company name and
 * paged loading. itms holds everything loaded so far, and filteredData holds the rows shown. While
 * no filter narrows the list and the server total exceeds what is loaded, getCount adds one extra
 * row. Binding that row asks the catalogs fragment to fetch the next 15 entries, using the current
 * size as the offset. Tapping a row hands the catalog's sid to the subclass through openShop.
 */
package ru.ellenia.in.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.ellenia.in.net.catalogs.CatalogsResponse;
import ru.ellenia.in.ui.ScopesActivity;
import ru.ellenia.in.ui.fragments.NewCatalogsFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatImageView;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public abstract class CatalogsAdapter extends BaseAdapter implements Filterable {

	public CatalogsResponse.Catalog[] itms;
	private LayoutInflater mInflater;
	private ScopesActivity activity;
	/**
	 * Rows actually shown; starts as a copy of itms. The list counts as unfiltered for paging only
	 * while its size equals itms.length.
	 */
	private List<CatalogsResponse.Catalog> filteredData = null;
	private Typeface type;
	private int layoutItem;
	private ItemFilter mFilter = new ItemFilter();
	private NewCatalogsFragment catalogsFragment;
	

	public abstract void openShop(String id);

	public CatalogsAdapter(Context context, int layoutItem, final CatalogsResponse.Catalog[] source) {
		this.activity = (ScopesActivity) context;
		this.mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The fragment is read once here, so the activity must already hold it when the adapter is
		// built.
		this.catalogsFragment = activity.getCatalogsFragment();
		
		this.layoutItem = layoutItem;
		itms = source;
		filteredData = new ArrayList<CatalogsResponse.Catalog>(
				Arrays.asList(itms));
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final CatalogsHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutItem, null);
			holder = new CatalogsHolder();
			holder.find(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CatalogsHolder) convertView.getTag();
		}


		// Last row of an unfiltered list: show the spinner and load the next page
		if(position == filteredData.size() && filteredData.size() == itms.length){
			// Example: with 15 loaded and a total of 40, getCount is 16 and row 15 reaches this
			// branch, setting the offset to 15 before requesting the next page. Each bind of this
			// row starts another request.
			holder.itemLinearLayout.setVisibility(View.GONE);
			holder.iv_wait_2.setVisibility(View.VISIBLE);
					
			catalogsFragment.setOffset(position);
			holder.iv_wait_2.startWaitAnimation(true);
			catalogsFragment.startCatalogsTask(catalogsFragment.getScopeId(), catalogsFragment.getOffset(), 15, false);
		}
		else{
			// A recycled view may have been the spinner row, so its content is shown again and the
			// animation stopped before data is bound.
			if(holder.itemLinearLayout.getVisibility() == View.GONE){
				holder.itemLinearLayout.setVisibility(View.VISIBLE);
				holder.iv_wait_2.stopWaitAnimation();
				holder.iv_wait_2.setVisibility(View.GONE);
			}

			final CatalogsResponse.Catalog item = filteredData.get(position);
			holder.titleTextView.setText(item.getCompany_name());

			// The old bitmap is cleared first so a recycled row does not show the previous logo
			// while the new one loads.
			holder.logoImageView.setImageBitmap(null);				
			
			FlipcatModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView);
			if (item.getSnippet()!=null&&!item.getSnippet().isEmpty()){
				// A null or empty snippet gets zero lines so it takes no vertical space; otherwise
				// two lines are reserved.
				holder.snippetTextView.setLines(2);
			} else {
				holder.snippetTextView.setLines(0); 
			}
			holder.snippetTextView.setText(item.getSnippet());

			// Вытаскиваем первый параметр
			if (item.getParams()!=null&&item.getParams().length>0){
				CatalogsResponse.Params param = item.getParams()[0];

				// The unit is looked up as a string resource by name and appended to the value
				// after a space.
				holder.param1ValueTextView.setText(param.getValue()+" "+
						FlipcatUtils.getResourceStringByName(activity,			
						param.getUnit()));
			} else {
				holder.param1ValueTextView.setText("");
			}
			
			
			holder.itemLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(item!=null)
					{
						openShop(item.getSid());
					}
				}
			});
		}
		

		return convertView;
	}



	

	public int getCount() {
		int result = 0;
		int upload_new = 0;
		if(filteredData == null){
			result = 0;
		}
		else{
			// The loading row is added only when the response is known, its total exceeds the
			// shown rows, and no filter narrows the list. For example, a total of 40 with 15
			// loaded and no filter gives 16.
			if (activity.getCatalogsResponse()!=null&&(activity.getCatalogsResponse().getTotal_count() > filteredData.size()) && filteredData.size() == itms.length){
				upload_new = 1;
			}
			result = filteredData.size() + upload_new;
		}
	
		return result;
	}

	public Object getItem(int position) {
		return filteredData!=null && position<filteredData.size()?filteredData.get(position):null;

	}

	public long getItemId(int position) {
		// The loading row and any position past the data get id 0.
		return position<filteredData.size()?filteredData.get(position).getShop_id():0;
		
	}

	/**
	 * Returns a new array of the shown rows, so filtered results rather than every loaded item.
	 */
	public CatalogsResponse.Catalog[] getItms() {
		return filteredData.toArray(new CatalogsResponse.Catalog[filteredData.size()]);
	}

	/**
	 * Replacing the data also drops any active filter, because filteredData is rebuilt from the
	 * new array.
	 */
	public void setItms(CatalogsResponse.Catalog[] itms) {
		this.itms = itms;
		this.filteredData = new ArrayList<CatalogsResponse.Catalog>(
				Arrays.asList(itms));
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching always scans all of itms rather than the previous result, so the filter can
			// both narrow and widen. An empty constraint matches every name, which restores
			// paging; a null constraint throws here.
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			List<CatalogsResponse.Catalog> list = Arrays.asList(itms);
			final int count = list.size();
			final ArrayList<CatalogsResponse.Catalog> nlist = new ArrayList<CatalogsResponse.Catalog>(
					count);

			String filterableString;

			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).getCompany_name();
				if (filterableString.toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapping the list and notifying redraws the rows with the new count.
			filteredData = (ArrayList<CatalogsResponse.Catalog>) results.values;
			notifyDataSetChanged();
		}

	}

	class CatalogsHolder {
		public RelativeLayout itemLinearLayout;
		public TextView titleTextView;
		public TextView snippetTextView;
		public TextView param1ValueTextView;
		public ImageView logoImageView;
		public FlipcatImageView iv_wait_2;
		
		public void find(View v) {
			// Both fonts are loaded from assets each time a new row view is created.
			Typeface tfRR = Typeface.createFromAsset(
					activity.getAssets(),
					"fonts/Roboto-Regular.ttf");
			
			Typeface tfRL = Typeface.createFromAsset(
					activity.getAssets(),
					"fonts/Roboto-Light.ttf");
			
			itemLinearLayout = (RelativeLayout) v
					.findViewById(R.id.itemLinearLayout);
			titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			titleTextView.setTypeface(tfRR);			
			logoImageView = (ImageView) v
					.findViewById(R.id.itemImageViewLogotype);	
			snippetTextView = (TextView) v.findViewById(R.id.snippetTextView);
			snippetTextView.setTypeface(tfRL);
			param1ValueTextView = (TextView) v
					.findViewById(R.id.param1ValueTextView);	
			param1ValueTextView.setTypeface(tfRR);
			iv_wait_2 = (FlipcatImageView) v.findViewById(R.id.iv_wait_2);
		}
	}
}
