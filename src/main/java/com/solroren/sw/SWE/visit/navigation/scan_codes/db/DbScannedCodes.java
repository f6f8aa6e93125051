/*
 * Records scanned barcode and NFC codes for a visit in the working table tblOutletCardScanCode_E
 * and reads them back merged with committed rows from tblOutletCardScanCode. SQL is kept as
 * templates with bracketed placeholders, and each method fills them with String.replace before
 * passing the text to MainDbProvider. INIT_EDIT_VISIT_CODES copies committed codes into the
 * working table, addScanCode appends to it, and SAVE_WS_QUERIES or CANCEL_WS_QUERY either move the
 * working rows back or discard them. Listing goes through DbScannedCodesListCmd, which keeps one
 * built query and reruns it for hasRows and getItems.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class DbScannedCodes {

    /**
     * Runs in order: the first statement copies working rows of the act_LocalPOS activity into the
     * committed table, with REPLACE overwriting rows that collide on a unique key. The second
     * deletes those same working rows, so reversing the order would delete them before they are
     * copied.
     */
    public static final String[] SAVE_WS_QUERIES = new String[] {
            "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus) " +
            "SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus " +
            "FROM tblOutletCardScanCode_E " +
            "WHERE Activity_Id IN (SELECT Activity_Id FROM tblActivities WHERE  Name='act_LocalPOS')",

            "DELETE FROM tblOutletCardScanCode_E " +
            "WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_LocalPOS')"

    };
    /**
     * Discards every working row for all activities, not only the rows that SAVE_WS_QUERIES
     * copies.
     */
    public static final String CANCEL_WS_QUERY = "DELETE FROM tblOutletCardScanCode_E";

    /**
     * In EQUIPMENT_NAME_SQL, type 0 is looked up in vwPOS.ScanCode and type 1 in vwPOS.NFC_Code.
     */
    public static final int SCAN_CODE_TYPE = 0;
    public static final int NFC_CODE_TYPE = 1;

    /**
     * Alternative filters for committed rows: the outlet card being edited (Edit=1) or the current
     * execution session, chosen by the module mode.
     */
    private static final String OL_CARD_CONDITION = "OLCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) ";
    private static final String SESSION_CONDITION = "SessionId = (SELECT SessionId FROM tblEventExecutionSessionH_E) ";

    /**
     * Inserts one working row only when no matching row exists. The LEFT JOIN looks for a row with
     * the same type, code, activity, order number and document, and the same card or session;
     * WHERE s.ScanCodeType IS NULL keeps the new row only if none was found. An order number of -1
     * is stored as NULL by nullif, and ifnull maps both sides back to -1, so a -1 request matches
     * a stored NULL.
     */
    private static final String ADD_SCANNED_CODE =
            "INSERT INTO tblOutletCardScanCode_E(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, OrderNo, Document_Id, SyncStatus) " +
            "SELECT i.Scan_Id,i.OLCard_Id,i.SessionId,i.Activity_Id,i.ScanCodeType,i.ScanCode,nullif(i.OrderNo,-1),i.Document_Id,9 " +
            "FROM (" +
                 "SELECT '[SCAN_ID]' Scan_Id," +
                        "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) OLCard_Id," +
                        "(SELECT SessionId FROM tblEventExecutionSessionH_E) SessionId," +
                        "(SELECT Activity_id FROM tblActivities WHERE Name='[ACTIVITY_NAME]' LIMIT 1) Activity_Id," +
                        "[SCAN_CODE_TYPE] ScanCodeType," +
                        "'[SCAN_CODE]' ScanCode," +
                        " [ORDER_NO] OrderNo," +
                        " [DOCUMENT_ID] Document_Id " +
                 ") i " +
                 "LEFT JOIN tblOutletCardScanCode_E s " +
                 "ON i.ScanCodeType=s.ScanCodeType " +
                    "AND i.ScanCode=s.ScanCode " +
                    "AND (i.OLCard_Id=s.OLCard_Id OR i.SessionId=s.SessionId) " +
                    "AND i.Activity_Id=s.Activity_Id " +
                    "AND ifnull(i.OrderNo,-1) = ifnull(s.OrderNo,-1) " +
                    "AND ifnull(i.Document_Id,'') = ifnull(s.Document_Id,'') " +
            "WHERE s.ScanCodeType IS NULL";

    /**
     * Copies one card's committed codes into the working table and resets their sync status
     * through the SyncStatusFlag expression; [OLCard_Id] is numeric, so it is left unquoted.
     */
    private static final String INIT_EDIT_VISIT_CODES =
            "REPLACE INTO tblOutletCardScanCode_E(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus) " +
            "SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " " +
            "FROM tblOutletCardScanCode " +
            "WHERE OLCard_Id = [OLCard_Id]";

    /**
     * Lists working rows of the activity, or of the additional activity, plus committed rows under
     * the card or session filter whose Scan_ID is not already in the working table, so an edited
     * code is not listed twice. A null or empty additional name becomes NULL through nullif and
     * matches no activity. Without equipment names the first placeholder becomes empty, and the
     * bare c.ScanCode column is selected.
     */
    private static final String GET_SCANNED_CODES =
            "SELECT [SHOW_EQUIPMENT_NAME] ScanCode " + // case sensivity: upper case
            "FROM (SELECT ScanCode " +
                        "FROM tblOutletCardScanCode_E WHERE ScanCodeType = [SCAN_CODE_TYPE] " +
                             "AND Activity_Id IN(SELECT Activity_id FROM tblActivities WHERE Name='[ACTIVITY_NAME]' OR Name=nullif('[ADDITIONAL_ACTIVITY_NAME]','')) " +
                             "[SCAN_CODES_VODAFONE_CONDITION] " +
                   "UNION ALL " +
                   "SELECT ScanCode " +
                        "FROM tblOutletCardScanCode " +
                        "WHERE [CONDITION] " +
                              "AND Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='[ACTIVITY_NAME]' LIMIT 1) " +
                              "[SCAN_CODES_VODAFONE_CONDITION] " +
                              "AND ScanCodeType=[SCAN_CODE_TYPE] AND Scan_ID NOT IN (SELECT Scan_ID FROM tblOutletCardScanCode_E)" +
                   ") c [JOIN_TO_GET_EQUIPMENT_NAME]";


    /**
     * The constant comparisons on [SCAN_CODE_TYPE] leave only one UNION branch live, so each code
     * is matched against the vwPOS column for its type; an unmatched code gets NULL, and the
     * coalesce falls back to the code itself.
     */
    private static final String EQUIPMENT_NAME_SQL = "LEFT JOIN (SELECT ScanCode Code, POS_Name EquipmentName FROM vwPOS WHERE [SCAN_CODE_TYPE]=0 AND ScanCode IS NOT NULL " +
                                                     "UNION ALL SELECT NFC_Code, POS_Name FROM vwPOS WHERE [SCAN_CODE_TYPE]=1 AND NFC_Code IS NOT NULL) p ON c.ScanCode = p.Code ";

    public static final String SQL_WHERE_ACTIVITY_ID = "Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='[ACTIVITY_NAME]' LIMIT 1) ";
    /**
     * Returns a row when the code already exists for the activity in either table under the same
     * order and document filter; String.replace fills both copies of each placeholder.
     */
    private static final String IS_SCANNED_CODE_UNIQUE = "SELECT 1 WHERE '[QR]' IN " +
            "(SELECT ScanCode " +
             "FROM tblOutletCardScanCode_E " +
             "WHERE " + SQL_WHERE_ACTIVITY_ID + " [otherConditions] " +
                   "UNION ALL " +
                   "SELECT ScanCode " +
                   "FROM tblOutletCardScanCode " +
                   "WHERE [CONDITION] " +
                   "AND " + SQL_WHERE_ACTIVITY_ID + " [otherConditions] " +
            ")";


    public static DbScannedCodesListCmd createScannedCodesList(String activityName, String additionalActivityName,
                                                               int scanCodeType, boolean showEquipmentName,
                                                               boolean isScenarioVodafone, long orderNo,
                                                               String documentId) {
        return new DbScannedCodesListCmd(activityName, additionalActivityName, scanCodeType, showEquipmentName,
                isScenarioVodafone, orderNo, documentId);
    }

    public static void addScanCode(String scanCode, String activityName, int scanCodeType,
                                   long orderNo, String documentId) {
        // The scan code is substituted last, so any text inside it that looks like a placeholder
        // is not replaced afterwards. The document id becomes an escaped quoted literal, or the
        // bare word null.
        MainDbProvider.execSQL(ADD_SCANNED_CODE.replace("[SCAN_ID]", Commons.makeNewGuidForDB())
                .replace("[ACTIVITY_NAME]", activityName)
                .replace("[SCAN_CODE_TYPE]", String.valueOf(scanCodeType))
                .replace("[ORDER_NO]", String.valueOf(orderNo))
                .replace("[DOCUMENT_ID]", documentId != null ? "'" + escapeSqlString(documentId) + "'" : "null")
                .replace("[SCAN_CODE]", escapeSqlString(scanCode)));
    
        // Fired after the insert attempt, even when the join check inserted nothing.
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }

    public static void initEditVisitScanCodes(long olCardId){
        MainDbProvider.execSQL(INIT_EDIT_VISIT_CODES.replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    /**
     * Looks up only tblPos.NFC_Code, so only NFC codes get names; a missing row gives an empty
     * string instead of null.
     */
    public static String getNameByScanCode(String scanCode) {
        String name= MainDbProvider.queryForString("SELECT POS_Name FROM tblPos WHERE NFC_Code = '" + escapeSqlString(scanCode) + "'");
        return name==null ? "" : name;
    }

    public static class ScannedCodesModel {
        @Column(name = "ScanCode")
        public String scanCode;
    }

    /**
     * Holds the built listing query. The constructor calls update, so mSqlCmd is set before
     * hasRows or getItems runs, and update can rebuild it in place for new parameters.
     */
    public static class DbScannedCodesListCmd {

        private String mSqlCmd;

        private DbScannedCodesListCmd(String activityName, String additionalActivityName, int scanCodeType, boolean showEquipmentName, boolean isScenarioVodafone,
                                      long orderNo, String documentId) {
            update(activityName, additionalActivityName, scanCodeType, showEquipmentName, isScenarioVodafone, orderNo, documentId);
        }

        public boolean hasRows() {
            return MainDbProvider.hasRows(mSqlCmd);
        }

        public void update(String activityName, String additionalActivityName, int scanCodeType, boolean showEquipmentName,
                           boolean isScenarioVodafone, long orderNo, String documentId) {

            boolean isSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

            // [JOIN_TO_GET_EQUIPMENT_NAME] is replaced before [SCAN_CODE_TYPE] because the
            // inserted join text contains that placeholder; swapping the two steps would leave it
            // unfilled.
            mSqlCmd = GET_SCANNED_CODES.replace("[SHOW_EQUIPMENT_NAME]",
                            showEquipmentName ? "coalesce(p.EquipmentName, c.ScanCode, '')" : "")
                    .replace("[ACTIVITY_NAME]", activityName)
                    .replace("[ADDITIONAL_ACTIVITY_NAME]", additionalActivityName == null ? "" : additionalActivityName)
                    .replace("[JOIN_TO_GET_EQUIPMENT_NAME]",
                            showEquipmentName ? EQUIPMENT_NAME_SQL : "")
                    .replace("[SCAN_CODE_TYPE]", String.valueOf(scanCodeType))
                    .replace("[CONDITION]", isSalesWorksMode ? OL_CARD_CONDITION : SESSION_CONDITION)
                    .replace("[SCAN_CODES_VODAFONE_CONDITION]",
                            getOrderNoAndDocumentIdCondition(orderNo, documentId)
                    );
        }

        /**
         * Column 0 holds the ScanCode alias, which is the equipment name when that option is on.
         */
        public List<ScannedCodesModel> getItems() {
            return MainDbProvider.queryForList(
                    c -> {
                        ScannedCodesModel om = new ScannedCodesModel();
                        om.scanCode = c.getString(0);
                        return om;
                    }, mSqlCmd);
        }
    }

    /**
     * True when neither table holds the code for this activity, order and document. The code is
     * substituted last for the same placeholder reason as in addScanCode.
     */
    public static boolean isQRUnique(String qrCode, String activityName, long orderNo, String documentId) {
        boolean isSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        String sql = IS_SCANNED_CODE_UNIQUE
                .replace("[CONDITION]", isSalesWorksMode ? OL_CARD_CONDITION : SESSION_CONDITION)
                .replace("[ACTIVITY_NAME]", activityName)
                .replace("[otherConditions]", getOrderNoAndDocumentIdCondition(orderNo, documentId))
                .replace("[QR]", escapeSqlString(qrCode));

        return !MainDbProvider.hasRows(sql);
    }

    /**
     * Example: orderNo 5 and a null document give "AND ifNull(OrderNo, -1) = 5 AND Document_Id IS
     * NULL"; passing -1 matches rows whose OrderNo is NULL.
     */
    private static String getOrderNoAndDocumentIdCondition(long orderNo, String documentId){
        return ("AND ifNull(OrderNo, -1) = " + orderNo)
                .concat(documentId != null
                        ? " AND Document_Id = '" + escapeSqlString(documentId) + "' "
                        : " AND Document_Id IS NULL");
    }

    /**
     * Doubles single quotes so the value stays inside its SQL literal, so O'Neil becomes O''Neil;
     * null passes through as null.
     */
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
