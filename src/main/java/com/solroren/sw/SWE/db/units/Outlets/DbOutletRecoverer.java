/*
 * Reports whether any of several working outlet and POS tables still holds rows, and if so which
 * kind of row and which id it carries. A single query stacks rows from all those tables, each
 * tagged with one of the type codes below. getUnfinishedOutletTransaction then reads only the
 * first row of that result.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbOutletRecoverer{

    private static final String TAG = "DbOutletRecoverer";

    /**
     * Codes written into the first column of the query so a caller can tell which group of tables
     * the returned row came from.
     */
    public static final int UNFINISHED_OUTLET = 0;
    public static final int UNFINISHED_CUSTOM_FIELDS = 1;
    public static final int UNFINISHED_POS = 2;

    /**
     * mType holds one of the codes above. mOL_Id holds the query's second column, which is
     * CustomKey rather than OL_Id when the type is UNFINISHED_CUSTOM_FIELDS.
     */
    public static class UnfinishedOutlet  {
        public long mOL_Id;
        public int mType;
    }

    /**
     * The POS repair branch uses a left join, so a repair with no matching location still appears
     * and falls back to its own ol_id. The movement branch reports the source outlet, OL_IdFrom.
     */
    private static final String sSqlCheckUnfinishedOutletTransaction =
            "SELECT "+ UNFINISHED_OUTLET + " Type, OL_Id FROM tblOutlets_E " +
            "UNION ALL " +
            "SELECT "+ UNFINISHED_OUTLET + ", OL_Id FROM tblOutletCoordinates_E " +
            "UNION ALL " +
            "SELECT " + UNFINISHED_CUSTOM_FIELDS + ", CustomKey FROM tblOutletsCustomField_E " +
            "UNION ALL " +
            "SELECT " + UNFINISHED_POS + ", ifnull(l.OL_Id, r.ol_id) FROM tblPOSRepairs_E r LEFT JOIN tblPOSLocation l " +
            "ON r.pos_id=l.pos_id " +
            "UNION ALL " +
            "SELECT " + UNFINISHED_POS + ", tpi.OL_Id FROM tblPOSRequestForInstall_E tpi " +
            "UNION ALL " +
            "SELECT " + UNFINISHED_POS + ", tpm.OL_IdFrom FROM tblPOSRequestForMovement_E tpm " +
            "UNION ALL " +
            "SELECT " + UNFINISHED_POS + ", tpd.OL_Id FROM tblPOSRequestForDeinstall_E tpd " +
            "UNION ALL " +
            "\tSELECT " + UNFINISHED_POS + ", OL_Id FROM tblOutletPOS_E";

    /**
     * Returns null when every table is empty. There is no ORDER BY, so when several tables hold
     * rows, which row comes first is left to SQLite.
     */
    public static UnfinishedOutlet getUnfinishedOutletTransaction() {
        UnfinishedOutlet unfinishedOutlet = null;
        try(final Cursor unfinishedOutlets =
                    MainDbProvider.query(sSqlCheckUnfinishedOutletTransaction)){
            if (unfinishedOutlets.moveToFirst()) {
                unfinishedOutlet = new UnfinishedOutlet();
                unfinishedOutlet.mType = unfinishedOutlets.getInt(0);
                unfinishedOutlet.mOL_Id = unfinishedOutlets.getLong(1);
            }
        }
        return unfinishedOutlet;
    }
}
