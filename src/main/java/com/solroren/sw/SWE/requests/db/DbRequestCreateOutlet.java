/*
 * Keeps one outlet-creation request in two places: a pending copy in the tables ending in _E,
 * where it is edited, and the main tables, where saved requests stay. getRequest fills the pending
 * tables from a stored request, or from a default row for a new one, and then reads the request
 * back through GET_SQL. setRequest writes the model's fields into the pending row, and saveRequest
 * copies the pending rows into the main tables and empties the pending ones. cancelRequest only
 * empties the pending tables, while deleteRequest removes a request from the main tables. So a
 * request should be prepared by getRequest before setRequest, and saveRequest or cancelRequest
 * then closes the edit.
 */
package com.solroren.sw.SWE.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.utils.Commons;

public class DbRequestCreateOutlet {
    /**
     * SQL statement for getting my OrgStructureID.
     */
    public static final String GET_MY_ORG_STRUCTURE_ID = "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)";

    /**
     * SQL statement for copying a stored request into the pending table, or creating an empty one.
     */
    private static final String CREATE_REQUEST_SQL = "INSERT INTO tblOutletCreateRequest_E " +
            "(" +
            "RequestID, " +
            "CreationDate, " +
            "OrgStructureID, " +
            "Cust_Id, " +
            "OL_id, " +
            "OL_Code, " +
            "OLTradingName, " +
            "OLDeliveryAddress, " +
            "KLADR_ID, " +
            "House, " +
            "HouseLetter, " +
            "Flat, " +
            "Block, " +
            "BlockLetter, " +
            "Place, " +
            "OLOpenTime, " +
            "OLCloseTime, " +
            "OLBreakTimeFrom, " +
            "OLBreakTimeTo, " +
            "Network_ID, " +
            "ExternalFormat_ID, " +
            "Comment, " +
            "Latitude, " +
            "Longitude, " +
            "SyncStatus, " +
            "Status, " +
            "NeedFirstLevelValidation, " +
            "NeedSecondLevelValidation, " +
            "IncompleteInformation, " +
            "RequestSource, " +
            "DLM, " +
            "Viewed" +
            ")" +
            "SELECT " +
            "RequestID, " +
            "CreationDate, " +
            "OrgStructureID, " +
            "Cust_Id, " +
            "OL_id, " +
            "OL_Code, " +
            "OLTradingName, " +
            "OLDeliveryAddress, " +
            "KLADR_ID, " +
            "House, " +
            "HouseLetter, " +
            "Flat, " +
            "Block, " +
            "BlockLetter, " +
            "Place, " +
            "OLOpenTime, " +
            "OLCloseTime, " +
            "OLBreakTimeFrom, " +
            "OLBreakTimeTo, " +
            "Network_ID, " +
            "ExternalFormat_ID, " +
            "Comment, " +
            "Latitude, " +
            "Longitude, " +
            "SyncStatus, " +
            "Status," +
            "NeedFirstLevelValidation, " +
            "NeedSecondLevelValidation, " +
            "IncompleteInformation, " +
            "RequestSource, " +
            "julianday('now', 'localtime'), " +
            "Viewed " +
            "FROM tblOutletCreateRequest " +
            "WHERE RequestID='[REQUEST_ID]' " +
            "UNION " +
            "SELECT " +
            "'[REQUEST_ID]', " +
            "julianday('now', 'localtime'), " +
            "[ORG_STRUCTURE_ID], " +
            "(SELECT Cust_Id FROM tblMobileModuleUser LIMIT 1), " +
            "NULL, " +
            "'', " +
            "'', " +
            "'', " +
            "-2147483648, " +
            "'', " +
            "'', " +
            "'', " +
            "'', " +
            "'', " +
            "'', " +
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "-2147483648, " +
            "-2147483648, " +
            "'', " +
            "0, " +
            "0, " +
            "1, " + // SyncStatus
            "0, " + // Status
            "0, " +
            "0, " +
            "0, " +
            "0, " +
            "julianday('now', 'localtime'), " +
            "0 " +
            "LIMIT 1";
    /**
     * SQL statement for setting new request prerequisite state.
     */
    private static final String SET_SQL =
            "UPDATE tblOutletCreateRequest_E SET " +
                    "OLTradingName = ?, " +
                    "OrgStructureID = ?, " +
                    "OLDeliveryAddress = ?, " +
                    "KLADR_ID = ?, " +
                    "House = ?, " +
                    "HouseLetter = ?, " +
                    "Flat = ?, " +
                    "Block = ?, " +
                    "BlockLetter = ?, " +
                    "Place = ?, " +
                    "OLOpenTime = [OL_OPEN_TIME], " +
                    "OLCloseTime = [OL_CLOSE_TIME], " +
                    "OLBreakTimeFrom = [OL_BREAK_TIME_FROM], " +
                    "OLBreakTimeTo = [OL_BREAK_TIME_TO], " +
                    "Network_ID = ?, " +
                    "ExternalFormat_ID = ?, " +
                    "Comment = ?, " +
                    "Latitude = ?, " +
                    "Longitude = ?, " +
                    "isNationalAccount = ?, " +
                    "NeedFirstLevelValidation = ?, " +
                    "NeedSecondLevelValidation = ?, " +
                    "StatusResult = ?, " +
                    "DLM = julianday('now', 'localtime') " +
                    "WHERE RequestID = ?";

