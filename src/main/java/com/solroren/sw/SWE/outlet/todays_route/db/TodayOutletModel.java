/*
 * Plain data holder for one outlet of today's route, with each public field tied through @Column
 * to a result column name.
 */
package com.solroren.sw.SWE.outlet.todays_route.db;

import com.solroren.sw.corelib.db.collection.Column;

public class TodayOutletModel {
    @Column(name = "OL_Id")
    public long mId;

    @Column(name = "Name")
    public String mName;

    @Column(name = "Address")
    public String mAddress;

    @Column(name = "Draft")
    public boolean mIsDraft;

    /**
     * The visit and outlet coordinate pairs map to separate columns, each with its own Has…GpsData
     * flag column below.
     */
    @Column(name = "VisitLatitude")
    public double mVisitLatitude;

    @Column(name = "VisitLongitude")
    public double mVisitLongitude;

    @Column(name = "OutletLatitude")
    public double mOutletLatitude;

    @Column(name = "OutletLongitude")
    public double mOutletLongitude;

    @Column(name = "PComp_Name")
    public String mParentCompanyName;

    @Column(name = "hasNotExecutedTasks")
    public boolean mHasNotExecutedTasks;

    @Column(name = "WasVisitedToday")
    public boolean mWasVisitedToday;

    @Column(name = "HasNotSyncedVisits")
    public boolean mHasNotSyncedVisits;

    @Column(name = "isAdded")
    public boolean mIsAdded;

    @Column(name = "HasOutletGpsData")
    public boolean mHasOutletGpsData;

    @Column(name = "HasVisitGpsData")
    public boolean mHasVisitGpsData;
}
