/*
 * Single-method callback that hands a search query string to its implementer.
 */
package com.solroren.sw.SWE.pure.merchandising.general.interfaces;

public interface OnSearchTextListener
{
    void onSearchText(String searchQuery);
}