    /**
     * SQL statement for getting new request prerequisite state.
     */
    private static final String GET_SQL =
            "SELECT " +
                    "RequestID, " +
                    "CreationDate, " +
                    "OrgStructureID," +
                    "(SELECT Name FROM tblOrganizationalStructure os WHERE os.OrgStructureID LIKE oer.OrgStructureID) mOrgStructureName," +
                    "Cust_Id, " +
                    "OL_id, " +
                    "OLTradingName, " +
                    "OLDeliveryAddress, " +
                    "KLADR_ID, " +
                    "House, " +
                    "HouseLetter, " +
                    "Flat, " +
                    "Block, " +
                    "BlockLetter, " +
                    "Place, " +
                    "ifnull(OLOpenTime, 0) OLOpenTime, " +
                    "ifnull(OLCloseTime, 0) OLCloseTime, " +
                    "ifnull(OLBreakTimeFrom, 0) OLBreakTimeFrom, " +
                    "ifnull(OLBreakTimeTo, 0) OLBreakTimeTo, " +
                    "Network_ID, " +
                    "ifnull(ExternalFormat_ID, -2147483648)ExternalFormat_ID, " +
                    "Comment, " +
                    "Latitude, " +
                    "Longitude, " +
                    "0 CloseReason, " +
                    SyncStatusFlag.qryIsNotSynced("SyncStatus") + " SyncStatus, " +
                    "Status " +
                    "FROM [table_name] oer " +
                    "[where_clause] ";

    /**
     * Returns 1 when any alternative classification of the network appears in the comma-separated
     * list held in preference 583, else 0. Spaces are stripped and both sides are wrapped in
     * commas, so whole ids are matched. For example, list "3, 7" becomes ",3,7," and
     * classification 7 becomes ",7,", found at position 3, so the sum is above 0 and gives 1. A
     * network with no classification rows sums to NULL, which ifnull turns into 0.
     */
    private static final String IS_NATINAL_ACCOUNT =
            "SELECT ifnull((sum(instr(',' || replace((SELECT PrefValue from tblPreferences where pref_id = " +
                    "583), ' ', '') || ',', ',' || nbac.NetworkAltClassificationId || ',')) > 0), 0) " +
                    "\tFROM tblNetworkByAltClassification nbac \t" +
                    "WHERE nbac.Network_ID = ? ";


    /**
     * An array of statements for saving a request from pending table to main one.
     */
    private static final String[] SAVE_SQL = {
            "REPLACE INTO tblOutletCreateRequest(" +
                    "RequestID, " +
                    "CreationDate, " +
                    "OrgStructureID, " +
                    "Cust_Id, " +
                    "OL_id, " +
                    "OL_Code, " +
                    "OLTradingName, " +
                    "OLDeliveryAddress, " +
                    "KLADR_ID, " +
                    "House, " +
                    "HouseLetter, " +
                    "Flat, " +
                    "Block, " +
                    "BlockLetter, " +
                    "Place, " +
                    "OLOpenTime, " +
                    "OLCloseTime, " +
                    "OLBreakTimeFrom, " +
                    "OLBreakTimeTo, " +
                    "Network_ID, " +
                    "ExternalFormat_ID, " +
                    "Comment, " +
                    "Latitude, " +
                    "Longitude, " +
                    "SyncStatus, " +
                    "Status, " +
                    "isNationalAccount, " +
                    "NeedFirstLevelValidation, " +
                    "NeedSecondLevelValidation, " +
                    "StatusResult, " +
                    "IncompleteInformation, " +
                    "RequestSource, " +
                    "DLM, " +
                    "Viewed" +
                    ") " +
                    "SELECT " +
                    "RequestID, " +
                    "CreationDate, " +
                    "OrgStructureID, " +
                    "Cust_Id, " +
                    "OL_id, " +
                    "OL_Code, " +
                    "OLTradingName, " +
                    "OLDeliveryAddress, " +
                    "KLADR_ID, " +
                    "House, " +
                    "HouseLetter, " +
                    "Flat, " +
                    "Block, " +
                    "BlockLetter, " +
                    "Place, " +
                    "OLOpenTime, " +
                    "OLCloseTime, " +
                    "OLBreakTimeFrom, " +
                    "OLBreakTimeTo, " +
                    "Network_ID, " +
                    "ExternalFormat_ID, " +
                    "Comment, " +
                    "Latitude, " +
                    "Longitude, " +
                    "SyncStatus, " +
                    "Status, " +
                    "isNationalAccount, " +
                    "NeedFirstLevelValidation, " +
                    "NeedSecondLevelValidation, " +
                    "StatusResult, " +
                    "IncompleteInformation, " +
                    "RequestSource, " +
                    "DLM, " +
                    "Viewed " +
                    "FROM tblOutletCreateRequest_E ",

            "REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks " +
                    "(RequestID, ActivityType, DeliveryType_ID, DLM, Status, SyncStatus) " +
                    "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status, SyncStatus FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E",

            "DELETE FROM tblOutletCreateRequest_E ",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E "
    };

