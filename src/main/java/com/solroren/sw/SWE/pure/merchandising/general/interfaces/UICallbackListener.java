package com.solroren.sw.SWE.pure.merchandising.general.interfaces;

/**
 * UI callback interface
 */
public interface UICallbackListener
{
    /**
     * Raised for UI events; who is an event id such as FILTER_CHANGED.
     */
    void onUIEvent(int who, Object what);

    /** Events list */
    int FILTER_CHANGED = 1;
}
