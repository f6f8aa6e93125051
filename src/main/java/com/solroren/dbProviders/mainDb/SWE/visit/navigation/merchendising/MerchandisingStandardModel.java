/*
 * Holds one merchandising standard row and an optional list of child standards. Begin and end
 * times are kept as Julian-day doubles and turned into text only when requested.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MerchandisingStandardModel {

    public String mFpStdId;

    public String mHeaderName;

    public String mFpStdName;

    /**
     * Filled from the FpStdImg column.
     */
    public int mFpStdHasContent;

    /**
     * Holds a Julian-day value that getStartTimeStr converts with JulianDay.julianDayToDate.
     */
    public double mStdBeginTime;

    public double mStdEndTime;

    public String mFpTypeId;

    public String mFpTypeName;

    public int mStdIsRequired;

    public int mAllCount;

    public int mResolvedCount;

    public String mDescription;

    public int mLevel;

    /**
     * Stays null until the first addSubItem call, so getSubItems returns null, not an empty list,
     * for a standard with no children.
     */
    private List<MerchandisingStandardModel> mSubItems;

    public String getStartTimeStr() {
        return getSimpleDateFormat().format(JulianDay.julianDayToDate(mStdBeginTime));
    }

    public String getEndTimeStr() {
        return getSimpleDateFormat().format(JulianDay.julianDayToDate(mStdEndTime));
    }

    /**
     * Creates a new formatter on every call, so no formatter state is shared. The pattern gives
     * the day, the abbreviated month and a four-digit year in the default locale.
     */
    private SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    }

    public void addSubItem(MerchandisingStandardModel item) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(item);
    }

    /**
     * The live list is returned, so changes made by a caller affect this model.
     */
    public List<MerchandisingStandardModel> getSubItems() {
        return mSubItems;
    }
}
