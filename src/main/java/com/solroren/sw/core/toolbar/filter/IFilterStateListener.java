/*
 * Callbacks for filter refreshes, filter view fragments created or destroyed, and requests for
 * required button ids.
 */
package com.solroren.sw.core.toolbar.filter;

public interface IFilterStateListener {
	void refreshFilter(Filter filter);

	void onFilterDestroyed(FilterViewFragment fragment);

	void onFilterCreated(FilterViewFragment fragment);

	void onRequestRequiredBtn(Integer... ids);

}
