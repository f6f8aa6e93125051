/*
 * Row model for a merchandising standard, filled from the columns named in its @Column
 * annotations, with begin and end times stored as Julian days and formatted as "dd MMM yyyy".
 * Standards can be nested by adding child models through addSubItem, forming a tree.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MerchandisingStandardModel {

    /**
     * Created with the pattern only, so month names follow the device's default locale.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Stays null until the first addSubItem, so a standard with no children returns null from
     * getSubItems rather than an empty list.
     */
    private List<MerchandisingStandardModel> mSubItems;

    @Column(name = "FpStdName")
    public String mFpStdName;
    @Column(name = "Description")
    public String mDescription;
    @Column(name = "FpStdId")
    public String mFpStdId;
    @Column(name = "FpTypeId")
    public String mFpTypeId;
    @Column(name = "FpTypeName")
    public String mFpTypeName;
    @Column(name = "HeaderName")
    public String mHeaderName;
    /**
     * Begin and end times are Julian day numbers; JulianDay.julianDayToDate turns them into a Date
     * before formatting.
     */
    @Column(name = "BeginTime")
    public double mStdBeginTime;
    @Column(name = "EndTime")
    public double mStdEndTime;
    @Column(name = "FpStdImg")
    public int mFpStdHasContent;
    @Column(name = "Level")
    public int mLevel;
    @Column(name = "ResolvedCount")
    public int mResolvedCount;
    @Column(name = "AllCount")
    public int mAllCount;
    @Column(name = "StdIsRequired")
    public int mStdIsRequired;

    public String getStartTimeStr() {
        return SIMPLE_DATE_FORMAT.format(JulianDay.julianDayToDate(mStdBeginTime));
    }

    public String getEndTimeStr() {
        return SIMPLE_DATE_FORMAT.format(JulianDay.julianDayToDate(mStdEndTime));
    }

    /**
     * Creates the child list on first use and keeps insertion order; the same model can be added
     * more than once.
     */
    public void addSubItem(MerchandisingStandardModel model) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }

        mSubItems.add(model);
    }

    /**
     * Returns the live list, so callers that change it change this model's children.
     */
    public List<MerchandisingStandardModel> getSubItems() {
        return mSubItems;
    }
}
