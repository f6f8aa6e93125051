package com.solroren.sw.SWE.services.gps.visit_cord;

/**
 * A coordinates request of a visit card in the settings database's stack (visCoordStack): how
 * long to wait (ms), when the fix came (julian day) and the fix itself, as the text stored in SQL.
 */
public class OutletCoordinates {
    public final long mOlCardId;
    public long mTimeout;
    public double mATime;
    public String mLatitude;
    public String mLongitude;
    private final boolean mOverwriteNotSyncedCoordinates;

    public OutletCoordinates(long olCardId, long timeout, double aTime, boolean overwriteNotSyncedCoordinates) {
        mOlCardId = olCardId;
        mTimeout = timeout;
        mATime = aTime;
        mOverwriteNotSyncedCoordinates = overwriteNotSyncedCoordinates;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public boolean getOverwriteNotSyncedCoordinates() {
        return mOverwriteNotSyncedCoordinates;
    }
}
