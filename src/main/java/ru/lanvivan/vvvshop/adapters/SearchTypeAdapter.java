/*
 * Supplies exactly two rows for choosing how to search. Row 0 shows the find-by-items block and
 * row 1 shows the find-by-company block. Both blocks live in the same inflated layout, and each
 * row hides the block it does not use. Rows are reused through a holder in the view tag, and items
 * and ids carry no data.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

public class SearchTypeAdapter extends BaseAdapter {


    private final HomeFragment fragment;
    private final LayoutInflater mInflater;
    private final int layoutItem;

    public SearchTypeAdapter(HomeFragment fragment, int layoutItem) {
        this.fragment = fragment;
        this.mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = layoutItem;
    }

    @Override
    public int getCount() {
        // The count is fixed at two, and every position other than 0 is treated as the company
        // row.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlipcatHolder holder;

        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from XML are not
            // applied.
            convertView = mInflater.inflate(layoutItem, null);
            holder = new FlipcatHolder();
            holder.findByItemsLinearLayout = (RelativeLayout) convertView
                    .findViewById(R.id.findByItemsLinearLayout);
            holder.findByCompanyLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.findByCompanyLinearLayout);
            convertView.setTag(holder);
        } else {
            holder = (FlipcatHolder) convertView.getTag();
        }

        // Both visibilities are set on every call, because a recycled view may arrive in either
        // state.
        if (position == 0) {
            holder.findByItemsLinearLayout.setVisibility(View.VISIBLE);
            holder.findByCompanyLinearLayout.setVisibility(View.GONE);
        } else {
            holder.findByCompanyLinearLayout.setVisibility(View.VISIBLE);
            holder.findByItemsLinearLayout.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class FlipcatHolder {
        public LinearLayout findByCompanyLinearLayout;
        public RelativeLayout findByItemsLinearLayout;
    }

}
