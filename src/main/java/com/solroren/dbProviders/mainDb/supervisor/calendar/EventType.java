/*
 * Serializable event type keyed by type and category IDs, both compared ignoring case.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import com.solroren.sw.corelib.utils.StringUtils;

import java.io.Serializable;

public class EventType implements Serializable {
    public String mTypeId;
    public String mName;
    public String mCategoryId;
    public int mStatus;
    public int mActivityId;

    @Override
    public String toString() {
        // Returns the display name as is, so it is null when unset.
        return mName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof EventType)) return false;
        EventType eventType = (EventType) obj;
        // A null ID on the argument throws NullPointerException.
        if (eventType.mTypeId.equalsIgnoreCase(mTypeId) && eventType.mCategoryId.equalsIgnoreCase(mCategoryId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two IDs that equals compares, through a case-insensitive hash helper.
        return 31 * StringUtils.caseInsensitiveHash(mTypeId) + StringUtils.caseInsensitiveHash(mCategoryId);
    }
}
