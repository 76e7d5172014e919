/*
 * Stand-in for HeaderListView's SectionAdapter (com.applidium.headerlistview), which no registry serves.
 * Working replacement, written from the app's adapters (FavoritesAdapter, FlipcatAdapter, FlipcatGridAdapter):
 * a list adapter made of sections, each an optional header row followed by its rows. Subclasses give the
 * sections, rows and views; the list positions, items and view types are worked out here.
 */
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /** How many kinds of header views there are; section i uses kind min(i, count - 1). */
    public int getSectionHeaderViewTypeCount() {
        return 0;
    }

    /** The section the list position falls in, or -1 past the end. */
    public int getSection(int position) {
        int start = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            int size = sectionSize(section);
            if (position < start + size) {
                return section;
            }
            start += size;
        }
        return -1;
    }

    /** The row within its section of the list position; -1 for a section header (or past the end). */
    public int getRowInSection(int position) {
        int start = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            int size = sectionSize(section);
            if (position < start + size) {
                int row = position - start;
                return hasSectionHeaderView(section) ? row - 1 : row;
            }
            start += size;
        }
        return -1;
    }

    private int sectionSize(int section) {
        return numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += sectionSize(section);
        }
        return count;
    }

    /** The row's item; null for a section header. */
    @Override
    public Object getItem(int position) {
        int section = getSection(position);
        int row = getRowInSection(position);
        return (section == -1 || row == -1) ? null : getRowItem(section, row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        int row = getRowInSection(position);
        if (row == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getRowView(section, row, convertView, parent);
    }

    /** Header kinds first, then one kind for all rows. */
    @Override
    public int getViewTypeCount() {
        return Math.max(getSectionHeaderViewTypeCount(), 1) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int headerTypes = Math.max(getSectionHeaderViewTypeCount(), 1);
        if (getRowInSection(position) != -1) {
            return headerTypes;
        }
        int section = getSection(position);
        return Math.max(Math.min(section, headerTypes - 1), 0);
    }
}
