/*
 * Reads visit data for one outlet: a visit card id, its GPS point, and whether any visit is still
 * unsynced. The coordinates come from tblOutletCardGPS, the per-visit record, and not from
 * tblOutletCoordinates as in DbOutletMenu. getOutletInfo runs the query and maps the row onto
 * LastVisitInfo by column name.
 */
package com.solroren.sw.SWE.outlet.menu.db;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOutletMenuGps {

    /**
     * The WHERE clause limits the query to one outlet, and GROUP BY h.OL_Id then yields at most
     * one row. An outlet with no visits yields no row at all. HasNotSyncedVisits
     * is aggregated over all visits of the outlet.
     */
    private static final String GET_LAST_VISIT_DATA =
            "SELECT max(h.OLCardDate) CreateDate, " +
                    "h.OLCard_Id OLCard_Id, " +
                    "h.OL_Id OL_Id, " +
                    "g.Latitude Latitude, " +
                    "g.Longitude Longitude, " +
                    "sum(("+ SyncStatusFlag.qryIsSynced("h.SyncStatus") +" )=0)>0 HasNotSyncedVisits, " +
                    "(g.Latitude IS NOT NULL) HasOutletGpsData " +
                    "FROM tblOutletCardH h " +
                    "LEFT JOIN tblOutletCardGPS g ON h.OLCard_Id = g.OLCard_Id " +
                    "WHERE h.OL_Id = [OutletId] " +
                    "GROUP BY h.OL_Id";

    /**
     * Returns null when the query gives no row, which happens when the outlet has no visits.
     * Callers must check for null before reading any field.
     */
    public static LastVisitInfo getOutletInfo(long outletId) {
        DbCollection<LastVisitInfo> col = new DbCollection<>(
                LastVisitInfo.class,
                DbBase.open(new CursorOrder(new SqlCommand(
                        GET_LAST_VISIT_DATA.replace("[OutletId]", String.valueOf(outletId))
                )))
        );
        return col.getCount() > 0 ? col.getItem(0) : null;
    }

    public static class LastVisitInfo {
        @Column(name = "OLCard_Id")
        public long mOLCard_Id;

        @Column(name = "OL_Id")
        public long mOutletId;

        @Column(name = "HasNotSyncedVisits")
        public boolean mHasNotSyncedVisits;

        /**
         * True when the row's Latitude from tblOutletCardGPS is not null. With no GPS record, the
         * left join leaves it null.
         */
        @Column(name = "HasOutletGpsData")
        public boolean mHasOutletGpsData;

        @Column(name = "Latitude")
        public double mLatitude;

        @Column(name = "Longitude")
        public double mLongitude;
    }
}
