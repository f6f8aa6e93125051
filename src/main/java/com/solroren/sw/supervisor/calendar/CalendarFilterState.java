package com.solroren.sw.supervisor.calendar;

import java.io.Serializable;

/**
 * The calendar's filter selection (drawer filters, favourites, custom filter and search) that the
 * event queries of the day, week and month views are built from.
 */
public class CalendarFilterState implements Serializable {
    public String mOutletsId;
    public String mAttendeesId;
    public String mCategoryId;
    public String mFavoritesFilter;
    public String mCustomFilter;
    public String mSearch;

    public void reset() {
        mOutletsId = null;
        mAttendeesId = null;
        mCategoryId = null;
        mFavoritesFilter = null;
        mCustomFilter = null;
        mSearch = null;
    }
}
