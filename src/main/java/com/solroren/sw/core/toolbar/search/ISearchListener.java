/*
 * Callback contract that receives the current search text whenever it changes.
 */
package com.solroren.sw.core.toolbar.search;

public interface ISearchListener {
    void onSearchChanged(String keywords);
}
