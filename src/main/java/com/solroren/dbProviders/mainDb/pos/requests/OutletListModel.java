package com.solroren.dbProviders.mainDb.pos.requests;

/**
 * Outlet list row filled by OutletModelDao.getOutletListModels, also exposed through
 * IOutletMapInfo.
 */
public class OutletListModel implements IOutletMapInfo {
    //Existing fields from Outlets
    public long outletId;
    public String outletDisplayName;    // Name
    public String outletLegalName;      // OLName
    public String lastVisitDate;        // LastVisitDate
    public int status;                  // Status
    public int visitStatus;             // VisitStatus
    /** 0 - hasNotSyncedVisits is false */
    public boolean hasNotSyncedVisits;
    /** 0 - hasQuickOrderOnly is false */
    public boolean hasQuickOrderOnly;
    public String outletAddress;
    public String outletDeliveryAddress;

    /** 0 - hasVisitGpsData is false */
    public boolean hasVisitGpsData;
    /** 0 - hasVisitFinishGpsData is false */
    public boolean hasVisitFinishGpsData;
    /** 0 - hasOutletGpsData is false */
    public boolean hasOutletGpsData;
    public double visitLatitude;
    public double visitLongitude;
    public double visitFinishLatitude;
    public double visitFinishLongitude;
    public double outletLatitude;
    public double outletLongitude;

    public boolean visitsLocked;
    public boolean hasMerchHiberData;
    public boolean wasVisitedToday;

    @Override
    public long getId() {
        return outletId;
    }

    @Override
    public double getLatitude() {
        // Returns the outlet's own coordinates, not the visit start or finish coordinates.
        return outletLatitude;
    }

    @Override
    public double getLongitude() {
        return outletLongitude;
    }

    @Override
    public boolean wasVisitedToday() {
        return wasVisitedToday;
    }

    @Override
    public boolean isInTodaysRoute() {
        // Backed by mInTodaysRoute, which is filled from the InTodaysRoute column.
        return mInTodaysRoute;
    }

    @Override
    public boolean hasCoordinates() {
        // Decided only by the HasOutletGpsData flag. outletLatitude and outletLongitude themselves
        // are not inspected.
        return hasOutletGpsData;
    }

    //True if the outlet has orders
    public boolean mHasOrders;

    public int mLastSold;
    public boolean mIsAdded;
    public boolean mIsDraft;
    public boolean mHasCdbContentRows;

    //True if the outlet is in today's route
    public boolean mInTodaysRoute;
    //Outlet parent legal name
    public String parentLegalName;
    //Outlet parent legal address
    public String parentLegalAddress;
    /**
     * Boxed, so a NULL CurrentDistance stays null instead of becoming 0.
     */
    public Double mCurrentDistance;
    public String mEventTypeName;
    public String mSupervisorName;
    public String mEventStart;

}
