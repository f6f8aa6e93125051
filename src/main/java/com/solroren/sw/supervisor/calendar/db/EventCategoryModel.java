/*
 * Holds an event category row mapped through @Column, with equality defined by category id and
 * name compared ignoring case.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.utils.StringUtils;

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
     * Color, privacy and status are ignored, so rows differing only in those fields are equal.
     * hashCode must keep hashing the same two fields case-insensitively.
     */
    @Override
    public boolean equals(Object o) {
        return (((EventCategoryModel) o).mCategoryId.equalsIgnoreCase(mCategoryId)
                && ((EventCategoryModel) o).mName.equalsIgnoreCase(mName));
    }

    @Override
    public int hashCode() {
        return 31 * StringUtils.caseInsensitiveHash(mCategoryId) + StringUtils.caseInsensitiveHash(mName);
    }
}
