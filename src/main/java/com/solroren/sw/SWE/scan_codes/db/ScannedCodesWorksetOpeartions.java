package com.solroren.sw.SWE.scan_codes.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;

/** This class provides atomic operations with "working set"
 * of scanned codes
 */
public class ScannedCodesWorksetOpeartions {
    public static final int SCAN_CODE_TYPE = 0;
    public static final int NFC_CODE_TYPE = 1;
    public static final int SCAN_CODE_MANUAL_TYPE = 3;

    private final static String sSqlSaveWorkingSet =
            "INSERT INTO tblOutletCardScanCode" +
                    "(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode)" +
                    " SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode" +
                    " FROM tblOutletCardScanCode_E";

    private final static String sSqlDeleteWorkingSet =
            "DELETE FROM tblOutletCardScanCode_E";

    /** deletes from working set all scanned codes and stuff without
     * saving any changes to real table
     **/
    public static void cancel() {
        // Observers of the working table are notified so their views drop the discarded codes.
        MainDbProvider.execSQL(sSqlDeleteWorkingSet);
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }

    /** appends to real table "tblOutletCardScanCode" everything
     * scanned earlier
     */
    public static void save() {
        // The copy runs before the delete. In the reverse order the working set would be emptied
        // before anything reached tblOutletCardScanCode.
        MainDbProvider.execBlock(
                new String[] {sSqlSaveWorkingSet, sSqlDeleteWorkingSet});
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }

    /** Adds a scanned code of the activity to the working set (not tied to an order or document). */
    public static void addScanCode(String scanCode, String activityName, int scanCodeType) {
        DbScannedCodes.addScanCode(scanCode, activityName, scanCodeType, -1L, null);
    }
}
