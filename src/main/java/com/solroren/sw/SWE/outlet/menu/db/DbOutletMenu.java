/*
 * Loads one outlet's summary for its menu: display name, status, visit and sync flags, and stored
 * coordinates. getOutletInfo puts the id into GET_OUTLET_INFO_SQL, opens it through DbBase, and
 * maps the first row onto an OutletInfo by the @Column names, so each name must match an alias in
 * the SQL.
 */
package com.solroren.sw.SWE.outlet.menu.db;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOutletMenu {

    /**
     * useRealData counts the preference rows with id -15 set to '1', and any non-zero count picks
     * OLTradingName over OLName. The min() over the joined visits is 0 when the synced test yields
     * 0 for any visit. WasVisited and HasOutletGpsData are true when their left joins found a row.
     */
    private static final String GET_OUTLET_INFO_SQL =
            "SELECT o.Ol_id OutletID," +
                    "CASE WHEN useRealData THEN OLTradingName ELSE OLName END DisplayName," +
                    "Status," +
                    "min(" + SyncStatusFlag.qryIsSynced("v.SyncStatus") + ")=0 HasNotSyncedVisits," +
                    "(c.Latitude IS NOT NULL) HasOutletGpsData," +
                    "(v.Ol_id IS NOT NULL) WasVisited, " +
                    "c.Latitude, c.Longitude " +
                    "FROM tblOutlets o " +
                    "CROSS JOIN (SELECT sum(pref_id = 84 AND prefValue != '2') noGUIv2," +
                        "sum(pref_id =-15 AND prefValue = '1') useRealData " +
                            "FROM tblPreferences WHERE Pref_Id IN (-15, 84)) " +
                    "LEFT JOIN tblOutletCardH v ON o.Ol_Id=v.Ol_Id " +
                    "LEFT JOIN tblOutletCoordinates c ON o.OL_Id = c.OL_Id " +
                    "WHERE o.Ol_id=[OutletId] " +
                    "ORDER BY DisplayName ";

    /**
     * The id is a long, so String.valueOf puts a plain number in place of [OutletId]. Only item 0
     * of the result is returned.
     */
    public static OutletInfo getOutletInfo(long outletId) {
        DbCollection<OutletInfo> col = new DbCollection<>(
                OutletInfo.class,
                DbBase.open(new CursorOrder(new SqlCommand(
                        GET_OUTLET_INFO_SQL.replace("[OutletId]", String.valueOf(outletId)
                        )
                )))
        );
        return col.getItem(0);
    }

    public static class OutletInfo {
        @Column(name = "OutletID")
        public long mOutletId;

        @Column(name = "DisplayName")
        public String mName;

        @Column(name = "Status")
        public int mStatus;

        @Column(name = "HasNotSyncedVisits")
        public boolean mHasNotSyncedVisits;

        @Column(name = "HasOutletGpsData")
        public boolean mHasOutletGpsData;

        @Column(name = "WasVisited")
        public boolean mWasVisited;

        @Column(name = "Latitude")
        public double mLatitude;

        @Column(name = "Longitude")
        public double mLongitude;
    }
}
