/*
 * Keeps one outlet-edit request draft in the working tables whose names end in _E, and moves it to
 * and from the saved tables. getRequest prunes the working tables through hasData, seeds a draft
 * from the saved request or from the outlet when none is left, and then reads the draft back.
 * setRequest writes the edited fields into that draft, so it only changes a row that getRequest
 * has already placed there. saveRequest copies the draft and its activity/delivery links into the
 * saved tables and then empties the working ones. cancelRequest only empties them, and
 * deleteRequest removes a saved request by id.
 */
package com.solroren.sw.SWE.requests.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.utils.Commons;

public class DbRequestEditOutlet {
    /**
     * Yields 1 when any classification of the network appears in the comma-separated list stored
     * in preference 583, and 0 otherwise. Spaces are stripped and both sides are wrapped in commas
     * so only whole ids match: the list "4, 7" becomes ",4,7,", which contains ",7," but not
     * ",47,". If the network has no classification rows, sum is null and ifnull turns it into 0.
     */
    private static final String IS_NATINAL_ACCOUNT = "SELECT ifnull((sum(instr(',' || replace((SELECT PrefValue from tblPreferences where pref_id = 583), ' ', '') || ',', ',' || nbac.NetworkAltClassificationId || ',')) > 0), 0) "
                                                   + "\tFROM tblNetworkByAltClassification nbac "
                                                   + "\tWHERE nbac.Network_ID = ? ";

    /**
     * The first branch copies a saved request with this id. The second builds a fresh row from the
     * outlet and its coordinates. The trailing LIMIT 1 closes the whole UNION, so at most one row
     * is inserted. Appartments is split at the first '_' into House and Flat: for "12_5", instr
     * gives 3, removing "_5" leaves House "12", and removing "12_" leaves Flat "5". Without '_',
     * the whole value is House and Flat is empty. Missing KLADR, network and format ids become
     * Integer.MIN_VALUE, and missing coordinates become 0.
     */
    private static final String CREATE_REQUEST_SQL =
            "INSERT INTO tblOutletEditRequest_E (RequestID, CreationDate, OrgStructureID, Cust_Id, OL_id, OL_Code, OLTradingName, OLDeliveryAddress, KLADR_ID, House, HouseLetter, Flat, Block, BlockLetter, Place, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, Network_ID, ExternalFormat_ID, Comment, Latitude, Longitude, SyncStatus, Status, NeedFirstLevelValidation, NeedSecondLevelValidation, IncompleteInformation, RequestSource, "
            + "DLM, Viewed)"
            + "SELECT RequestID, CreationDate, OrgStructureID, Cust_Id, OL_id, OL_Code, OLTradingName, OLDeliveryAddress, KLADR_ID, House, HouseLetter, Flat, Block, BlockLetter, Place, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, Network_ID, ExternalFormat_ID, Comment, Latitude, Longitude, SyncStatus, Status,NeedFirstLevelValidation, NeedSecondLevelValidation, IncompleteInformation, RequestSource, julianday('now', 'localtime'), Viewed FROM tblOutletEditRequest WHERE RequestID='[REQUEST_ID]'"
            + " UNION "
            + "SELECT '[REQUEST_ID]', julianday('now', 'localtime'), [ORG_STRUCTURE_ID], (SELECT Cust_Id FROM tblMobileModuleUser LIMIT 1), outlets.OL_Id, ifnull(outlets.OL_Code, ''),"
            + "ifnull(outlets.OLTradingName, ''), CASE WHEN KLADR_ID ISNULL THEN '' ELSE ifnull(OLDeliveryAddress, '') END, ifnull(outlets.KLADR_ID, -2147483648), "
            + "ifnull((CASE WHEN instr(outlets.Appartments, '_') <> 0 THEN replace(outlets.Appartments, substr(outlets.Appartments, instr(outlets.Appartments, '_')), '') ELSE outlets.Appartments END), '') House, "
            + "outlets.HouseLetter, "
            + "ifnull((CASE WHEN instr(outlets.Appartments, '_') <> 0 THEN replace(outlets.Appartments, substr(outlets.Appartments, 1, instr(outlets.Appartments, '_')), '') ELSE '' END), '') Flat, "
            + "outlets.Block, "
            + "outlets.BlockLetter, "
            + "outlets.Place, "
            + "outlets.OLOpenTime, outlets.OLCloseTime, outlets.OLBreakTimeFrom, outlets.OLBreakTimeTo, ifnull(outlets.Network_Id,-2147483648), ifnull(outlets.ExternalFormat_ID,-2147483648), '', ifnull(coords.Latitude, 0), ifnull(coords.Longitude, 0), 1, 0, 0, 0, 0, 0, julianday('now', 'localtime'), 0 FROM tblOutlets outlets LEFT JOIN tblOutletCoordinates coords ON outlets.OL_Id = coords.OL_Id"
            + " WHERE outlets.OL_Id = [OUTLET_ID] LIMIT 1";

