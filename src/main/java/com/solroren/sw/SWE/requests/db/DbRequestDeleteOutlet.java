/*
 * Manages a request to close an outlet by staging it in an edit table, tblOutletDeleteRequest_E,
 * that mirrors the saved tblOutletDeleteRequest. In edit mode getRequest seeds the edit tables
 * from a saved request or from the outlet's own data, then reads the request back joined with
 * outlet and coordinate data. setRequest then writes the dialog's values into the staged row, so
 * getRequest must run first. saveRequest copies the staged row into the saved table and clears the
 * edit tables, while cancelRequest only clears them. markResponsesForSave separately builds a
 * recursive query that flags responses lying in accessible document sections.
 */
package com.solroren.sw.SWE.requests.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 *    Container for working with requests for deleting an outlet
 */
public class DbRequestDeleteOutlet
{
    /**
     * The REPLACE reads the edit table, so it has to run before the two deletes that empty the
     * edit tables.
     */
    private static final String[] SAVE_SQL =
    {
        "REPLACE INTO tblOutletDeleteRequest(RequestID, CreationDate, OrgStructureID, OL_id, CloseReasonComment, CloseReason, Latitude, Longitude, StatusResult, SyncStatus, Status, " +
            "isNationalAccount, NeedFirstLevelValidation, NeedSecondLevelValidation, StatusResult, IncompleteInformation, RequestSource, DLM, Viewed, OLTradingName, OLDeliveryAddress) " +
            "SELECT RequestID, CreationDate, OrgStructureID, OL_id, CloseReasonComment, CloseReason, Latitude, Longitude, StatusResult, SyncStatus, Status, " +
            "isNationalAccount, NeedFirstLevelValidation, NeedSecondLevelValidation, StatusResult, IncompleteInformation, RequestSource, DLM, Viewed, OLTradingName, OLDeliveryAddress " +
            "FROM tblOutletDeleteRequest_E ",

        "DELETE FROM tblOutletDeleteRequest_E",

        "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E "
    };

    /**
     * Both statements bind the same request id and touch only saved tables, never the edit tables.
     */
    private static final String[] DELETE_SQL =
    {
        "DELETE FROM tblOutletDeleteRequest WHERE RequestId=? ",

        "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestId=? "
    };

    /**
     * Clears both edit tables without reading them, so unsaved edits are dropped and saved rows
     * stay as they were.
     */
    private static final String[] CANCEL_SQL =
    {
        "DELETE FROM tblOutletDeleteRequest_E",

        "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E "
    };

    /**
     * Mixes ? bindings with bracket placeholders that setRequest replaces as text first. The
     * comment sits inside quotes, so it must be escaped before substitution.
     */
    private static final String SET_SQL =
        "UPDATE tblOutletDeleteRequest_E SET " +
            "OrgStructureID = ?, " +
            "CloseReason = '[CLOSE_REASON]', " +
            "CloseReasonComment = '[COMMENT]', " +
            "Latitude = [LATITUDE], " +
            "Longitude = [LONGITUDE], " +
            "isNationalAccount = ?, " +
            "NeedFirstLevelValidation = ?, " +
            "NeedSecondLevelValidation = ?, " +
            "StatusResult = ?, " +
            "DLM = julianday('now', 'localtime') " +
        "WHERE RequestID = ?";

