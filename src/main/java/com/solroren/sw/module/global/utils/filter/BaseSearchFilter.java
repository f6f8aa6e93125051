package com.solroren.sw.module.global.utils.filter;

import java.util.LinkedList;

/**
 * Holds the filter items that subclasses turn into a WHERE condition.
 */
public abstract class BaseSearchFilter {
    protected LinkedList<FilterItem> filters = new LinkedList<>();

    /**
     * Adds a filter to the filter list.
     *
     * @param item Filter item (Key-value pair) which should be added to condition list.
     */
    public void addFilter(FilterItem item) {
        filters.add(item);
    }

    public void clear() {
        filters.clear();
    }

    /**
     * Broken items do not count, so a list holding only broken items is empty.
     */
    public boolean isEmpty() {
        for (FilterItem item : filters) {
            if (!item.isBroken()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get item from list specified by ColumnKey. Null converting should be taken into account while handling result.
     *
     * @param columnKey Key of a column painted with wanted FilterItem.
     * @return If item is found it is returned, null otherwise;
     */
    protected FilterItem getItem (String columnKey) {
        for (FilterItem item : filters) {
            // columnKey must be non-null; the first match is returned.
            if (columnKey.equals(item.getColumnKey())) return item;
        }
        return null;
    }

    /**
     * Dummy method to override. Should serve for items that passed its value in separate.
     *
     * @param columnKey Key of a column painted with wanted FilterItem.
     * @param filter    Value that should be passed to WHERE clause as LIKE-filter
     */
    public void setFilterValue( String columnKey, String filter ){ }

    /**
     * Remove a filter condition by ColumnKey of FilterItem.
     *
     * @param columnKey Key of a column painted with wanted FilterItem.
     */
    public void removeFilter (String columnKey) {
        // Removes only the first item with that key; with no match, nothing is removed.
        filters.remove( getItem(columnKey) );
    }

    public abstract String getCondition();
    /**
     *  See {@link com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter}
     *
     * @param projection Projection of columns to use in where clause.
     */
    public void setSearchProjection(String[] projection) { }

    /**
     *  See {@link com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter}
     *
     * @param searchString The string to search in the database. Adds to condition passed to WHERE clause.
     */
    public void setSearchString(String searchString) { }
}