    /**
     * An array of statements for removing of the request.
     */
    private static final String[] DELETE_SQL = {
            "DELETE FROM tblOutletCreateRequest " +
                    "WHERE RequestId='[REQUEST_ID]' ",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks " +
                    "WHERE RequestId='[REQUEST_ID]' ",
    };

    /**
     * An array of statements for cancellation of the request.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM tblOutletCreateRequest_E ",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E"
    };

    /**
     * Gets a request, preparing it in the pending table when it is not pre-saved.
     */
    public static RequestCreationModel getRequest(String requestId, boolean preSaved, String orgStructureId) {
        // Stays empty for the pending table, so GET_SQL then reads every row of
        // tblOutletCreateRequest_E with no filter.
        String where_clause = "";
        // hasData runs only when preSaved is false, because of short-circuit evaluation, and it
        // can delete pending rows of other requests as it runs. When the pending table already
        // holds rows, preparation is skipped, so edits already made to this request are kept.
        if (!preSaved && !hasData(requestId)) {
            // A null or empty id gets a fresh GUID. No stored request can match it, so only the
            // default row of CREATE_REQUEST_SQL can be inserted.
            if (TextUtils.isEmpty(requestId))
                requestId = Commons.makeNewGuidForDB();

            // copy the stored request or create an empty one
            String query = CREATE_REQUEST_SQL.replace("[REQUEST_ID]", requestId)
                    .replace("[ORG_STRUCTURE_ID]", orgStructureId != null ?
                            "'" + orgStructureId + "'" : GET_MY_ORG_STRUCTURE_ID);
            // CREATE_REQUEST_SQL joins the stored request's row, if there is one, to a default row
            // by UNION and keeps one of them with LIMIT 1. In the default row, Cust_Id comes from
            // the first user row, and OrgStructureID is the quoted argument or the same user's
            // OrgStructureID when the argument is null. KLADR_ID, Network_ID and ExternalFormat_ID
            // default to -2147483648, which is Integer.MIN_VALUE, the value setRequest and GET_SQL
            // also use for an unset external format.
            MainDbProvider.execSQL(query);

            // Copies the stored request's activity-type and delivery-type links into the pending
            // links table. [value_from_outlet] is replaced by an empty string, so only the
            // RequestID filter applies. SyncStatus is not copied here, so those pending rows get
            // the table's default for that column.
            query = ("REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E " +
                    "(RequestID, ActivityType, DeliveryType_ID, DLM, Status) " +
                    "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status " +
                    "FROM tblOutletRequestActivityTypeDeliveryTypeLinks " +
                    "WHERE RequestID = '[REQUEST_ID]' [value_from_outlet]")
                    .replace("[REQUEST_ID]", requestId)
                    .replace("[value_from_outlet]", "");
            MainDbProvider.execSQL(query);
        }
        // A pre-saved request is read from the main table by its id; otherwise the pending table
        // is read whole. GET_SQL looks up the org structure name by a subquery, turns NULL times
        // into 0 and a NULL external format into Integer.MIN_VALUE, and always returns 0 for
        // CloseReason.
        String sql = GET_SQL
                .replace("[table_name]", preSaved ? "tblOutletCreateRequest" : "tblOutletCreateRequest_E")
                .replace("[where_clause]", preSaved ? "WHERE RequestID = '" + requestId + "'" : where_clause);

        // RequestsDao builds the model from the rows of this query.
        return RequestsDao.get().getRequestCreationModel(sql);
    }


