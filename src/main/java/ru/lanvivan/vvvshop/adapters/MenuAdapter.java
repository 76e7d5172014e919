/*
 * Adapts a mixed list of menu.Item entries and menu.Category headers for a ListView. Two view
 * types keep recycled rows matched to their layout. Headers are disabled and show only a title,
 * while items show a title, an icon and a selected state for the active position. Every bound row
 * is tagged with its position, and binding the active row passes its view to the listener.
 */
package ru.lanvivan.vvvshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.ui.menu.Category;
import ru.lanvivan.vvvshop.ui.menu.Item;

/**
 * Rows of the drawer menu: entries (menu.Item) and section headers (menu.Category).
 */
public class MenuAdapter extends BaseAdapter {

    public interface MenuListener {

        /**
         * Called from getView each time the active row is bound, which can happen many times as
         * the list scrolls or refreshes.
         */
        void onActiveViewChanged(View v);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CATEGORY = 1;

    private final Context mContext;
    /**
     * The list is kept as given; after changing it, notifyDataSetChanged is needed.
     */
    private final List<Object> mItems;
    private MenuListener mListener;
    /**
     * -1 means no active row, since no position equals it.
     */
    private int mActivePosition = -1;

    public MenuAdapter(Context context, List<Object> items) {
        mContext = context;
        mItems = items;
    }

    public void setListener(MenuListener listener) {
        mListener = listener;
    }

    public void setActivePosition(int activePosition) {
        mActivePosition = activePosition;
        // Rebinding clears the selected state on the old row and notifies the listener from the
        // new one.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an Item is treated as a header.
        return getItem(position) instanceof Item ? TYPE_ITEM : TYPE_CATEGORY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked; returning false from areAllItemsEnabled makes the ListView
        // ask per position.
        return getItem(position) instanceof Item;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Object item = getItem(position);

        if (item instanceof Category) {
            // convertView only arrives for the same view type, so reusing it keeps the right
            // layout, which both row types treat as a TextView.
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.menu_row_category, parent, false);
            }
            ((TextView) v).setText(((Category) item).mTitle);
        } else {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.menu_row_item, parent, false);
            }
            TextView tv = (TextView) v;
            tv.setText(((Item) item).mTitle);
            tv.setCompoundDrawablesWithIntrinsicBounds(((Item) item).mIconRes, 0, 0, 0);
            // Setting selected on every bind clears the state left on a recycled row.
            tv.setSelected(position == mActivePosition);
        }

        // The tag lets the listener and callers find the row's position from its view.
        v.setTag(R.id.mdActiveViewPosition, position);

        if (position == mActivePosition && mListener != null) {
            mListener.onActiveViewChanged(v);
        }

        return v;
    }
}
