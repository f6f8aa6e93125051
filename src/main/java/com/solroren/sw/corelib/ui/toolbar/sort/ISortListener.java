/*
 * Callback handed a SortHelper.SortModel when the sorting changes.
 */
package com.solroren.sw.corelib.ui.toolbar.sort;

public interface ISortListener {
    void onSortChanged(SortHelper.SortModel sortModel);
}
