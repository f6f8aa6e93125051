/*
 * Holds a list's search and sort strings in a Serializable object. getSearchString turns the
 * stored search into a condition through the given filter, prefixed with " AND ", or "" when
 * empty.
 */
package com.solroren.sw.SWE.outlet.visit_list;

import android.text.TextUtils;

import com.solroren.sw.SWE.db.utils.filter.ActionBarSearchQueryFilter;

import java.io.Serializable;

public class OutletListState implements Serializable {
    private String mSearchString;
    public String mSortString;

    public void setSearchString(String searchString) {
        this.mSearchString = searchString;
    }

    public String getSearchString(ActionBarSearchQueryFilter mSearchFilter) {
        mSearchFilter.setSearchString(mSearchString);
        String cond = mSearchFilter.getCondition();
        return TextUtils.isEmpty(cond) ? "" : " AND " + cond;
    }
}
