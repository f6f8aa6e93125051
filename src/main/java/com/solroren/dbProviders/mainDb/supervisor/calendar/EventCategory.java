/*
 * Serializable category record whose equality compares the ID and the name, both ignoring case.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventCategory implements Serializable {
    public String mCategoryId;
    public String mName;
    public boolean mIsPrivate;
    public int mColor;
    public int mStatus;

    @Override
    public boolean equals(Object obj) {
        // A null mCategoryId or mName on the argument throws NullPointerException, while a null
        // field on this object just gives false.
        if (obj == null || !(obj instanceof EventCategory)) return false;
        EventCategory eventCategory = (EventCategory) obj;
        if (eventCategory.mCategoryId.equalsIgnoreCase(mCategoryId) && eventCategory.mName.equalsIgnoreCase(mName)) {
            return true;
        }
        return false;
    }

}
