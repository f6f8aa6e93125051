/*
 * Holds one event category item row mapped through @Column, storing its flags as integers and
 * serializable with a fixed serialVersionUID.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

public class EventCategoryItemModel implements Serializable {

    @Column(id = true, name = "EventCategoryId")
    public String mCategoryId;
    @Column(name = "ItemTypeId")
    public int mItemTypeId;
    @Column(name = "IsMultiSelectOnExec")
    public int mIsMultiSelectOnExec;
    @Column(name = "IsMultiSelect")
    public int mIsMultiSelect;
    @Column(name = "IsOrdered")
    public int mIsOrdered;
    @Column(name = "Status")
    public int mStatus;

    /**
     * Any nonzero stored value counts as true, so 1 and -1 both give true and only 0 gives false.
     */
    public boolean isMultiSelect() {
        return mIsMultiSelect != 0;
    }

    public boolean isMultiSelectOnExec() {
        return mIsMultiSelectOnExec != 0;
    }

    private static final long serialVersionUID = 3266249673181171301L;

}
