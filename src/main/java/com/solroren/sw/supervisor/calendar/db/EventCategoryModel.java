package com.solroren.sw.supervisor.calendar.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

public class EventCategoryModel implements Serializable {
    @Column(id = true, name = "EventCategoryId")
    public String mCategoryId;
    @Column(name = "Name")
    public String mName;
    @Column(name = "DefaultColor")
    public int mColor;
    @Column(name = "IsPrivate")
    public boolean mIsPrivate;
    @Column(name = "Status")
    public int mStatus;

    /**
     * Equal when both id and name match, ignoring case. The argument must be an EventCategoryModel
     * whose id and name are non-null.
     */
    @Override
    public boolean equals(Object o) {
        return (((EventCategoryModel) o).mCategoryId.equalsIgnoreCase(mCategoryId)
                && ((EventCategoryModel) o).mName.equalsIgnoreCase(mName));
    }

    @Override
    public int hashCode() {
        return 31 * caseInsensitiveHash(mCategoryId) + caseInsensitiveHash(mName);
    }

    private static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
