package com.solroren.sw.SWE.pure.merchandising.general.interfaces;

/**
 * on filter changed event listener interface
 */
public interface OnFilterChangeListener
{
    /**
     * Called when a filter changes; filter holds the new value.
     */
    void onFilterChange(Object filter);
}
