/*
 * Holds an ordered list of FilterItems that subclasses turn into an SQL condition; the set methods
 * do nothing here and are overridden by the filters that use them.
 */
package com.solroren.sw.SWE.db.utils.filter;

import java.util.LinkedList;

public abstract class BaseSearchFilter {
    protected LinkedList<FilterItem> filters = new LinkedList<>();

    public abstract String getCondition();

    public void setSearchString(String forSearch) {

    }

    public void setFilterValue(String columnKey, String filterText) {

    }

    public void setSearchProjection(String[] projection)
    {

    }

    public void addFilter(FilterItem filter) {
        this.filters.add(filter);
    }

    public void clear() {
        this.filters.clear();
    }

    /**
     * True when the list is empty or every item lacks a column key or value.
     */
    public boolean isEmpty() {
        for (FilterItem filter : filters) {
            if (!filter.isBroken())
                return false;
        }

        return true;
    }

    /**
     * Returns the first item whose key matches; columnKey must not be null.
     */
    protected FilterItem getItem(String columnKey) {
        for (FilterItem item: filters)
        {
            if (columnKey.equals(item.getColumnKey()))
            {
                return item;
            }
        }

        return null;
    }

    public void removeFilter(String columnKey) {
        filters.remove(getItem(columnKey));
    }
}