    /**
     * Placeholders are [table_name], [OUTLET_ID] and [where_clause]. Live outlet and coordinate
     * values win over copies stored on the request. Appartments is split at its first underscore:
     * for "12_5", House gives "12" and Flat gives "5". Without an underscore, House is the whole
     * value and Flat is empty. Missing network and format ids become -2147483648, which is
     * Integer.MIN_VALUE.
     */
    private static final String GET_SQL =
        "SELECT RequestID, " +
            "d.CreationDate CreationDate, " +
            "d.OrgStructureID OrgStructureID, " +
            "(SELECT Name FROM tblOrganizationalStructure os WHERE os.OrgStructureID LIKE d.OrgStructureID) mOrgStructureName, " +
            "d.OL_id OL_id, " +
            "coalesce(outlets.OLTradingName, d.OLTradingName, '')OLTradingName, " +
            "coalesce(outlets.OLDeliveryAddress, d.OLDeliveryAddress, '')OLDeliveryAddress, " +
            "outlets.KLADR_ID KLADR_ID," +
            "ifnull((CASE WHEN instr(outlets.Appartments, '_') <> 0 THEN replace(outlets.Appartments, substr(outlets.Appartments, instr(outlets.Appartments, '_')), '') ELSE outlets.Appartments END), '') House, " +
            "ifnull((CASE WHEN instr(outlets.Appartments, '_') <> 0 THEN replace(outlets.Appartments, substr(outlets.Appartments, 1, instr(outlets.Appartments, '_')), '') ELSE '' END), '') Flat, " +
            "ifnull(outlets.HouseLetter, '') HouseLetter, " +
            "ifnull(outlets.Block, '') Block, " +
            "ifnull(outlets.BlockLetter, '') BlockLetter, " +
            "ifnull(outlets.Place, '') Place, " +
            "ifnull(outlets.OLOpenTime, 0) OLOpenTime, " +
            "ifnull(outlets.OLCloseTime, 0) OLCloseTime, " +
            "ifnull(outlets.OLBreakTimeFrom, 0) OLBreakTimeFrom, " +
            "ifnull(outlets.OLBreakTimeTo, 0) OLBreakTimeTo, " +
            "ifnull(outlets.Network_Id,-2147483648) Network_Id, " +
            "ifnull(outlets.ExternalFormat_ID,-2147483648) ExternalFormat_ID, " +
            "ifnull(CloseReasonComment, '') Comment, " +
            "coalesce(coords.Latitude, d.Latitude, 0)Latitude, " +
            "coalesce(coords.Longitude, d.Longitude, 0)Longitude, " +
            "d.CloseReason CloseReason, " +
            "d.SyncStatus SyncStatus, " +
            "d.Status Status " +
        "FROM [table_name] d " +
        "LEFT JOIN tblOutlets outlets ON outlets.OL_Id = d.OL_id " +
        "LEFT JOIN tblOutletCoordinates coords ON d.OL_Id = coords.OL_Id " +
        "WHERE d.OL_Id = [OUTLET_ID] [where_clause]";

    /**
     * Strips spaces from the preference with pref_id 583, wraps it in commas and looks for ",id,"
     * for each alt classification of the outlet's network. For "10, 20" and id 20, ",20," is found
     * in ",10,20,", the sum is above 0 and the result is 1. The wrapping commas stop 2 from
     * matching 20. With no joined rows the sum is null and ifnull yields 0.
     */
    private static final String IS_NATINAL_ACCOUNT =
            "SELECT  ifnull((sum(instr(',' || replace((SELECT PrefValue from tblPreferences where pref_id = "
                    + "583), ' ', '') || ',', ',' || nbac.NetworkAltClassificationId || ',')) > 0), 0) isNationalAccount " +
                    "\tFROM tblNetworkByAltClassification nbac, " +
                    "\t     tblOutlets o, " +
                    "\t     tblOutletDeleteRequest_E dr " +
                    "\tWHERE " +
                    "\t\tnbac.Network_ID = o.Network_ID " +
                    "\t\tAND dr.RequestID = ? " +
                    "\t\tAND o.Ol_Id = dr.OL_id";

    /**
     * The lookup key comes back as ColumnId and the label as ColumnName, sorted with Android's
     * LOCALIZED collation.
     */
    private static final String GET_CLOSURE_REASON_SQL =
        "SELECT LKey ColumnId, LValue ColumnName FROM tblGlobalLookup WHERE TableName='dbo.tblOutletDeleteRequest' AND FieldName='CloseReason' ORDER BY ColumnName COLLATE LOCALIZED";

