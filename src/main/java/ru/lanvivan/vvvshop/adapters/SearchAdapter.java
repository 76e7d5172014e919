/*
 * Shows shop catalogs found by a search, followed by one extra row that shows a question layout
 * instead of a shop. Row views are recycled through a FlipcatHolder in the view tag. Each bind
 * sets the visibility of all four sections, so a view can switch between the shop kind and the
 * trailing kind. A null array still yields the single trailing row.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.popular.Catalog;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.fragments.HomeFragment;

public class SearchAdapter extends BaseAdapter {

    /**
     * May be null; each method checks this before indexing.
     */
    private final Catalog[] catalogs;
    private final int layoutItem;
    private final HomeFragment fragment;
    private final LayoutInflater mInflater;


    public SearchAdapter(HomeFragment display, int resource, Catalog[] catalogs) {
        this.fragment = display;
        mInflater = (LayoutInflater) display.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutItem = resource;
        this.catalogs = catalogs;
    }

    @Override
    public int getCount() {
        // One row more than the results: 5 catalogs give 6 rows, and null gives 1.
        return (catalogs == null) ? 1 : catalogs.length + 1;
    }

    @Override
    public Object getItem(int i) {
        // The trailing row has no data object and returns null.
        return (catalogs != null && i < catalogs.length) ? catalogs[i] : null;
    }

    @Override
    public long getItemId(int i) {
        // Catalog rows use the shop id; the trailing row uses -1.
        return (catalogs != null && i < catalogs.length) ? catalogs[i].getShop_id() : -1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FlipcatHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params from the root of the layout file are not
            // applied.
            convertView = mInflater.inflate(layoutItem, null);

            holder = new FlipcatHolder();
            holder.logoImageView = (ImageView) convertView.findViewById(R.id.itemImageViewLogotype);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.questionLinearLayout = (LinearLayout) convertView.findViewById(R.id.questionLinearLayout);
            holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.didntVisitLinearLayout = (LinearLayout) convertView.findViewById(R.id.didntVisitLinearLayout);
            holder.didntVisitTextView = (TextView) convertView.findViewById(R.id.didntVisitTextView);
            holder.findByItemsLinearLayout = (RelativeLayout) convertView.findViewById(R.id.findByItemsLinearLayout);
            // Every section is looked up once here, and the holder is then reused for both row
            // kinds.
            convertView.setTag(holder);
        } else {
            holder = (FlipcatHolder) convertView.getTag();
        }


        // Every section's visibility is set, because a recycled view may have last shown the other
        // row kind.
        if (!(catalogs == null) && position < catalogs.length) {
            holder.itemLinearLayout.setVisibility(View.VISIBLE);
            holder.questionLinearLayout.setVisibility(View.GONE);
            holder.didntVisitLinearLayout.setVisibility(View.GONE);
            holder.findByItemsLinearLayout.setVisibility(View.GONE);

            final Catalog item = catalogs[position];

            // Clears the previous row's logo before FlipcatModel loads this shop's logo into the
            // reused view.
            holder.logoImageView.setImageBitmap(null);
            FlipcatModel.getInstance().displayImage(item.getLogotype_url(), holder.logoImageView);
            holder.titleTextView.setText(item.getCompany_name());
            // The address line shows the company URL.
            holder.addressTextView.setText(item.getCompany_url());

        } else {

            // The trailing row: only the question layout is visible. This adapter keeps the
            // didn't-visit and find-by-items sections hidden in both row kinds.
            holder.itemLinearLayout.setVisibility(View.GONE);
            holder.questionLinearLayout.setVisibility(View.VISIBLE);
            holder.didntVisitLinearLayout.setVisibility(View.GONE);
            holder.findByItemsLinearLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class FlipcatHolder {
        public LinearLayout itemLinearLayout;
        public ImageView logoImageView;
        public TextView titleTextView;
        public TextView addressTextView;
        public LinearLayout questionLinearLayout;
        public LinearLayout didntVisitLinearLayout;
        public TextView didntVisitTextView;
        public RelativeLayout findByItemsLinearLayout;
    }
}