    /**
     * Sets new request prerequisite state.
     *
     * @param model a new request prerequisite state
     */
    public static void setRequest(RequestCreationModel model) {
        // Only an exact result of 1 from IS_NATINAL_ACCOUNT marks the network as a national
        // account. This flag then sets the validation and status columns below.
        boolean isNa = MainDbProvider.queryForInt(IS_NATINAL_ACCOUNT, model.mNetworkId) == 1;

        // The four time placeholders are put into the SQL text, not bound as parameters. A value
        // of 0 means unset and becomes the start of the current local day as a Julian day number;
        // any other value is written as its decimal form. For example, mOpenTime 0 stores today's
        // midnight, while 2460000.5 is stored as it is.
        String sql = SET_SQL
                .replace("[OL_OPEN_TIME]", model.mOpenTime == 0 ?
                        "julianday('now', 'localtime', 'start of day')" :
                        String.valueOf(model.mOpenTime))
                .replace("[OL_CLOSE_TIME]", model.mCloseTime == 0 ?
                        "julianday('now', 'localtime', 'start of day')" :
                        String.valueOf(model.mCloseTime))
                .replace("[OL_BREAK_TIME_FROM]", model.mBreakFrom == 0 ?
                        "julianday('now', 'localtime', 'start of day')" :
                        String.valueOf(model.mBreakFrom))
                .replace("[OL_BREAK_TIME_TO]", model.mBreakTo == 0 ?
                        "julianday('now', 'localtime', 'start of day')" :
                        String.valueOf(model.mBreakTo));

        // The order must match the 20 question marks of SET_SQL: ten address and name fields, then
        // network, external format, comment, coordinates, the four flags and finally the RequestID
        // for the WHERE clause. An external format of Integer.MIN_VALUE is stored as NULL, which
        // GET_SQL turns back into Integer.MIN_VALUE. NeedFirstLevelValidation is always 0, while
        // national accounts get second-level validation 1 and StatusResult 1, and others get 0 and
        // NULL.
        final Object[] values = new Object[]{
                model.mOlName,
                model.mOrgStructureID,
                model.mOlAddress,
                String.valueOf(model.mKladrId),
                model.mHouse,
                model.mHouseLetter,
                model.mFlat,
                model.mBlock,
                model.mBlockLetter,
                model.mPlace,
                String.valueOf(model.mNetworkId),
                model.mExternalFormatId == Integer.MIN_VALUE ? null : String.valueOf(model.mExternalFormatId),
                model.mComment,
                String.valueOf(model.mLatitude),
                String.valueOf(model.mLongitude),
                isNa,
                0,
                isNa ? 1 : 0,
                isNa ? 1 : null,
                model.mRequestId
        };
        // Only the pending row with the model's RequestID changes; if getRequest did not prepare
        // that row, no row is updated.
        MainDbProvider.execSQL(sql, values);
    }

    /**
     * Saves a record from pending table to main one.
     */
    public static void saveRequest() {
        // SAVE_SQL runs in array order: the pending request and its links are copied with REPLACE,
        // which overwrites main-table rows that clash on a unique key, and only then are both
        // pending tables emptied. If the deletes came first, nothing would be copied.
        MainDbProvider.execBlock(SAVE_SQL);
    }

    /**
     * Cancels a record from pending table.
     */
    public static void cancelRequest() {
        // Only the pending tables are emptied, so a request already in the main tables keeps its
        // stored values.
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Removes a request.
     *
     * @param requestId a unique guid of the request
     */
    public static void deleteRequest(final String requestId) {
        // Removes the request and its links from the main tables only. Pending rows for the same
        // id stay until cancelRequest, saveRequest or the next hasData purge clears them.
        for (int i = 0; i < DELETE_SQL.length; i++) {
            final String sql = DELETE_SQL[i].replace("[REQUEST_ID]", requestId);
            MainDbProvider.execSQL(sql);
        }
    }

    /**
     * When the id is not empty, pending rows of every other request are deleted first, so an old
     * unfinished edit cannot block a new one. For example, if pending holds request A, a call for
     * B deletes A and returns false, so B is prepared, while a call for A keeps A and returns
     * true, so its edits are reused. An empty id skips the purge, so any leftover row makes the
     * result true.
     */
    private static boolean hasData(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            MainDbProvider.execSQL("DELETE FROM tblOutletCreateRequest_E WHERE RequestID != '[REQUEST_ID]'"
                    .replace("[REQUEST_ID]", requestId));
            MainDbProvider.execSQL("DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E WHERE RequestID != '[REQUEST_ID]'"
                    .replace("[REQUEST_ID]", requestId));
        }
        // The query has no RequestID filter, so any row left in the pending request table counts.
        // The pending links table is not checked.
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletCreateRequest_E");
    }
}
