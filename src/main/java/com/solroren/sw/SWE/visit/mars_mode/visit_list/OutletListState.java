/*
 * Serializable list state that keeps a sort string and a raw search string, and turns the search
 * into a condition fragment.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.text.TextUtils;

import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

import java.io.Serializable;

public class OutletListState implements Serializable {
    public String mSortString;

    private String mSearchString;

    public void setSearchString(String search) {
        mSearchString = search;
    }

    /**
     * Pushes the stored search into the filter and returns its condition prefixed with " AND ". A
     * null or empty condition gives "", so callers can always append the result.
     */
    public String getSearchString(ActionBarSearchQueryFilter mSearchFilter) {
        String search;
        mSearchFilter.setSearchString(mSearchString);
        search = mSearchFilter.getCondition();
        return TextUtils.isEmpty(search) ? "" : " AND " + search;
    }
}
