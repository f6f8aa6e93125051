/*
 * Receives the new search keywords; SearchHelper passes an empty string when the search item
 * collapses.
 */
package com.solroren.sw.corelib.ui.toolbar.search;

public interface ISearchListener {
    void onSearchChanged(String keywords);
}
