package com.solroren.sw.corelib.ui.toolbar.search;

/**
 * Runs the search once the typing has stopped (see {@link SearchStopperThread}).
 */
public interface ISearchStopperListener {
    void performSearch();
}
