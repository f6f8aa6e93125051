/*
 * Holds an action bar's search text (initially empty), sort mode (initially eOff) and a fixed
 * array of filter slots. The number of slots is set once, in the constructor, from the runtime
 * class's declared fields.
 */
package com.solroren.sw.builders.base;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;

import java.lang.reflect.Field;

public class ActionBarInfo {

    private String mSearchText = "";
    private eSortType mSortType = eSortType.eOff;

    private Object[] mFilters;

    public ActionBarInfo() {
        // one slot for the default filter plus one for each declared FILTER_ field
        Field[] fields = this.getClass().getDeclaredFields();
        int count = 1;
        for (Field field : fields) {
            if (field.getName().contains("FILTER_"))
                count++;
        }
        mFilters = new Object[count];
    }

    public boolean isFilterActive() {
        return true;
    }

    public void cleanFilter() {
        for (int i = 0; i < mFilters.length; i++)
            mFilters[i] = null;
    }

    public final String getSearchText() {
        return mSearchText;
    }

    public final void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }

    public final eSortType getSortType() {
        return mSortType;
    }

    public final void setSortType(eSortType sortType) {
        this.mSortType = sortType;
    }

    public final Object getFilter(int index) {
        // An index at or beyond the slot count throws ArrayIndexOutOfBoundsException.
        return mFilters[index];
    }

    public final Object getFilter() {
        return getFilter(0);
    }

    public final void setFilter(int index, Object filter) {
        mFilters[index] = filter;
    }

    public final void setFilter(Object filter) {
        setFilter(0, filter);
    }
}
