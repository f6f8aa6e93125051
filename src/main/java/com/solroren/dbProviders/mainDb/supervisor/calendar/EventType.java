package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventType implements Serializable {
    public String mTypeId;
    public String mName;
    public String mCategoryId;
    public int mStatus;
    public int mActivityId;

    /**
     * Returns the name only, so anything that renders with toString shows just the name.
     */
    @Override
    public String toString() {
        return mName;
    }

    @Override
    public boolean equals(Object obj) {
        // Two event types are equal when type id and category id match, ignoring case. Name,
        // status and activity are not compared.
        if (obj == null || !(obj instanceof EventType)) return false;
        EventType eventType = (EventType) obj;
        if (eventType.mTypeId.equalsIgnoreCase(mTypeId) && eventType.mCategoryId.equalsIgnoreCase(mCategoryId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * caseInsensitiveHash(mTypeId) + caseInsensitiveHash(mCategoryId);
    }

    private static int caseInsensitiveHash(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
