/*
 * Keeps the serializable UI state of an outlet list: search text, filter ids and strings, sort,
 * selected position, remove-dialog state and the ids of expanded rows. The constructor asks
 * DbTerritory to fill a fresh ListState and copies only its limited-outlets flag.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.db.DbTerritory;

import java.io.Serializable;
import java.util.HashSet;

public class ListStateHolder implements Serializable {
    private static final long serialVersionUID = 4837732066020220546L;
    public static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;

    public String mSearchText;

    // filter
    public int mTypeId, mSubTypeId, mNetworkId, mSegmentId;
    public boolean mIsLimitedOutlets;
    public String mTerritoryId, mCustomFilter, mFavoritesFilter, mLastSold;
    public String mSortString;
    public int mSelectedPos;

    public boolean mIsRemoveDialogVisible;
    public long mRemovingOutletId;

    /**
     * Ids of outlets whose detail rows are expanded; TodayOutletAdapter reads and toggles this
     * set, so expansion lives with this holder rather than with row views.
     */
    public HashSet<Long> mExpandedIdsSet = new HashSet<>();

    public ListStateHolder() {
        ListState listState = new ListState(false);
        DbTerritory.initOutletIdsScopeSW(listState);
        mIsLimitedOutlets = listState.isLimitedOutlets;
    }

    /**
     * Zeroes the numeric filter ids and nulls the string filters; search text, sort, selection,
     * the limited flag and expanded ids are left untouched.
     */
    public void resetFilter() {
        mTypeId = 0;
        mSubTypeId = 0;
        mSegmentId = 0;
        mNetworkId = 0;
        mTerritoryId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mLastSold = null;
    }
}
