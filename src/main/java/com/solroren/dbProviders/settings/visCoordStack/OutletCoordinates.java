/*
 * Carries one outlet card's coordinate request or result into VisCoordStackDao.replace and out of
 * its read queries; mTimeout is in milliseconds, divided by 1000 on write and multiplied by 1000
 * by readActualRequests.
 */
package com.solroren.dbProviders.settings.visCoordStack;

public class OutletCoordinates {
    public static final int A_TIME_STOP_FLAG = 2440588;
    public long mOlCardId;
    public Double mLatitude = null;
    public Double mLongitude = null;
    public boolean mOverwriteNotSyncedCoordinates = false;
    public boolean mIsFake = false;
    public boolean mIsFinish = false;

    public long mTimeout;
    public double mATime;

    OutletCoordinates() {

    }

    public OutletCoordinates(long olCardId, long timeFrame, double aTime, boolean overwriteNotSyncedCoordinates, boolean isFinish) {
        this.mOlCardId = olCardId;
        this.mTimeout = timeFrame;
        this.mATime = aTime;
        this.mIsFinish = isFinish;
        this.mOverwriteNotSyncedCoordinates = overwriteNotSyncedCoordinates;
    }

}
