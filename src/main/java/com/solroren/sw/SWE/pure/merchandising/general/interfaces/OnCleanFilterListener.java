package com.solroren.sw.SWE.pure.merchandising.general.interfaces;

/**
 * on clear current filter event listener interface
 */
public interface OnCleanFilterListener
{
    /**
     * Called when the current filter is cleared.
     */
    void onCleanFilter();
}
