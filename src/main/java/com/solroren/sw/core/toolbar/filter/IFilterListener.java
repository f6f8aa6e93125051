/*
 * Callbacks for a chosen filter, a reset of all filters, and finished filtering.
 */
package com.solroren.sw.core.toolbar.filter;

public interface IFilterListener {
	void onFilterSelected(Filter selected);

    void onFiltersReset();

	void onFilteringDone();
}
