/*
 * Public-field data holder that VisitDao returns as a ResultSet rather than a List; both dates are
 * held as doubles.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EventWithoutOutletsEntity {
    public double mDateStart;
    public double mDateEnd;
    public String mEventId;
    public int mItemTypeId;
    public String mName;
    public int mNumberOfOutlets;
    public boolean mCanEdit;
    public int mMode;
    public boolean mIsEventExecuted;
    public boolean mIsReadyToExecute;
    public String mLastSession;
    public String mEventTypeId;
}
