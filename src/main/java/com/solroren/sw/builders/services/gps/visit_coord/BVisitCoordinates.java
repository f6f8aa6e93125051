package com.solroren.sw.builders.services.gps.visit_coord;

/**
 * A coordinates request of a builders' visit: how long to wait for a fix (ms) and the fix itself,
 * as the decimal text VisitCoordDML puts into its SQL.
 */
public class BVisitCoordinates {
    public final String mVisitId;
    public long mTimeout;
    public String mLatitude;
    public String mLongitude;

    public BVisitCoordinates(String visitId, long timeout) {
        mVisitId = visitId;
        mTimeout = timeout;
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
}
