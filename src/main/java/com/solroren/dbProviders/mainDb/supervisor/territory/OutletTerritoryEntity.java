/*
 * Holds one outlet row of territory data as public fields, filled by the iterator in
 * TerritoryDao_Impl.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class OutletTerritoryEntity {

    public long mId;

    public String mName;

    public String mAddress;

    public String mParentCompanyName;

    public String mTypeByBU;

    public String mNetworkName;

    public String mExternalNetworkFormat;

    public String mLocalTT;

    public boolean mIsMain;

    public int mLastSold;

    public boolean mHasTodayVisit;

    public String mPssReport;

    /**
     * Boxed, so a NULL coordinate stays null instead of becoming 0.0; mCurrentDistance works the
     * same way.
     */
    public Double mOutletLatitude;

    public Double mOutletLongitude;

    public boolean mInTodaysRoute;

    public Double mCurrentDistance;
}
