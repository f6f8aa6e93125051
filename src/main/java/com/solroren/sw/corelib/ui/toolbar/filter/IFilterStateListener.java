/*
 * Declares the callbacks for a FilterViewFragment being created or destroyed, for requesting
 * buttons by id, and for refreshing one Filter.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

/**
 * Callbacks for actions with filters.
 */
public interface IFilterStateListener {

    void onFilterCreated(FilterViewFragment filterViewFragment);

    void onFilterDestroyed(FilterViewFragment filterViewFragment);

    void onRequestRequiredBtn(Integer... btnIds);

    void refreshFilter(Filter filter);
}
