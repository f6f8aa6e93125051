/*
 * Holds an event type row mapped through @Column, linked to its category by mCategoryId and shown
 * by its name.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.utils.StringUtils;

import java.io.Serializable;

public class EventTypeModel implements Serializable{
    @Column(id = true, name = "EventTypeId")
    public String mTypeId;
    @Column(name = "EventCategoryId")
    public String mCategoryId;
    @Column(name = "Name")
    public String mName;
    @Column(name = "AT_ID")
    public int mActivityId;
    @Column(name = "Status")
    public int mStatus;

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Equality uses type id and category id ignoring case, not name or status. hashCode combines
     * case-insensitive hashes of those same two ids.
     */
    @Override
    public boolean equals(Object o) {
        return (((EventTypeModel) o).mTypeId.equalsIgnoreCase(mTypeId)
                && ((EventTypeModel) o).mCategoryId.equalsIgnoreCase(mCategoryId));
    }

    @Override
    public int hashCode() {
        return 31 * StringUtils.caseInsensitiveHash(mTypeId) + StringUtils.caseInsensitiveHash(mCategoryId);
    }
}