    /**
     * The four time placeholders are spliced in as text by setRequest. Every other value is bound
     * to the ? marks, and the bound arguments must keep this column order.
     */
    private static final String SET_SQL =
            "UPDATE tblOutletEditRequest_E SET OLTradingName = ?, OrgStructureID = ?, OLDeliveryAddress = ?, KLADR_ID = ?, House = ?, HouseLetter = ?, Flat = ?, Block = ?, BlockLetter = ?, Place = ?, OLOpenTime = [OPEN_TIME], OLCloseTime = [CLOSE_TIME], " +
                    "OLBreakTimeFrom = [BREAK_FROM], OLBreakTimeTo = [BREAK_TO], Network_ID = ?, ExternalFormat_ID = ?, Comment = ?, Latitude = ?, Longitude = ?, isNationalAccount = ?, " +
                    "NeedFirstLevelValidation = ?, NeedSecondLevelValidation = ?, StatusResult = ?, DLM = julianday('now', 'localtime') WHERE RequestID = '[REQUEST_ID]'";

    /**
     * Nulls are replaced with empty strings, 0 or Integer.MIN_VALUE, matching the defaults used
     * when a draft is created. getRequest fills [table_name] and [where_clause]. CloseReason is
     * always 0, and SyncStatus comes from the expression built by SyncStatusFlag.qryIsNotSynced.
     */
    private static final String GET_SQL =
            "SELECT RequestID, CreationDate, OrgStructureID,(SELECT Name FROM tblOrganizationalStructure os WHERE os.OrgStructureID LIKE oer.OrgStructureID) mOrgStructureName, Cust_Id, OL_id, OLTradingName, OLDeliveryAddress, " +
                    "KLADR_ID, ifnull(House, '') House, ifnull(HouseLetter, '') HouseLetter, ifnull(Flat, '') Flat, ifnull(Block, '') Block, ifnull(BlockLetter, '') BlockLetter," +
                    "ifnull(Place, '') Place," +
                    "ifnull(OLOpenTime, 0) OLOpenTime, ifnull(OLCloseTime, 0) OLCloseTime, ifnull(OLBreakTimeFrom, 0) OLBreakTimeFrom, ifnull(OLBreakTimeTo, 0) OLBreakTimeTo, ifnull(Network_ID, "
                    + Integer.MIN_VALUE + ")" +
                    "Network_ID, ifnull(ExternalFormat_ID, " + Integer.MIN_VALUE + ")" +
                    "ExternalFormat_ID, Comment, Latitude, Longitude, 0 CloseReason, " + SyncStatusFlag.qryIsNotSynced("SyncStatus") +
                    " SyncStatus, Status FROM [table_name] oer [where_clause] ";

