/*
 * Callbacks for a filter configuration edit: started with a fragment key and filter, done, or
 * cancelled.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom;

import com.solroren.sw.corelib.ui.toolbar.filter.Filter;

public interface IConfigParamsListener {
    void onEditStarted(String fragmentKey, Filter editFilter);
    void onEditDone();
    void onEditCancel();
}