    /**
     * Produces one UNION ALL fragment per section of the document, holding the section id, its
     * access rule and its parent. A null rule becomes 1, so that section is always open. A null
     * parent becomes the text 'null', which the main query treats as a root. The rule text is
     * spliced into SQL as an expression.
     */
    private static final String SAL_ACCESSIBLE_SECTION_QUERIES =
        "SELECT ' UNION ALL SELECT '''||Section_Id||''', ('||ifnull(AccessRuleExpr,'1')||'), '''||ifnull(ParentSection_Id,'null')||''' ' " +
            "FROM tblDocumentSections " +
            "WHERE Document_Id='[documentId]'";

    /**
     * The first SELECT returns no row because of WHERE 0. It names the columns sid, expr and pid
     * so the generated fragments can follow it.
     */
    private static final String SQL_ACCESSIBLE_SECTION_HEAD =
        "UPDATE tmpResponsesSingleD SET Selected = 1 WHERE Item_Id IN (WITH sections AS ( SELECT null sid, null expr, null pid WHERE 0 ";
    /**
     * Sections whose parent is the literal string 'null' are roots, reached only while their own
     * rule is true. A child is reached only while both its parent's rule and its own rule are
     * true, and it then carries 1 as its rule. Matching responses get Selected = 1.
     */
    private static final String SQL_ACCESSIBLE_SECTION_MAIN =
        "), acc_sec as (SELECT sid, expr FROM sections WHERE pid = 'null' AND expr UNION ALL SELECT s.sid, 1 FROM acc_sec p, sections s WHERE p.sid=s.pid AND p.expr AND s.expr ),items as (SELECT i.Section_Id, s.Item_Id FROM tblDocumentItems i INNER JOIN tmpResponsesSingleD s ON s.Item_Id=i.Item_Id ) SELECT i.Item_Id FROM acc_sec f INNER JOIN tblDocumentSections s ON f.sid=s.Section_ID INNER JOIN items i ON i.Section_ID=s.Section_ID ORDER BY s.SortOrder)";

    /**
     * The first branch copies an existing saved request. The second builds a default row from the
     * outlet, with close reason 0, an empty comment, coordinates or 0, SyncStatus 1 and
     * first-level validation needed. LIMIT 1 keeps a single row. If there is neither a saved
     * request nor an outlet row, nothing is inserted. [ORG_STRUCTURE_ID] must be a full SQL
     * expression, not a bare value.
     */
    private static final String CREATE_REQUEST_SQL =
        "INSERT INTO tblOutletDeleteRequest_E (" +
            "RequestID, " +
            "CreationDate, " +
            "OrgStructureID, " +
            "OL_id, " +
            "CloseReason, " +
            "CloseReasonComment, " +
            "Latitude, " +
            "Longitude, " +
            "StatusResult, " +
            "SyncStatus, " +
            "Status, " +
            "NeedFirstLevelValidation, " +
            "NeedSecondLevelValidation, " +
            "IncompleteInformation, " +
            "RequestSource, " +
            "DLM, " +
            "Viewed, " +
            "OLTradingName, " +
            "OLDeliveryAddress" +
        ")" +
        "SELECT " +
            "RequestID, " +
            "CreationDate, " +
            "OrgStructureID, " +
            "OL_id, " +
            "CloseReason, " +
            "CloseReasonComment, " +
            "Latitude, " +
            "Longitude, " +
            "StatusResult, " +
            "SyncStatus, " +
            "Status," +
            "NeedFirstLevelValidation, " +
            "NeedSecondLevelValidation, " +
            "IncompleteInformation, " +
            "RequestSource, " +
            "julianday('now', 'localtime'), " +
            "Viewed, " +
            "ifnull(OLTradingName, '')OLTradingName, " +
            "ifnull(OLDeliveryAddress, '')OLDeliveryAddress " +
        "FROM tblOutletDeleteRequest WHERE RequestID='[REQUEST_ID]' " +
        "UNION " +
        "SELECT " +
            "'[REQUEST_ID]', " +
            "julianday('now', 'localtime'), " +
            "[ORG_STRUCTURE_ID], " +
            "[OUTLET_ID], " +
            "0, " +
            "'', " +
            "ifnull(coords.Latitude, 0), " +
            "ifnull(coords.Longitude, 0), " +
            "0, " +
            "1, " +
            "0, " +
            "1, " +
            "0, " +
            "0, " +
            "0, " +
            "julianday('now', 'localtime'), " +
            "0," +
            "outlets.OLTradingName, " +
            "outlets.OLDeliveryAddress " +
        "FROM tblOutlets outlets " +
        "LEFT JOIN tblOutletCoordinates coords ON coords.OL_Id = outlets.Ol_Id " +
        "WHERE outlets.Ol_Id = [OUTLET_ID] " +
        "LIMIT 1";