    /**
     * Copy statements run before the deletes that empty the working tables. REPLACE overwrites a
     * saved request with the same key. The copied request and links get SyncStatus 1.
     */
    private static final String[] SAVE_SQL = {
            "REPLACE INTO tblOutletEditRequest(" +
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
                    ") " +
                    "SELECT " +
                    "RequestID, " +
                    "CreationDate," +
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
                    "1, " +
                    "Status, " +
                    "isNationalAccount, " +
                    "NeedFirstLevelValidation, " +
                    "NeedSecondLevelValidation, " +
                    "StatusResult, " +
                    "IncompleteInformation, " +
                    "RequestSource, " +
                    "DLM, " +
                    "Viewed " +
                    "FROM tblOutletEditRequest_E ",

            "REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks " +
                    "(RequestID, ActivityType, DeliveryType_ID, DLM, Status, SyncStatus) " +
                    "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status, 1 " +
                    "FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E",

            "DELETE FROM tblOutletEditRequest_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E "};

    /**
     * Touches only the saved tables, so a draft with the same id in the working tables stays.
     */
    private static final String[] DELETE_SQL = { "DELETE FROM tblOutletEditRequest WHERE RequestId='[REQUEST_ID]' ",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestId='[REQUEST_ID]' "
    };

    /**
     * Empties both working tables and leaves the saved tables as they were.
     */
    private static final String[] CANCEL_SQL = {
            "DELETE FROM tblOutletEditRequest_E",
            "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E"};

