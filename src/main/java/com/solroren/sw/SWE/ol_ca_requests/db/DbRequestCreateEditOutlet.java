/*
 * Manages the local database side of an outlet create-or-edit request and its license rows. Data
 * is copied into working tables suffixed _E, edited there, and then committed or discarded.
 * getRequest first makes sure a working copy exists, seeded from a saved request, from an existing
 * outlet or from defaults, and returns the header plus a fixed number of license slots. setRequest
 * writes the edited values back into the working rows. saveRequest moves those rows into
 * tblOutletCreateEditRequest and tblOutletCreateEditRequestLicenses and empties the working
 * tables, while cancelRequest only empties them; the remaining methods feed choice lists.
 */
package com.solroren.sw.SWE.ol_ca_requests.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.OutletRequestLicenseModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.OutletRequestModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.utils.Commons;

import java.util.List;

/**
 * Every member is static and the class keeps no state of its own. The shared state is the working
 * tables, which hasData prunes down to one RequestID, so getRequest must run before setRequest,
 * and saveRequest or cancelRequest ends the session.
 */
public class DbRequestCreateEditOutlet {

    /**
     * [table_name] selects the saved or working table, and [where_clause] is empty for the working
     * table, which relies on that table holding one request. Nullable text columns come back as ''
     * and SalesChannel_ID as Integer.MIN_VALUE (-2147483648), so the model never sees NULL there;
     * SET_REQUEST_SQL reverses both with nullif. Status is reported as 3 whenever SyncStatus is 0,
     * and the stored Status is returned otherwise.
     */
    private static final String GET_REQUEST_SQL =
            "SELECT RequestID," +
                    "IsCreateRequest," +
                    "PComp_ZKPO," +
                    "OLTradingName," +
                    "NeedSecondLevelValidation," +
                    "ifnull(OLD_CODE,'') OLD_CODE," +
                    "OLDeliveryAddress," +
                    "SalesType," +
                    "DeliveryType," +
                    "ifnull(SalesChannel_ID,-2147483648) SalesChannel_ID," +
                    "OLSubType_id," +
                    "SeasonProjectCode," +
                    "ifnull(PurchaseVolume,'') PurchaseVolume," +
                    "ifnull(Dimension,'') Dimension," +
                    "KLADR_ID," +
                    "ifnull(House,'') House," +
                    "ifnull(Place,'') Place," +
                    "ifnull(Block,'') Block," +
                    "OLAddress," +
                    "GeographyID," +
                    "ifnull(NewGeographyID,'') NewGeographyID," +
                    "Latitude," +
                    "Longitude," +
                    "LPRSurname," +
                    "LPRName," +
                    "LPRPatronymic," +
                    "LPRPhone," +
                    "CASE WHEN SyncStatus=0 THEN 3 ELSE Status END Status," +
                    "CaRequestId " +
                    "FROM [table_name] [where_clause]";

    /**
     * Returns one row per license slot rather than one per stored license. The numbers CTE counts
     * RecNo from 1 up to the integer PrefValue of preference 612, and it yields no rows unless
     * that preference exists with a value above 0, so the list can be empty. Stored licenses are
     * ranked with LicenseType_ID<=0 after real types and matched to slots by rank; unmatched slots
     * get 0 or ''. Example: PrefValue 3 with stored types 0 and 5 gives slot 1 type 5, slot 2 type
     * 0, and slot 3 all defaults.
     */
    private static final String GET_REQUEST_LICENSES_SQL =
            "WITH numbers AS (" +
                    "SELECT 1 RecNo " +
                    "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=612 AND PrefValue>0) UNION ALL " +
                    "SELECT n.RecNo+1 " +
                    "FROM numbers n " +
                    "LEFT JOIN tblPreferences p ON p.Pref_id=612 " +
                    "WHERE n.RecNo<ifnull(cast(PrefValue AS int),2)" +
                    ")" +
                    "SELECT '[requestId]' RequestID, " +
                    "n.RecNo RecNo, " +
                    "ifnull(l.LicenseType_ID,0) LicenseType_ID, " +
                    "ifnull(l.LicenseKind_ID,0) LicenseKind_ID," +
                    "ifnull(l.LicenseNumber,'') LicenseNumber, " +
                    "ifnull(l.LicenseDateFrom,0) LicenseDateFrom, " +
                    "ifnull(l.LicenseDateTo,0) LicenseDateTo " +
                    "FROM numbers n " +
                    "LEFT JOIN (" +
                    "SELECT LicenseType_ID, LicenseKind_ID, LicenseNumber, LicenseDateFrom, LicenseDateTo, " +
                    "row_number() OVER (ORDER BY LicenseType_ID<=0, LicenseType_ID) RecNo " +
                    "FROM [table_name] " +
                    "WHERE RequestID='[requestId]') l on l.RecNo=n.RecNo " +
                    "ORDER BY n.RecNo";

