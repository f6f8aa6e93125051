/*
 * Builds SQL that lists the breakages allowed for a POS's type, each flagged as checked when it is
 * linked to a given repair request, by replacing the [posId] and [repairId] markers in one shared
 * query string.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.database.Cursor;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosBreakages {

    /**
     * Rows are kept only while the repair header is new by SyncStatusFlag.qryIsNew, with 9 used
     * when no header row exists, or while the breakage is already linked, so a request that is no
     * longer new lists only its linked breakages.
     */
    private static final String sPOS_BREAKAGES_QUERY =
            "SELECT b.POSBreakage_Id FilterIntId,b.POSBreakage_Name FilterValue,(rb.POSRepairs_Id IS NOT NULL) Checked " +
            "FROM tblPos p, tblPOSBreakagePOSTypesLinks bl, tblPOSBreakage b LEFT JOIN tblPOSRepairsBreakagesLinks_E rb " +
            "ON rb.POSRepairs_Id=[repairId] AND rb.POSBreakage_Id=bl.POSBreakage_Id LEFT JOIN tblPOSRepairs_E rh " +
            "ON rh.POSRepairs_Id=[repairId] " +
            "WHERE p.pos_id=[posId] AND p.POSType_Id=bl.POSType_Id AND bl.POSBreakage_Id=b.POSBreakage_Id AND (" +
                    SyncStatusFlag.qryIsNew("ifnull(rh.SyncStatus,9)") + " OR rb.POSRepairs_Id IS NOT NULL) " +
            " ";

    /**
     * Method checks for tblPosBreakage rows with no breakage links
     * @param posId - pos id
     * @return - true if there is unlinked breakages, false - otherwise
     */
    public static boolean hasUnusedBreakages(int posId) {
        Cursor cursor = DbBase.open(sPOS_BREAKAGES_QUERY
                .replace("[posId]", String.valueOf(posId))
                .replace("[repairId]", String.valueOf(DbPosRepairs.NEW_REQUEST)));
        if (cursor != null) {
            // Only the existence of a first row matters, so the cursor is closed right after
            // moveToFirst.
            boolean moveToFirst = cursor.moveToFirst();
            cursor.close();
            if (moveToFirst) {
                return true;
            }
        }
        return false;
    }

    public static CursorOrder getBreakageList(int posId, long requestId) {
        SqlCommand command = new SqlCommand(sPOS_BREAKAGES_QUERY
                .replace("[posId]", String.valueOf(posId))
                .replace("[repairId]", String.valueOf(requestId)));
        return new CursorOrder(command);
    }
}
