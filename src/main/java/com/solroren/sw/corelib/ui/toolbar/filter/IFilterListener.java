/*
 * Callbacks for a filter being selected, filters reset and filtering finished.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

public interface IFilterListener {

    void onFilterSelected(Filter filter);

    void onFiltersReset();

    void onFilteringDone();
}
