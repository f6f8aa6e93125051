/*
 * Serializable bundle of the list's filter, search, sort, selection and remove-dialog state, so
 * all of it can be saved and restored as one object; the filter holder writes filter choices into
 * it.
 */
package com.solroren.sw.SWE.outlet.todays_route;

import java.io.Serializable;

public class ListStateHolder implements Serializable {
    private static final long serialVersionUID = 4837732066020220546L;
    public static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;
    public int mTypeId;
    public int mSubTypeId;
    public int mSegmentId;
    public int mNetworkId;
    public int mSelectedPos;
    public String mTerritoryId;
    public String mSearchText;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mSortString;
    public boolean mIsRemoveDialogVisible;
    public long mRemovingOutletId;

    /**
     * Clears only the filter fields, leaving search text, sort order, selection and the
     * remove-dialog state untouched.
     */
    public void resetFilter() {
        mTypeId = 0;
        mSubTypeId = 0;
        mSegmentId = 0;
        mNetworkId = 0;
        mTerritoryId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
    }
}
