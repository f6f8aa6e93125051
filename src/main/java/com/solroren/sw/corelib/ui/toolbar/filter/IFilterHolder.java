/*
 * Declares how a filter holder is driven: it is given a SparseArray of Filter objects to set up,
 * replace or reset, and it receives filter selections and search-text changes.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.util.SparseArray;

public interface IFilterHolder {

    void initFilterList(SparseArray<Filter> filterList, boolean ishandling);

    void setFilterList(SparseArray<Filter> filterList);

    void reinitFilters(SparseArray<Filter> filterList);

    void resetFilters();

    void onFilterSelected(Filter filter);

    void onSearchChanged(String searchText);

    String getSearchString();
}
