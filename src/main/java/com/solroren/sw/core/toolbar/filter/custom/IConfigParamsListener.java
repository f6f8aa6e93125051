/*
 * Callbacks for starting a filter edit with its tag and filter, and for cancelling or finishing
 * it.
 */
package com.solroren.sw.core.toolbar.filter.custom;

import com.solroren.sw.core.toolbar.filter.Filter;

public interface IConfigParamsListener {

	void onEditStarted(String filterTag, Filter filter);

	void onEditCancel();

	void onEditDone();
}
