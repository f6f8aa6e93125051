package com.solroren.sw.supervisor.calendar.db;

import com.solroren.sw.corelib.db.collection.Column;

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

    /**
     * Returns the name so list widgets that render items through toString show it.
     */
    @Override
    public String toString() {
        return mName;
    }

    /**
     * Equal when type id and category id match, ignoring case. The argument must be an
     * EventTypeModel whose ids are non-null.
     */
    @Override
    public boolean equals(Object o) {
        return (((EventTypeModel) o).mTypeId.equalsIgnoreCase(mTypeId)
                && ((EventTypeModel) o).mCategoryId.equalsIgnoreCase(mCategoryId));
    }

    @Override
    public int hashCode() {
        return 31 * caseInsensitiveHash(mTypeId) + caseInsensitiveHash(mCategoryId);
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
            }
        }
        return h;
    }
}
