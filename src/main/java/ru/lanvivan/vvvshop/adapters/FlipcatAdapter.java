/*
 * Three-section list adapter for the home screen: section 0 shows browsing history newest first,
 * loaded one record at a time through HistoryDBFacade, and sections 1 and 2 both index the same
 * catalogs array. Rows reuse a FlipcatHolder kept in the view tag and show either a catalog's
 * logo, name and URL, or a "didn't visit" message when getRowItem returns null. Headers label the
 * three sections. getItemId offsets section 1 ids by one so the same catalog gets different ids in
 * the two sections that share the array.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.db.HistoryDBFacade;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

public class FlipcatAdapter extends SectionAdapter implements NetConstants {
    
    private final LayoutInflater mInflater; //надуватель соответсвующих вьюшек
    private final int layoutItem;
    private final int sectionLayoutItem;
    private final Catalog[] catalogs;
    /**
     * Supplies the history list and strings; its activity must exist at construction time for the
     * inflater lookup.
     */
    private final HomeFragment fragment; //фрагмент которого владеет самим адаптером

    public FlipcatAdapter(HomeFragment parentFragment,
                            int layoutItem, int sectionLayoutItem, Catalog[] catalogs) {
    	fragment = parentFragment; 
        mInflater = (LayoutInflater) parentFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        this.layoutItem = layoutItem;
        this.sectionLayoutItem = sectionLayoutItem;
        this.catalogs = catalogs;
    }

    @Override
    public int numberOfSections() {
    	return 3;
    }

    @Override
    public int numberOfRows(int section) {
    	switch (section) {
		case 0: //History
			// An empty history still yields 1 row so the "didn't visit" placeholder is drawn.
			return (fragment.getHistory().getLength() == 0) ? 1 : fragment.getHistory().getLength();
		case 1: //Favorites
			// Sections 1 and 2 return the same count because both read the one catalogs array.
			return catalogs.length;
		case 2: //Recoms	
			return catalogs.length;
		}
		return 0;
    }

    @Override
    public View getRowView(int section, int row, View convertView,
            ViewGroup parent) {

        FlipcatHolder holder;

        if (convertView == null) 
        {
        	convertView = mInflater.inflate(layoutItem, null);
            
            holder = new FlipcatHolder();
            holder.itemLinearLayout = (LinearLayout)convertView.findViewById(R.id.itemLinearLayout);
            
            holder.logoImageView = (ImageView)convertView.findViewById(R.id.itemImageViewLogotype);
            holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.addressTextView = (TextView)convertView.findViewById(R.id.addressTextView);
            
            holder.didntVisitLinearLayout = (LinearLayout)convertView.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView)convertView.findViewById(R.id.didntVisitTextView);
            convertView.setTag(holder);

		} else {
			holder = (FlipcatHolder) convertView.getTag();
		}
        
        // Every null item shows the "didn't visit" text whatever its section, and both
        // visibilities are set on each bind because views are recycled.
        Catalog item = (Catalog)getRowItem(section, row); 
        if ( item == null)
        {
        	holder.didntVisitLinearLayout.setVisibility(LinearLayout.VISIBLE);
        	holder.itemLinearLayout.setVisibility(LinearLayout.GONE);
        	holder.logoImageView.setImageBitmap(null);
        	holder.didntVisitTextView.setText(fragment.getString(R.string.you_didnt_visit));
		}
		else
		{
			holder.didntVisitLinearLayout.setVisibility(LinearLayout.GONE);
	    	holder.itemLinearLayout.setVisibility(LinearLayout.VISIBLE);
			  
	    	// Clearing the bitmap first stops a recycled row from showing the previous logo before
	    	// displayImage sets the new one.
	    	holder.logoImageView.setImageBitmap(null);
			FlipcatModel.getInstance().displayImage(item.getLogotype_thumbnail(), holder.logoImageView);	
			
	        holder.titleTextView.setText(item.getCompany_name());
	        holder.addressTextView.setText(item.getCompany_url());
		}
        return convertView;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
    	// One header view type per section.
    	return 3;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
    	return true;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        FlipcatHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(sectionLayoutItem, null);

            holder = new FlipcatHolder();
            holder.sectionTextView = (TextView)convertView.findViewById(R.id.sectionTextView);
            holder.sectionMoreTextView = (TextView)convertView.findViewById(R.id.sectionMoreButton);

            convertView.setTag(holder);

        } else {
            holder = (FlipcatHolder) convertView.getTag();
        }

        switch (section)
        {
        case 0:
            holder.sectionTextView.setText(fragment.getString(R.string.HISTORY));
            break;
        case 1:
            holder.sectionTextView.setText(fragment.getString(R.string.FAVORITES));
            break;
        case 2:
            holder.sectionTextView.setText(fragment.getString(R.string.RECOMMEND));
            // Only the recommendations header hides its "more" button.
            holder.sectionMoreTextView.setVisibility(View.INVISIBLE);
            break;
        }

        return convertView;
    }

    /**
     * Returns null only for an empty history. History rows are reversed: with 4 entries, row 0
     * reads get(3). Sections 1 and 2 return the same element for the same row.
     */
    public Object getRowItem(int section, int row) {
    	switch (section) {
    	case 0:
    		if(fragment.getHistory().getLength() == 0)
    			return null;
    		else
    		{
    			HistoryDBFacade historyDBFacade = new HistoryDBFacade();
    			Catalog catalogs = historyDBFacade.getSingleRecord(fragment.getHistory().get((fragment.getHistory().getLength() - 1 - row)));
    			return catalogs;
    		}
    	case 1:
    		return catalogs[row];
    	case 2:
    		return catalogs[row];
    	}
        return 0; 
    }

    /**
     * History rows all get id 0, or -1 when history is empty. Section 1 adds one to the shop id,
     * so a catalog with shop id 42 gets 43 there and 42 in section 2.
     */
    @Override
    public long getItemId(int position) {
    	long result = -1;
    	if (getRowInSection(position) != -1)
    	{
	    	switch (getSection(position)) {
	    	case 0:
	    		if(fragment.getHistory().getLength() == 0)
	    			result = -1;
	    		else
	    			result = 0;
	    		break;
	    	case 1:
	    		result = catalogs[getRowInSection(position)].getShop_id()+1;
	    		break;
			case 2:
				result = catalogs[getRowInSection(position)].getShop_id();
				break;
	    	}
    	}
        return result;
    }
    
    private class FlipcatHolder {
        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView addressTextView;
        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;
        public TextView sectionTextView;
        public TextView sectionMoreTextView;
        public ListView contentListView;
    }
}