    /**
     * The ? order must match the argument order in setRequest, including Longitude before
     * Latitude. nullif turns '' and -2147483648 back into NULL, so a field cleared in the form is
     * stored as NULL. CreationDate is reset to the local current time on every update.
     */
    private static final String SET_REQUEST_SQL =
            "UPDATE tblOutletCreateEditRequest_E SET " +
                    "PComp_ZKPO = ?," +
                    "OLTradingName = ?," +
                    "NeedSecondLevelValidation = ?," +
                    "OLD_CODE = nullif(?,'')," +
                    "OLDeliveryAddress = ?," +
                    "SalesType = ?," +
                    "DeliveryType = ?," +
                    "SalesChannel_ID = nullif(?,-2147483648)," +
                    "OLSubType_id = ?," +
                    "SeasonProjectCode = ?," +
                    "PurchaseVolume = nullif(?,'')," +
                    "Dimension = nullif(?,'')," +
                    "KLADR_ID = ?," +
                    "House = nullif(?,'')," +
                    "Place = nullif(?,'')," +
                    "Block = nullif(?,'')," +
                    "OLAddress = ?," +
                    "GeographyID = ?," +
                    "NewGeographyID = nullif(?,'')," +
                    "Longitude = ?," +
                    "Latitude = ?," +
                    "LPRSurname = ?," +
                    "LPRName = ?," +
                    "LPRPatronymic = ?," +
                    "LPRPhone = ?," +
                    "CreationDate = julianday('now','localtime')," +
                    "Status = ? " +
                    "WHERE RequestID = ?";

    /**
     * Only updates an existing slot found by RequestID and RecNo and never inserts one, so the
     * slots must already exist from CREATE_REQUEST_LICENSES_SQL; a license whose slot row is
     * absent changes nothing.
     */
    private static final String SET_LICENSE_SQL =
            "UPDATE tblOutletCreateEditRequestLicenses_E SET " +
                    "LicenseType_ID = ?," +
                    "LicenseKind_ID = ?," +
                    "LicenseNumber = ?," +
                    "LicenseDateFrom = ?," +
                    "LicenseDateTo = ? " +
                    "WHERE RequestID = ? " +
                    "AND RecNo = ?";

