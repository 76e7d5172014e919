/*
 * Lazily created singleton that holds the user's filter choices, two flags and an index into a
 * fixed table of sort keys. getListFilters returns a new list containing "ballsOnly" and/or
 * "workNow" for each flag that is set. getSort maps sortField 0, 1 and 2 to "", "popular" and
 * "min_order". deleteInstance drops the singleton, so the next getInstance starts again from the
 * defaults.
 */
package ru.lanvivan.vvvshop.db;

import java.util.ArrayList;
import java.util.List;

public class FilterSettings {
    private static FilterSettings instance;
    /**
     * Index 0 maps to an empty string, meaning no sort key. setSortField does no range check, so
     * getSort throws ArrayIndexOutOfBoundsException for values outside 0 to 2.
     */
    private final String[] sortArray = {"", "popular", "min_order"};
    private boolean withBonusItems = false;
    private boolean workNow = false;
    private int sortField = 0;

    private FilterSettings() {
    }

    public int getSortField() {
        return sortField;
    }

    public void setSortField(int sortField) {
        this.sortField = sortField;
    }

    public static FilterSettings getInstance() {
        if (instance == null) {
            instance = new FilterSettings();
        }

        return instance;
    }

    /**
     * An empty list means neither flag is set.
     */
    public List<String> getListFilters() {
        List<String> filters = new ArrayList<>();

        if (FilterSettings.getInstance().isWithBonusItems()) {
            filters.add("ballsOnly");
        }

        if (FilterSettings.getInstance().isWorkNow()) {
            filters.add("workNow");
        }

        return filters;
    }

    public String getSort() {
        return sortArray[sortField];
    }

    /**
     * Only the static reference is cleared. Anyone still holding the old object keeps its values.
     */
    public void deleteInstance() {
        instance = null;
    }

    public boolean isWithBonusItems() {
        return withBonusItems;
    }

    public void setWithBonusItems(boolean withBonusItems) {
        this.withBonusItems = withBonusItems;
    }

    public boolean isWorkNow() {
        return workNow;
    }

    public void setWorkNow(boolean workNow) {
        this.workNow = workNow;
    }
}
