package com.solroren.sw.SWE.pure.merchandising.general.interfaces;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;

/**
 * on sort method changed event listener interface
 */
public interface OnSortChangeListener
{
    /**
     * Called when the sort changes; what identifies the sorted item.
     */
    void onSortChanged(int what, eSortType type);
}
