/*
 * Data holder listed by VisitDao that carries mOL_Id both as a String and, in mOL_IdL, as a long.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class OutletsModel {
    public String mOL_Id;
    public long mOL_IdL;
    public String mName;
    public String mOLAddress;
    public boolean isOnlyInClonedEvents;
    public boolean mIsPlanned;
    public boolean mHasVisit;
    public int mLastSold;
}
