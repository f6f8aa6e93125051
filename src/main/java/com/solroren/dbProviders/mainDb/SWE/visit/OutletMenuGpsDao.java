/*
 * Builds the SQL for an outlet's most recent visit and its GPS point, then hands that text to a
 * subclass that runs it; get() returns a new OutletMenuGpsDao_Impl on each call. The public
 * getOutletInfo(long, boolean) fills the bracketed markers in GET_LAST_VISIT_DATA and passes the
 * finished text to the abstract getOutletInfo(String), which returns a LastVisitInfo, or null when
 * there is no row.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import com.solroren.dbProviders.mainDb.SyncStatusFlag;

/**
 * Dao for the last visit and GPS data of an outlet
 */
public abstract class OutletMenuGpsDao {

    public static OutletMenuGpsDao get() {
        return new OutletMenuGpsDao_Impl();
    }

    /**
     * The WHERE on one outlet plus GROUP BY OL_Id yields at most one row; the LEFT JOIN keeps
     * visits that have no GPS row, and for those the coordinates are NULL and HasOutletGpsData
     * evaluates to 0.
     */
    private static final String GET_LAST_VISIT_DATA = "" +
            "SELECT max(h.OLCardDate) CreateDate, h.OLCard_Id OLCard_Id, h.OL_Id OL_Id, " +
            "g.[Latitude] Latitude, g.[Longitude] Longitude, (" +
            SyncStatusFlag.qryIsSynced("h.SyncStatus") + " )=0 HasNotSyncedVisits, " +
            "(g.[Longitude] IS NOT NULL) HasOutletGpsData " +
            "FROM tblOutletCardH h " +
            "LEFT JOIN tblOutletCardGPS g ON h.OLCard_Id = g.OLCard_Id " +
            "WHERE h.OL_Id = [OutletId] " +
            "GROUP BY h.OL_Id";

    public LastVisitInfo getOutletInfo(long outletId, boolean isFinish) {
        String query = GET_LAST_VISIT_DATA;
        query = query.replace("[OutletId]", String.valueOf(outletId));
        // String.replace changes every occurrence, so both [Longitude] markers (the selected value
        // and the IS NOT NULL test) switch to FinishLongitude together; the aliases stay Latitude
        // and Longitude, so the reader looks up the same column names in both modes.
        query = query.replace("[Latitude]", (isFinish ? "FinishLatitude" : "Latitude"));
        query = query.replace("[Longitude]", (isFinish ? "FinishLongitude" : "Longitude"));
        return this.getOutletInfo(query);
    }

    /**
     * Receives the complete SQL text with every marker already filled in.
     */
    protected abstract LastVisitInfo getOutletInfo(String queryName);

    /**
     * Filled from a single result row; mLatitude and mLongitude carry meaning only when
     * mHasOutletGpsData is true, because otherwise they are read from NULL columns.
     */
    public static class LastVisitInfo {
        public boolean mHasOutletGpsData;
        public boolean mHasNotSyncedVisits;
        public double mLatitude;
        public double mLongitude;
        public long mOutletId;
        public long mOLCard_Id;
    }
}