    /**
     * Seeds the working header row through three UNION ALL branches whose conditions exclude each
     * other, so at most one supplies rows. The first copies the saved request with the same
     * RequestID. The second writes defaults when neither that saved request nor an outlet with
     * [outletId] exists, taking PComp_ZKPO from the working parent company request [caRequestId],
     * or '' when none matches. The third reads the outlet when [isCreateRequest] is 0 and the
     * outlet exists. With [isCreateRequest] 1 and an existing outlet, no branch matches and
     * nothing is inserted. SyncStatus is written as 1 in each branch.
     */
    private static final String CREATE_REQUEST_SQL =
                    "INSERT INTO tblOutletCreateEditRequest_E (" +
                    "RequestID, " +
                    "IsCreateRequest, " +
                    "PComp_ZKPO, " +
                    "OLTradingName, " +
                    "NeedSecondLevelValidation, " +
                    "OLD_CODE, " +
                    "OLDeliveryAddress, " +
                    "SalesType, " +
                    "DeliveryType," +
                    "SalesChannel_ID, " +
                    "OLSubType_id, " +
                    "SeasonProjectCode, " +
                    "PurchaseVolume, " +
                    "Dimension, " +
                    "KLADR_ID, " +
                    "House, " +
                    "Place, " +
                    "Block, " +
                    "OLAddress, " +
                    "GeographyID, " +
                    "NewGeographyID," +
                    "Longitude, " +
                    "Latitude, " +
                    "LPRSurname, " +
                    "LPRName, " +
                    "LPRPatronymic, " +
                    "LPRPhone, " +
                    "OrgStructureID, " +
                    "CreationDate, " +
                    "CARequestID, " +
                    "Ol_id, " +
                    "Status, " +
                    "SyncStatus)" +
                    "SELECT RequestID, " +
                    "IsCreateRequest, " +
                    "PComp_ZKPO, " +
                    "OLTradingName, " +
                    "NeedSecondLevelValidation, " +
                    "OLD_CODE, " +
                    "OLDeliveryAddress, " +
                    "SalesType, " +
                    "DeliveryType," +
                    "SalesChannel_ID, " +
                    "OLSubType_id, " +
                    "SeasonProjectCode, " +
                    "PurchaseVolume, " +
                    "Dimension, " +
                    "KLADR_ID, " +
                    "House, " +
                    "Place, " +
                    "Block, " +
                    "OLAddress, " +
                    "GeographyID, " +
                    "NewGeographyID," +
                    "Longitude, " +
                    "Latitude, " +
                    "LPRSurname, " +
                    "LPRName, " +
                    "LPRPatronymic, " +
                    "LPRPhone, " +
                    "(SELECT OrgStructureID FROM tblMobileModuleUser), " +
                    "julianday('now','localtime'), " +
                    "CARequestID, " +
                    "Ol_id, " +
                    "Status, " +
                    "1 " +
                    "FROM tblOutletCreateEditRequest WHERE RequestID='[requestId]' " +
                    "UNION ALL " +
                    "SELECT '[requestId]', " +
                    "[isCreateRequest], " +
                    "ifnull((SELECT ZKPO FROM tblParentCompanyCreateEditRequest_E WHERE RequestId='[caRequestId]'),''), " +
                    "'', " +
                    "0, " +
                    "null, " +
                    "'', " +
                    "16, " +
                    "1," +
                    "null, " +
                    "-2147483648, " +
                    "1, " +
                    "null, " +
                    "null, " +
                    "-2147483648, " +
                    "null, " +
                    "null, " +
                    "null, " +
                    "'', " +
                    "'', " +
                    "null," +
                    "null, " +
                    "null, " +
                    "'', " +
                    "'', " +
                    "'', " +
                    "'', " +
                    "(SELECT OrgStructureID FROM tblMobileModuleUser), " +
                    "julianday('now','localtime'), " +
                    "nullif('[caRequestId]',''), " +
                    "null, " +
                    "2, " +
                    "1 " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblOutletCreateEditRequest WHERE RequestID='[requestId]') " +
                    "AND NOT EXISTS(SELECT 1 FROM tblOutlets WHERE Ol_id=[outletId])" +
                    "UNION ALL " +
                    "SELECT '[requestId]'," +
                    "0 IsCreateRequest," +
                    "o.ZKPO," +
                    "substr(o.OLTradingName,1,35)," +
                    "0 NeedSecondLevelValidation," +
                    "null OLD_CODE," +
                    "substr(o.OLDeliveryAddress,1,70)," +
                    "ifnull((SELECT cast(FValue as int) FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FI1'),16) SalesType," +
                    "ifnull((SELECT cast(FValue as int) FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FI3'),1) DeliveryType," +
                    "(SELECT cast(FValue as int) FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FI4') SalesChannel_ID," +
                    "o.OLSubType_id," +
                    "ifnull((SELECT cast(FValue as int) FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FI5'),1) SeasonProjectCode," +
                    "(SELECT FValue FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FS3') PurchaseVolume," +
                    "(SELECT FValue FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FS4') Dimension," +
                    "ifnull(o.KLADR_ID,-2147483648)," +
                    "CASE WHEN instr(o.Appartments,'_') THEN substr(o.Appartments,1,instr(o.Appartments,'_')-1) ELSE o.Appartments END House," +
                    "o.Place," +
                    "o.Block," +
                    "o.OLAddress," +
                    "o.GeographyID," +
                    "null NewGeographyID," +
                    "c.Longitude," +
                    "c.Latitude," +
                    "o.OLMarkManager LPRSurname," +
                    "ifnull((SELECT FValue FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FS5'),'') LPRName," +
                    "ifnull((SELECT FValue FROM tblOutletsCustomField WHERE CustomKey=o.Ol_id AND FName='FS6'),'') LPRPatronymic," +
                    "o.OLMarkManagerPhone LPRPhone," +
                    "(SELECT OrgStructureID FROM tblMobileModuleUser), " +
                    "julianday('now','localtime'), " +
                    "null, " +
                    "o.Ol_id, " +
                    "2, " +
                    "1 " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN tblOutletCoordinates c ON c.Ol_id=o.Ol_id " +
                    "WHERE NOT [isCreateRequest] " +
                    "AND NOT EXISTS(SELECT 1 FROM tblOutletCreateEditRequest WHERE RequestID='[requestId]') " +
                    "AND o.Ol_id=[outletId]";

    /**
     * Fills the working license slots for [requestId] with the same slot CTE as
     * GET_REQUEST_LICENSES_SQL, copying saved licenses ranked by LicenseType_ID into slots by rank
     * and filling the rest with 0 or ''. Saved licenses beyond the slot count are not copied.
     * Example: PrefValue 2 with saved types 7, 3 and 9 puts type 3 in slot 1 and type 7 in slot 2,
     * and leaves type 9 out.
     */
    private static final String CREATE_REQUEST_LICENSES_SQL =
            "WITH numbers AS (" +
                    "SELECT 1 RecNo " +
                    "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=612 AND PrefValue>0) UNION ALL " +
                    "SELECT n.RecNo+1 " +
                    "FROM numbers n " +
                    "LEFT JOIN tblPreferences p ON p.Pref_id=612 " +
                    "WHERE n.RecNo<ifnull(cast(PrefValue AS int),2))" +
                    "REPLACE INTO tblOutletCreateEditRequestLicenses_E (" +
                    "RequestID, " +
                    "LicenseType_ID, " +
                    "LicenseKind_ID, " +
                    "LicenseNumber, " +
                    "LicenseDateFrom, " +
                    "LicenseDateTo, " +
                    "RecNo) " +
                    "SELECT '[requestId]'," +
                    "ifnull(l.LicenseType_ID, 0) LicenseType_ID," +
                    "ifnull(l.LicenseKind_ID, 0) LicenseKind_ID," +
                    "ifnull(l.LicenseNumber, '') LicenseNumber," +
                    "ifnull(l.LicenseDateFrom, 0) LicenseDateFrom," +
                    "ifnull(l.LicenseDateTo, 0) LicenseDateTo," +
                    "n.RecNo RecNo " +
                    "FROM numbers n " +
                    "LEFT JOIN (" +
                    "SELECT RequestID, LicenseType_ID, LicenseKind_ID, LicenseNumber, LicenseDateFrom, LicenseDateTo, " +
                    "row_number() OVER (ORDER BY LicenseType_ID) RecNo " +
                    "FROM tblOutletCreateEditRequestLicenses " +
                    "WHERE RequestID='[requestId]') l on l.RecNo=n.RecNo ";

    /**
     * Each lookup returns ColumnId and ColumnName pairs for a list of choices. This query and the
     * other tblCustNumField queries pick their values by the tblOutlets field name (FI1 here), the
     * same names CREATE_REQUEST_SQL reads from tblOutletsCustomField, and they sort by id.
     */
    private static final String GET_SALESTYPE_LIST_SQL =
            "SELECT ValueId ColumnId, ValueCaption ColumnName FROM tblCustNumField WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'FI1' ORDER BY ColumnId";

    private static final String GET_DELIVERYTYPE_LIST_SQL =
            "SELECT ValueId ColumnId, ValueCaption ColumnName FROM tblCustNumField WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'FI3' ORDER BY ColumnId";

    private static final String GET_SALESCHANNEL_LIST_SQL =
            "SELECT ValueId ColumnId, ValueCaption ColumnName FROM tblCustNumField WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'FI4' ORDER BY ColumnId";

    /**
     * Sorts by name with the COLLATE LOCALIZED collation that Android registers on its databases,
     * so names follow the device locale rather than raw byte order.
     */
    private static final String GET_OLSUBTYPE_LIST_SQL =
            "SELECT OLSubType_Id ColumnId, OLSubTypeName ColumnName FROM tblOutletSubTypes ORDER BY OLSubTypeName COLLATE LOCALIZED";

    private static final String GET_SEASONPROJECTCODE_LIST_SQL =
            "SELECT ValueId ColumnId, ValueCaption ColumnName FROM tblCustNumField WHERE TableName LIKE 'tblOutlets' AND FieldName LIKE 'FI5' ORDER BY ColumnId";

    /**
     * Only geography entries at Level 4 are offered, sorted by name.
     */
    private static final String GET_GEOGRAPHY_LIST_SQL =
            "SELECT GeographyId ColumnId, GeographyName ColumnName FROM tblGeography WHERE Level=4 ORDER BY ColumnName";

    /**
     * SAVE_SQL keeps only licenses whose type is above 0, so a type of 0 marks an empty slot.
     */
    private static final String GET_LICENSETYPE_LIST_SQL =
            "SELECT LicenseType_Id ColumnId, LicenseDescription ColumnName FROM tblLicenseType ORDER BY ColumnId";

    /**
     * License kinds come from tblGlobalLookup rather than tblCustNumField, keyed by the table and
     * field names tblOutletLicenses and LicenseKind_ID.
     */
    private static final String GET_LICENSEKIND_LIST_SQL =
            "SELECT LKey ColumnId, LValue ColumnName FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletLicenses' AND FieldName LIKE 'LicenseKind_ID' ORDER BY ColumnId";

    /**
     * execBlock runs these commit steps in this order. Saved licenses of every request in the
     * working table are deleted first, because the later INSERT adds rows rather than replacing
     * them; this way the saved licenses end up exactly as copied. Headers are then copied with
     * REPLACE INTO. Licenses are copied only where LicenseType_ID>0, so empty slots are dropped
     * and RecNo is not carried over. The working tables are emptied last because the earlier
     * statements read from them.
     */
    private static final String[] SAVE_SQL =
            new String[]{
                    "DELETE FROM tblOutletCreateEditRequestLicenses WHERE RequestID IN(SELECT RequestID FROM tblOutletCreateEditRequest_E)",
                    "REPLACE INTO tblOutletCreateEditRequest (" +
                            "RequestID, " +
                            "IsCreateRequest, " +
                            "PComp_ZKPO, " +
                            "OLTradingName, " +
                            "NeedSecondLevelValidation, " +
                            "OLD_CODE, " +
                            "OLDeliveryAddress, " +
                            "SalesType, " +
                            "DeliveryType," +
                            "SalesChannel_ID, " +
                            "OLSubType_id, " +
                            "SeasonProjectCode, " +
                            "PurchaseVolume, " +
                            "Dimension, " +
                            "KLADR_ID, " +
                            "House, " +
                            "Place, " +
                            "Block, " +
                            "OLAddress, " +
                            "GeographyID, " +
                            "NewGeographyID," +
                            "Longitude, " +
                            "Latitude, " +
                            "LPRSurname, " +
                            "LPRName, " +
                            "LPRPatronymic, " +
                            "LPRPhone, " +
                            "OrgStructureID, " +
                            "CreationDate, " +
                            "Status, " +
                            "SyncStatus, " +
                            "CARequestID, " +
                            "Ol_id) " +
                            "SELECT " +
                            "RequestID, " +
                            "IsCreateRequest, " +
                            "PComp_ZKPO, " +
                            "OLTradingName, " +
                            "NeedSecondLevelValidation, " +
                            "OLD_CODE, " +
                            "OLDeliveryAddress, " +
                            "SalesType, " +
                            "DeliveryType," +
                            "SalesChannel_ID, " +
                            "OLSubType_id, " +
                            "SeasonProjectCode, " +
                            "PurchaseVolume, " +
                            "Dimension, " +
                            "KLADR_ID, " +
                            "House, " +
                            "Place, " +
                            "Block, " +
                            "OLAddress, " +
                            "GeographyID, " +
                            "NewGeographyID," +
                            "Longitude, " +
                            "Latitude, " +
                            "LPRSurname, " +
                            "LPRName, " +
                            "LPRPatronymic, " +
                            "LPRPhone, " +
                            "OrgStructureID, " +
                            "CreationDate, " +
                            "Status, " +
                            "SyncStatus, " +
                            "CARequestID, " +
                            "Ol_id " +
                            "FROM tblOutletCreateEditRequest_E",
                    "INSERT INTO tblOutletCreateEditRequestLicenses (" +
                            "RequestID, " +
                            "LicenseType_ID, " +
                            "LicenseKind_ID, " +
                            "LicenseNumber, " +
                            "LicenseDateFrom, " +
                            "LicenseDateTo) " +
                            "SELECT " +
                            "RequestID, " +
                            "LicenseType_ID, " +
                            "LicenseKind_ID, " +
                            "LicenseNumber, " +
                            "LicenseDateFrom, " +
                            "LicenseDateTo " +
                            "FROM tblOutletCreateEditRequestLicenses_E " +
                            "WHERE LicenseType_ID>0",
                    "DELETE FROM tblOutletCreateEditRequestLicenses_E",
                    "DELETE FROM tblOutletCreateEditRequest_E"
            };

    /**
     * Discards the working copy without touching the saved tables, deleting license rows before
     * header rows.
     */
    private static final String[] CANCEL_SQL =
            new String[]{
                    "DELETE FROM tblOutletCreateEditRequestLicenses_E",
                    "DELETE FROM tblOutletCreateEditRequest_E"
            };

    /**
     * Any row left in the working table marks an edit that was neither saved nor cancelled; LIMIT
     * 1 picks one id.
     */
    private static final String GET_UNSAVED_REQUEST_SQL = "SELECT RequestID FROM tblOutletCreateEditRequest_E LIMIT 1";

    /**
     * Returns the header model and the license slot list. With isSavedRequest true it only reads
     * the saved tables by requestId; otherwise it reads the working tables after making sure they
     * hold a copy of this request.
     */
    public static Pair<OutletRequestModel, List<OutletRequestLicenseModel>> getRequest(String requestId,
                                                                                       Long outletId,
                                                                                       String caRequestId,
                                                                                       boolean isCreateRequest,
                                                                                       boolean isSavedRequest) {
        // Stays empty, so the working-table read has no filter and relies on the table holding a
        // single request.
        String where_clause = "";
        // The && short-circuits, so hasData and its deletions run only on the working path. If the
        // working table already holds this request it is reused as is, which keeps earlier unsaved
        // edits.
        if(!isSavedRequest && !hasData(requestId)) {
            // A missing id means a new request; the generated id is then used for both inserts and
            // for the reads below.
            if (TextUtils.isEmpty(requestId)) {
                requestId = Commons.makeNewGuidForDB();
            }

            // Placeholders are filled by text replacement, so string ids go through escapeLiteral.
            // A null outletId becomes -1, which the outlet EXISTS tests treat as a missing outlet
            // unless an outlet with id -1 exists. A null caRequestId becomes '' and is stored as a
            // NULL CARequestID. In the outlet branch the trading name is cut to 35 characters and
            // the delivery address to 70. House keeps the part of Appartments before the first
            // '_', so "12_4" gives "12", and a value without '_' is kept whole.
            String sql =
                    CREATE_REQUEST_SQL.replace("[requestId]", escapeLiteral(requestId))
                            .replace("[outletId]", outletId == null ? "-1" : String.valueOf(outletId))
                            .replace("[caRequestId]", caRequestId == null ? "" : escapeLiteral(caRequestId))
                            .replace("[isCreateRequest]", isCreateRequest ? "1" : "0");
            MainDbProvider.execSQL(sql);

            // Runs after the header insert, and fills the slots even when no header row was
            // inserted, since the slot query does not look at the header.
            sql =
                    CREATE_REQUEST_LICENSES_SQL.replace("[requestId]", escapeLiteral(requestId));
            MainDbProvider.execSQL(sql);
        }

        // The saved path filters by the escaped RequestID; the working path uses the empty
        // where_clause.
        String sql = GET_REQUEST_SQL
                .replace("[table_name]", isSavedRequest ? "tblOutletCreateEditRequest" : "tblOutletCreateEditRequest_E")
                .replace("[where_clause]", isSavedRequest ? "WHERE RequestID = '" + escapeLiteral(requestId) + "'" : where_clause);
        OutletRequestModel request = RequestsDao.get().getOutletRequestModel(sql);
        // Uses the same table choice as the header read, so saved requests are also laid out in
        // slots, with non-positive types ranked last.
        sql = GET_REQUEST_LICENSES_SQL
                .replace("[requestId]", escapeLiteral(requestId))
                .replace("[table_name]", isSavedRequest ? "tblOutletCreateEditRequestLicenses" : "tblOutletCreateEditRequestLicenses_E");
        // LicenseModel::new maps each cursor row to a license model.
        List<OutletRequestLicenseModel> licenses = MainDbProvider.queryForList(LicenseModel::new, sql);
        return new Pair<>(request, licenses);
    }

    /**
     * Writes the edited header and each license slot back to the working tables in one
     * transaction. Every id must already exist there from getRequest, because both statements are
     * UPDATEs and change nothing for missing rows.
     */
    public static void setRequest(OutletRequestModel model,
                                     List<OutletRequestLicenseModel> licenses) {
        try {
            MainDbProvider.beginTransaction();
            // Arguments follow the ? order of SET_REQUEST_SQL exactly, with the RequestID for the
            // WHERE clause last.
            MainDbProvider.execSQL(SET_REQUEST_SQL,
                    model.mPComp_ZKPO,
                    model.mOLTradingName,
                    model.mNeedSecondLevelValidation,
                    model.mOLD_CODE,
                    model.mOLDeliveryAddress,
                    model.mSalesType,
                    model.mDeliveryType,
                    model.mSalesChannel_ID,
                    model.mOLSubType_id,
                    model.mSeasonProjectCode,
                    model.mPurchaseVolume,
                    model.mDimension,
                    model.mKLADR_ID,
                    model.mHouse,
                    model.mPlace,
                    model.mBlock,
                    model.mOLAddress,
                    model.mGeographyID,
                    model.mNewGeographyID,
                    model.mLongitude,
                    model.mLatitude,
                    model.mLPRSurname,
                    model.mLPRName,
                    model.mLPRPatronymic,
                    model.mLPRPhone,
                    model.mStatus,
                    model.mRequestId);

            // Each license carries its own RequestID and RecNo, and these pick the slot row to
            // update.
            for (OutletRequestLicenseModel license : licenses) {
                MainDbProvider.execSQL(SET_LICENSE_SQL,
                        license.LicenseType_ID,
                        license.LicenseKind_ID,
                        license.LicenseNumber,
                        license.LicenseDateFrom,
                        license.LicenseDateTo,
                        license.RequestID,
                        license.RecNo);
            }

            // Marked only after every update has returned, so an exception from any statement
            // skips this and the transaction ends without being marked successful.
            MainDbProvider.setTransactionSuccessful();
        } finally {
            // Runs in every case, so the transaction begun above is always closed, even when an
            // update throws.
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Commits the working copy into the saved tables with the SAVE_SQL steps; call it after
     * setRequest so the latest form values are included.
     */
    public static void saveRequest() {
        MainDbProvider.execBlock(SAVE_SQL);
    }

    /**
     * Drops the working copy and leaves any saved request as it was.
     */
    public static void cancelRequest() {
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Side effect: when requestId is non-empty, edit request rows and edit license rows for any
     * other RequestID are deleted before the check. Returns true if any edit row remains.
     */
    private static boolean hasData(String requestId) {
        if(!TextUtils.isEmpty(requestId)) {
            MainDbProvider.execSQL("DELETE FROM tblOutletCreateEditRequest_E WHERE RequestID != ?", requestId);
            MainDbProvider.execSQL("DELETE FROM tblOutletCreateEditRequestLicenses_E WHERE RequestID != ?", requestId);
        }
        // After the pruning above, a non-empty requestId makes this true only when its own working
        // row exists. With an empty id, any leftover working row counts, so a new request is not
        // created over it.
        return MainDbProvider.hasRows("SELECT 1 FROM tblOutletCreateEditRequest_E");
    }

    /**
     * Doubles each single quote so the value stays inside a '...' SQL literal; for example, a'b
     * becomes a''b.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Lets the caller find and resume a working copy left by an earlier session that was neither
     * saved nor cancelled.
     */
    public static String getUnsavedRequestId() {
        return MainDbProvider.queryForString(GET_UNSAVED_REQUEST_SQL);
    }

    /**
     * Each list getter passes its query to the matching RequestsDao method and returns what that
     * method gives.
     */
    public static List<SpinnerItemModel> getSalesTypeList() {
        return RequestsDao.get().getSalesTypeList(GET_SALESTYPE_LIST_SQL);
    }

    public static List<SpinnerItemModel> getDeliveryTypeList() {
        return RequestsDao.get().getDeliveryTypeList(GET_DELIVERYTYPE_LIST_SQL);
    }

    public static List<SpinnerItemModel> getSalesChannelList() {
        return RequestsDao.get().getOutletSalesChannelList(GET_SALESCHANNEL_LIST_SQL);
    }

    public static List<SpinnerItemModel> getOLSubTypeList() {
        return RequestsDao.get().getOLSubTypeList(GET_OLSUBTYPE_LIST_SQL);
    }

    public static List<SpinnerItemModel> getSeasonProjectCodeList() {
        return RequestsDao.get().getSeasonProjectCodeList(GET_SEASONPROJECTCODE_LIST_SQL);
    }

    public static List<SpinnerItemModel> getGeographyList() {
        return RequestsDao.get().getGeographyList(GET_GEOGRAPHY_LIST_SQL);
    }

    public static List<SpinnerItemModel> getLicenseTypeList() {
        return RequestsDao.get().getLicenseTypeList(GET_LICENSETYPE_LIST_SQL);
    }

    public static List<SpinnerItemModel> getLicenseKindList() {
        return RequestsDao.get().getLicenseKindList(GET_LICENSEKIND_LIST_SQL);
    }

    /**
     * Row mapper for the license slot query. It reads each column by name, so it depends on the
     * aliases RequestID, RecNo, LicenseType_ID, LicenseKind_ID, LicenseNumber, LicenseDateFrom and
     * LicenseDateTo; getColumnIndex returns -1 for a missing column.
     */
    public static class LicenseModel extends OutletRequestLicenseModel {
        LicenseModel(Cursor c) {
            RequestID = c.getString(c.getColumnIndex("RequestID"));
            RecNo = c.getInt(c.getColumnIndex("RecNo"));
            LicenseType_ID = c.getInt(c.getColumnIndex("LicenseType_ID"));
            LicenseKind_ID = c.getInt(c.getColumnIndex("LicenseKind_ID"));
            LicenseNumber = c.getString(c.getColumnIndex("LicenseNumber"));
            // Dates are read as doubles, and a slot without a license holds 0 from the query's
            // ifnull.
            LicenseDateFrom = c.getDouble(c.getColumnIndex("LicenseDateFrom"));
            LicenseDateTo = c.getDouble(c.getColumnIndex("LicenseDateTo"));
        }
    }

}