    /**
     * Returns the request as a model. In read-only mode it reads the saved table by id and never
     * writes. Otherwise it makes sure a draft exists and returns whatever the working table holds.
     */
    public static RequestCreationModel getRequest(String id, long olId, boolean readOnly, String orgStructID) {
        // A caller's value is escaped as a SQL literal. Without one, the org structure of the
        // first module user is taken inside the INSERT.
        orgStructID = orgStructID!=null ? DatabaseUtils.sqlEscapeString(orgStructID) : "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)";
        String tableName = "tblOutletEditRequest_E";
        // A draft is created only when the working table has no row left after hasData prunes it.
        // With an empty id, any draft already there is reused.
        if (!readOnly && !hasData(id)) {
            if (TextUtils.isEmpty(id)) {
                id = Commons.makeNewGuidForDB();
            }

            // String.replace swaps every occurrence, so the id lands in both UNION branches.
            MainDbProvider.execSQL((CREATE_REQUEST_SQL.replace("'[REQUEST_ID]'", DatabaseUtils.sqlEscapeString(id))).replace("[OUTLET_ID]", String.valueOf(olId)).replace("[ORG_STRUCTURE_ID]", orgStructID));


            final String OUTLET_ACTIVITY_DELIVERY_LINKS_SQL =
                    "REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E " +
                            "(RequestID, ActivityType, DeliveryType_ID, DLM, Status) " +
                            "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status " +
                            "FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = '[REQUEST_ID]' [value_from_outlet]";
            // Falls back to the outlet's own links, but only when the saved request has no links.
            // The NOT EXISTS guard keeps the two sets from being merged.
            final String VALUE_FROM_OUTLET_FOR_ACTIVITY_DELIVERY_LINKS_SQL =
                    "UNION ALL " +
                            "SELECT '[REQUEST_ID]', ActivityType, DeliveryType_ID, julianday('now', 'localtime'), Status FROM tblOutletActivityTypeDeliveryTypeLinks " +
                            "WHERE OL_id = (SELECT Ol_Id FROM [table_name] WHERE RequestID = '[REQUEST_ID]') " +
                            "AND NOT EXISTS (SELECT 1 FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = '[REQUEST_ID]')";
            // The outlet id is looked up in the working table just filled at the step above, so
            // this statement must run after the request row is inserted.
            final String activityDeliveryLinksFromOutletSql =
                    OUTLET_ACTIVITY_DELIVERY_LINKS_SQL.replace("[value_from_outlet]", VALUE_FROM_OUTLET_FOR_ACTIVITY_DELIVERY_LINKS_SQL.replace("[table_name]", tableName));
            MainDbProvider.execSQL(
                    activityDeliveryLinksFromOutletSql.replace("'[REQUEST_ID]'", DatabaseUtils.sqlEscapeString(id)));
        }

        // The draft query has no WHERE clause and relies on the working table holding a single
        // request.
        String getRequestSql = GET_SQL.replace("[table_name]", readOnly ? "tblOutletEditRequest" : tableName).replace("[where_clause]", readOnly ? "WHERE RequestID = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)) : "");
        return RequestsDao.get().getRequestCreationModel(getRequestSql);
    }

    public static void setRequest(RequestCreationModel model) {
        // The network id is bound to IS_NATINAL_ACCOUNT, so a sentinel network id matches no
        // classification row and counts as not national.
        boolean isNationalAccount = MainDbProvider.queryForInt(IS_NATINAL_ACCOUNT, Integer.valueOf(model.mNetworkId)) == 1;

        final String KLADRID = String.valueOf(model.mKladrId);
        final String NETWORKID = String.valueOf(model.mNetworkId);
        // Only the format sentinel is stored as null. KLADR and network ids are written as text
        // even when they hold Integer.MIN_VALUE.
        final String EXTERNALFORMATID = (model.mExternalFormatId == Integer.MIN_VALUE) ? null : String.valueOf(model.mExternalFormatId);

        // national accounts go straight to second-level validation
        final Integer STATUS_RESULT = isNationalAccount ? Integer.valueOf(1) : null;

        // Times are numbers and go in through String.valueOf. The request id is escaped before it
        // replaces the quoted placeholder.
        String OUTLET_EDIT_SQL = (SET_SQL.replace("'[REQUEST_ID]'", DatabaseUtils.sqlEscapeString(model.mRequestId))).replace("[OPEN_TIME]",
                String.valueOf(model.mOpenTime));
        OUTLET_EDIT_SQL = OUTLET_EDIT_SQL.replace("[CLOSE_TIME]", String.valueOf(model.mCloseTime));
        OUTLET_EDIT_SQL = OUTLET_EDIT_SQL.replace("[BREAK_FROM]", String.valueOf(model.mBreakFrom));
        OUTLET_EDIT_SQL = OUTLET_EDIT_SQL.replace("[BREAK_TO]", String.valueOf(model.mBreakTo));

        // The 19 arguments follow the ? order in SET_SQL. NeedFirstLevelValidation is always 0,
        // and StatusResult is 1 for national accounts or null otherwise.
        MainDbProvider.execSQL(OUTLET_EDIT_SQL,
                 model.mOlName, model.mOrgStructureID,
                model.mOlAddress, KLADRID, model.mHouse, model.mHouseLetter, model.mFlat, model.mBlock,
                model.mBlockLetter, model.mPlace, NETWORKID, EXTERNALFORMATID, model.mComment,
                String.valueOf(model.mLatitude), String.valueOf(model.mLongitude), isNationalAccount, 0, isNationalAccount ? 1 : 0, STATUS_RESULT);
    }

    /**
     * Runs the copy statements first and the deletes last. Reversing them would leave nothing to
     * copy.
     */
    public static void saveRequest() {
        MainDbProvider.execBlock(SAVE_SQL);
    }

    /**
     * Discards the draft without touching the saved request.
     */
    public static void cancelRequest() {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Each statement gets the escaped id and runs on its own.
     */
    public static void deleteRequest(String id) {
        for (int counter = 0; counter < DELETE_SQL.length; counter++) {
            MainDbProvider.execSQL((DELETE_SQL[counter].replace("'[REQUEST_ID]'", DatabaseUtils.sqlEscapeString(id))));
        }
    }

    /**
     * For a non-empty id, first drops working rows that belong to other requests, so only this
     * request's draft can remain. For an empty id nothing is pruned.
     */
    private static boolean hasData(String id) {
        if (!TextUtils.isEmpty(id)) {
            MainDbProvider.execSQL(("DELETE FROM tblOutletEditRequest_E WHERE RequestID != '[REQUEST_ID]'").replace("'[REQUEST_ID]'", DatabaseUtils.sqlEscapeString(id)));
            MainDbProvider.execSQL(("DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E WHERE RequestID != '[REQUEST_ID]'").replace("'[REQUEST_ID]'", DatabaseUtils.sqlEscapeString(id)));
        }
        // True if any row is left in the working request table. Link rows are not checked.
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletEditRequest_E");
    }
}
