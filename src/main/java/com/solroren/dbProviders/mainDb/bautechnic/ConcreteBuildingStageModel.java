/*
 * One building stage whose start and finish are kept as Julian day numbers and turned into
 * day.month.year text on demand through JulianDay.julianDayToDate.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConcreteBuildingStageModel {
    public long mId;
    public String mStageId;
    public String mBuildingId;
    public String mName;
    public double mStartDate;
    public double mFinishDate;

    private final SimpleDateFormat mDateFormat;

    public ConcreteBuildingStageModel() {
        // The id comes from the clock, so two models built in the same millisecond share it.
        mId = System.currentTimeMillis();
        mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    }

    public String getStartStr() {
        return mDateFormat.format(JulianDay.julianDayToDate(mStartDate));
    }

    public String getFinishStr() {
        return mDateFormat.format(JulianDay.julianDayToDate(mFinishDate));
    }

}