    /**
     *    Return to the filter for the delete outlet dialog.
     * @param requestId - request ID
     * @param outletId - id of the outlet
     * @param isCreated  - the flag indicating that it is necessary to run either the logic for
     *                        setting default values or get data from the database
     * @param organizationalId - id of SAL
     * @return wrapper with request data
     */
    public static RequestCreationModel getRequest(String requestId, long outletId, boolean isCreated, String organizationalId) {

        String tempTable = "tblOutletDeleteRequest_E";
        // Seeding happens only in edit mode when the edit table has no row for this request.
        // hasData also removes staged rows of other requests.
        if (!isCreated && !hasData(requestId)) {
            if (TextUtils.isEmpty(requestId)) {
                // The reassigned id is used by both seeding statements and by the read below.
                requestId = Commons.makeNewGuidForDB();
            }
            // A given org structure id is quoted and escaped. Otherwise a subquery takes the first
            // mobile module user's structure.
            MainDbProvider.execSQL(CREATE_REQUEST_SQL.replace("[REQUEST_ID]", Utils.fixField(requestId))
                    .replace("[OUTLET_ID]", String.valueOf(outletId))
                    .replace("[ORG_STRUCTURE_ID]", organizationalId != null ? "'" + Utils.fixField(organizationalId) + "'" : "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)"));

            // Copy delivery type links from the saved request, or from the outlet if the request has none
            MainDbProvider.execSQL(("REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E (RequestID, ActivityType, DeliveryType_ID, DLM, Status) " +
                    "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status FROM tblOutletRequestActivityTypeDeliveryTypeLinks " +
                    "WHERE RequestID = '[REQUEST_ID]' [value_from_outlet]")
                    .replace("[value_from_outlet]", ("UNION ALL SELECT '[REQUEST_ID]', ActivityType, DeliveryType_ID, julianday('now', 'localtime'), Status " +
                            "FROM tblOutletActivityTypeDeliveryTypeLinks " +
                            "WHERE OL_id = (SELECT Ol_Id FROM [table_name] WHERE RequestID = '[REQUEST_ID]') " +
                            "AND NOT EXISTS (SELECT 1 FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = '[REQUEST_ID]')")
                            .replace("[table_name]", tempTable))
                    .replace("[REQUEST_ID]", Utils.fixField(requestId)));
        }

        // A created request is read from the saved table, filtered by its id. In edit mode the
        // edit table is expected to hold only the current request, so only the outlet filter
        // applies.
        String sql = GET_SQL.replace("[OUTLET_ID]", String.valueOf(outletId)).
                replace("[table_name]", isCreated ? "tblOutletDeleteRequest" : tempTable).
                replace("[where_clause]", isCreated ? "AND d.RequestID = '" + Utils.fixField(requestId) + "'" : "");

        // RequestsDao maps the single result row into the returned model.
        return RequestsDao.get().getRequestCreationModel(sql);
    }

