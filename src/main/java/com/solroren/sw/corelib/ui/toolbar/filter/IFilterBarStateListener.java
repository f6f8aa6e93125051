/*
 * Callbacks for filter bar refresh and button clicks, plus the required button ids and a tag.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

public interface IFilterBarStateListener {
	void onFilterRefresh();

	void onButtonClicked(int id);

	Integer[] getRequiredBtn();

	String getFilterTag();
}
