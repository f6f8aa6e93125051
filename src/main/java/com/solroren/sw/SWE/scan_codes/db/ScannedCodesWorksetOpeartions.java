package com.solroren.sw.SWE.scan_codes.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;

import ra.dbengine.SqlCommand;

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

    private static final String sSqlScannedCodes = "SELECT ScanCode FROM tblOutletCardScanCode_E"
            + " WHERE ScanCodeType=? AND Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name=? LIMIT 1)"
            + " UNION ALL SELECT ScanCode FROM tblOutletCardScanCode WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)"
            + " AND ScanCodeType=? AND Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name=? LIMIT 1)"
            + " AND Scan_ID NOT IN (SELECT Scan_ID FROM tblOutletCardScanCode_E)";

    /**
     * Codes of one type scanned for the activity on the edited outlet card: the working set, then
     * saved codes not copied into it.
     */
    public static SqlCommand getScannedCodesCursorSC(String activityName, int scanCodeType) {
        return new ScannedCodesCmd(String.valueOf(scanCodeType), activityName);
    }

    private static class ScannedCodesCmd extends SqlCommand {
        ScannedCodesCmd(String type, String activityName) {
            super(sSqlScannedCodes, new String[]{"tblOutletCardScanCode_E", "tblOutletCardScanCode"});
            mBindArgs = new String[]{type, activityName, type, activityName};
        }
    }
}