    /**
     *    Save parameters from the filter for the delete outlet dialog in the database.
     * @param p - wrapper containing the filter dialog parameters
     */
    public static void setRequest(RequestCreationModel p) {
        // The query joins through tblOutletDeleteRequest_E, so the staged row must already exist.
        // It compares with 1 because the SQL yields 0 or 1.
        boolean isNaationalAccount = (MainDbProvider.queryForInt(IS_NATINAL_ACCOUNT, new Object[]{p.mRequestId}) == 1);

        // A negative close reason, such as an unselected spinner, is stored as 0. Coordinates are
        // inserted as Java double text.
        String sql = SET_SQL
            .replace("[CLOSE_REASON]", p.mCloseReason < 0 ? "0" : String.valueOf(p.mCloseReason))
            .replace("[COMMENT]", Utils.fixField(p.mComment))
            .replace("[LATITUDE]", String.valueOf(p.mLatitude))
            .replace("[LONGITUDE]", String.valueOf(p.mLongitude));

        // Binding order follows the ? order: org structure, national account, first-level,
        // second-level, StatusResult, request id. For a national account this gives first-level
        // false, second-level true and StatusResult true. Otherwise it gives first-level true and
        // the rest false.
        MainDbProvider.execSQL(sql, String.valueOf(p.mOrgStructureID), isNaationalAccount, !isNaationalAccount, isNaationalAccount, isNaationalAccount, p.mRequestId);
    }

    /**
     * True while any staged row exists, for any request.
     */
    public static boolean isCurrentDeleteRequest(){
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletDeleteRequest_E");
    }

    /**
     *    Save changes in the database
     */
    public static void saveRequest() {
        // Applies the SAVE_SQL statements in array order.
        MainDbProvider.execBlock(SAVE_SQL);
    }

    /**
     *    Cancel changes in the database
     */
    public static void cancelRequest() {
        // Applies the CANCEL_SQL statements in array order.
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     *    Remove request from database
     * */
    public static void deleteRequest(String requestId) {
        // Each DELETE_SQL statement takes the request id as its only binding.
        for (int i = 0; i < DELETE_SQL.length; i++) {
            MainDbProvider.execSQL(DELETE_SQL[i], requestId);
        }
    }

    /**
     *    Return a list of reasons to delete an outlet
     * @return List of reasons from the database
     */
    public static List<SpinnerItemModel> getClosureReasons() {
        // Each item carries the lookup key and its localized label.
        return SpinnerDao.get().getSpinnerItemModels(GET_CLOSURE_REASON_SQL);
    }

    /**
     * Sets Selected to 1 on tmpResponsesSingleD rows whose items lie in reachable sections. It
     * never resets rows to 0. A document with no sections leaves only the empty head row, so
     * nothing is marked.
     */
    public static void markResponsesForSave(String documentId) {

        String sqlWithWhere = SQL_ACCESSIBLE_SECTION_HEAD;
        // The cursor is closed by try-with-resources even if reading fails. Each row's single
        // column is a ready-made SQL fragment.
        try (Cursor c = MainDbProvider.query(SAL_ACCESSIBLE_SECTION_QUERIES.replace("[documentId]", Utils.fixField(documentId)))) {
            while (c.moveToNext())
                sqlWithWhere += c.getString(0);
        }
        // The head, the fragments and the main part only form valid SQL together, in this order.
        MainDbProvider.execSQL(sqlWithWhere + SQL_ACCESSIBLE_SECTION_MAIN);
    }

    /**
     *  Checks for the presence of current data in the temporary table
     *  
     * @param requestId
     *            - request ID
     * @return true if there is data, false otherwise
     */
    private static boolean hasData(String requestId) {
        // With an empty id nothing is deleted, so a leftover row from another request still counts
        // as data.
        if (!TextUtils.isEmpty(requestId))
            MainDbProvider.execSQL("DELETE FROM tblOutletDeleteRequest_E WHERE RequestID != ?", requestId);
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletDeleteRequest_E");
    }

}
