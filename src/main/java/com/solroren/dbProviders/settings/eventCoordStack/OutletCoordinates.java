/*
 * Plain holder that carries one coordinate request between callers and the DAO in both directions.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

public class OutletCoordinates {
    public String mSessionId;
    /**
     * Units depend on the source: replace expects milliseconds, getReadyCoordinates fills in
     * seconds, and getActualRequests fills in the milliseconds left.
     */
    public long mTimeout;
    public Double mLatitude;
    public Double mLongitude;
    public double mATime;
    public boolean mOverwriteNotSyncedCoordinates;
    public boolean mIsFake;
    public boolean mIsFinish;

    public OutletCoordinates(String sessionId, long timeout, double aTime, boolean isOverWriteNotSyncedCoords, boolean isFinish) {
        mSessionId = sessionId;
        mTimeout = timeout; //time is multiplied with 1000
        mATime = aTime;
        mIsFinish = isFinish;
        mOverwriteNotSyncedCoordinates = isOverWriteNotSyncedCoords;
    }

    /**
     * Package-private, so only classes in this package build empty instances and fill the fields
     * directly.
     */
    OutletCoordinates() { }
}
