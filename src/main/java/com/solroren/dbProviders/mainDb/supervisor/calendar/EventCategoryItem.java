/*
 * Serializable category item whose int flags are read as booleans, any nonzero value counting as
 * true.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventCategoryItem implements Serializable {
    private static final long serialVersionUID = 3266249673181171301L;

    public String mCategoryId;
    public int mItemTypeId;
    public int mIsMultiSelect;
    public int mIsMultiSelectOnExec;
    public int mStatus;
    public boolean mIsOptional;
    public int mIsOrdered;

    /**
     * For example, mIsMultiSelect of 2 returns true just as 1 does; only 0 gives false.
     */
    public boolean isMultiSelect() {
        return mIsMultiSelect != 0;
    }

    public boolean isMultiSelectOnExec() {
        return mIsMultiSelectOnExec != 0;
    }
}
