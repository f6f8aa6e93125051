/*
 * Reads and writes installation, deinstallation and movement requests in the local SQLite database
 * through MainDbProvider, keeping user edits in "_E" tables that sit beside each base table. Reads
 * prefer a request's _E row over its base row. A status change copies the row, from _E if present
 * or else from the base table, into _E with the new status, and RelocationStatusMatrix decides
 * which ids in a batch may take it. saveRequests moves all _E rows and their history into the base
 * tables and empties _E, while cancelRequest only empties _E; in BAT mode (Preferences B_BAT_MODE)
 * status changes also write history entries into the _E history tables.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no fields besides SQL templates, so every result depends only on the arguments,
 * Preferences and the database contents; all SQL is produced by replacing bracketed placeholders
 * with String.replace, which replaces every occurrence.
 */
public class DbRequestRelocation {

    /**
     * [TABLE] receives a name from getGlobalLookupTableName, so the TableName matched reads like
     * 'pos.tblRequestForInstall'; [STATUS] receives the numeric status code.
     */
    private static final String GET_STATUS = "SELECT LValue FROM tblGlobalLookup " +
            "WHERE FieldName = 'RequestStatus' AND TableName = 'pos.[TABLE]' AND LKey = '[STATUS]'";

    /**
     * [statuses] becomes an inline table of "SELECT n Status" rows built by getStatusModel; the
     * inner join drops any code that has no lookup row for that request type, so fewer rows than
     * codes can come back.
     */
    private static final String GET_NAMES_FOR_STATUSES = "SELECT LKey, LValue FROM ([statuses]) a " +
            "INNER JOIN tblGlobalLookup gl ON gl.LKey == a.Status " +
            "WHERE gl.TableName = 'pos.[TABLE]' AND gl.FieldName = 'RequestStatus' ";

    /**
     * Reads one column [VALUE] of one request, preferring its edited copy: the first branch yields
     * the base row only when no _E row has that RequestId, the second yields the _E row, so the
     * two branches never both return a row for the same id.
     */
    private static final String GET_VALUE = "SELECT r.[VALUE] FROM [TABLE] r " +
            "LEFT JOIN [TABLE]_E e ON r.RequestId = e.RequestId " +
            "WHERE e.RequestId IS NULL AND r.RequestId = [REQUEST_ID] " +
            "UNION ALL " +
            "SELECT e.[VALUE] FROM [TABLE]_E e WHERE e.RequestId = [REQUEST_ID]";

    /**
     * Per request yields its id, the outlet's AcceptWithoutContract (1 through ifnull when the
     * outlet has no character-of-sales row) and the number of outlet contracts whose EndDate is
     * today or later; [OL_ID_FIELD] names the outlet column, which differs for movement requests.
     */
    private static final String GET_FLAG_AND_DOCS_EXISTS_DATA = "SELECT RequestId, ifnull(cs.AcceptWithoutContract, 1), count(c.Ol_Id) " +
            "FROM [TABLE] r " +
            "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = r.[OL_ID_FIELD] " +
            "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
            "LEFT JOIN tblPOSOutletContracts c ON r.[OL_ID_FIELD] = c.Ol_Id AND c.EndDate >= julianday(CURRENT_DATE)" +
            "WHERE r.RequestId IN ([REQUEST_ID]) GROUP BY r.RequestId ";

    /**
     * Returns a row only if at least one of the three request _E tables is non-empty; LIMIT 1
     * applies to the whole union, and the history _E tables are not consulted.
     */
    private static final String SQL_GET_UNFINISHED_RELOCATION_REQUESTS =
            "SELECT 1 FROM tblPOSRequestForInstall_E " +
                    "UNION ALL " +
                    "SELECT 1 FROM tblPOSRequestForDeinstall_E " +
                    "UNION ALL " +
                    "SELECT 1 FROM tblPOSRequestForMovement_E " +
                    "LIMIT 1 ";

    /**
     * Each CANCEL_ statement empties one _E table, dropping every pending edit of that kind;
     * saveRequests also runs them after the rows have been copied out.
     */
    private static final String CANCEL_REQUESTS_FOR_INSTALL = "DELETE FROM tblPOSRequestForInstall_E";

    private static final String CANCEL_REQUESTS_FOR_INSTALL_HISTORY = "DELETE FROM tblPOSRequestForInstallHistory_E";

    private static final String CANCEL_REQUESTS_FOR_DEINSTALL = "DELETE FROM tblPOSRequestForDeinstall_E";

    private static final String CANCEL_REQUESTS_FOR_DEINSTALL_HISTORY = "DELETE FROM tblPOSRequestForDeinstallHistory_E";

    private static final String CANCEL_REQUESTS_FOR_RELOCATION = "DELETE FROM tblPOSRequestForMovement_E";

    private static final String CANCEL_REQUESTS_FOR_RELOCATION_HISTORY = "DELETE FROM tblPOSRequestForMovementHistory_E";

    /**
     * Copies every pending install edit into the base table; REPLACE removes any base row that
     * clashes with an incoming row on a unique or primary key before inserting it.
     */
    private static final String SAVE_REQUESTS_FOR_INSTALL = "REPLACE INTO tblPOSRequestForInstall ( " +
            "RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, POSType_Id, POS_Id, ExpectedDate, OutOfStock, Comment, " +
            "RequestStatus, Dlm, Reason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, POSType_Id, POS_Id, ExpectedDate, OutOfStock, Comment, " +
            "RequestStatus, Dlm, Reason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated " +
            "FROM tblPOSRequestForInstall_E ";

    /**
     * The DELETE must run before the REPLACE: it removes all base history of every request that
     * has history in _E, so that history is replaced as a whole rather than merged, and entries
     * absent from _E drop out of the base table too.
     */
    private static final String[] SAVE_REQUEST_FOR_INSTALL_HISTORY = new String[]{
            "DELETE FROM tblPOSRequestForInstallHistory WHERE RequestId IN(SELECT DISTINCT RequestId FROM tblPOSRequestForInstallHistory_E)",
            "REPLACE INTO tblPOSRequestForInstallHistory (Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name) " +
                    "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
                    "FROM tblPOSRequestForInstallHistory_E"};

    /**
     * Same copy as SAVE_REQUESTS_FOR_INSTALL for deinstall edits; the column list carries
     * FailureReason instead of POSType_Id and OutOfStock.
     */
    private static final String SAVE_REQUESTS_FOR_DEINSTALL = "REPLACE INTO tblPOSRequestForDeinstall ( " +
            "RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "RequestStatus, Dlm, FailureReason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated) " +
            "SELECT RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "RequestStatus, Dlm, FailureReason, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated " +
            "FROM tblPOSRequestForDeinstall_E ";

    /**
     * Same delete-then-copy pair as the install history, for deinstall history.
     */
    private static final String[] SAVE_REQUEST_FOR_DEINSTALL_HISTORY = new String[]{
            "DELETE FROM tblPOSRequestForDeinstallHistory WHERE RequestId IN(SELECT DISTINCT RequestId FROM tblPOSRequestForDeinstallHistory_E)",
            "REPLACE INTO tblPOSRequestForDeinstallHistory (Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name) " +
                    "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
                    "FROM tblPOSRequestForDeinstallHistory_E"};

    /**
     * Movement copy; the outlet is held as Ol_IdFrom, Ol_IdTo and OL_CodeTo rather than a single
     * Ol_Id.
     */
    private static final String SAVE_REQUESTS_FOR_RELOCATION = "REPLACE INTO tblPOSRequestForMovement ( " +
            "RequestId, Date, OrgstructureId, Ol_IdFrom, Ol_IdTo, OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, " +
            "Reason, Comment, RequestStatus, Dlm, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_IdFrom, Ol_IdTo, OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, " +
            "Reason, Comment, RequestStatus, Dlm, FactDeliveryDate, Status, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated " +
            "FROM tblPOSRequestForMovement_E ";

    /**
     * Same delete-then-copy pair as the install history, for movement history.
     */
    private static final String[] SAVE_REQUEST_FOR_RELOCATION_HISTORY = new String[]{
            "DELETE FROM tblPOSRequestForMovementHistory WHERE RequestId IN(SELECT DISTINCT RequestId FROM tblPOSRequestForMovementHistory_E)",
            "REPLACE INTO tblPOSRequestForMovementHistory (Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name) " +
                    "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
                    "FROM tblPOSRequestForMovementHistory_E"};

    /**
     * Returns the user type ids linked to the org-structure node of the tblMobileModuleUser rows;
     * getCurrentUserTypes maps them to M2 or M3.
     */
    private static final String GET_USER_TYPES = "SELECT os.UserType_id FROM tblMobileModuleUser mu " +
            "INNER JOIN tblOrganizationalStructureUserTypes os ON os.OrgStructureID = mu.OrgStructureID ";

    /**
     * Writes a movement status change into _E: the first SELECT rewrites ids already in _E, the
     * second copies base rows only for ids with no _E row, so no id comes from both. Placeholders:
     * [REQUEST_STATUS] a number or a column name, [SYNC] the SyncStatus, [WAS_CHANGES] the
     * WasChanged expression, [Dlm] a Julian day or the Dlm column, [OL_ID_TO] an outlet id or the
     * Ol_IdTo column, [REQUEST_ID] a comma list of quoted ids. Status = 2+7*(status IN(41,43,44)):
     * 43 gives 2+7*1 = 9, 8 gives 2+7*0 = 2.
     */
    private static final String UPDATE_STATUS_RELOCATION = "REPLACE INTO tblPOSRequestForMovement_E (" +
            "RequestId, Date, OrgstructureId, Ol_IdFrom, Ol_IdTo, OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, " +
            "Reason, Comment, RequestStatus, Dlm, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated, " +
            "Status) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_IdFrom, [OL_ID_TO], OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, " +
            "Reason, Comment, [REQUEST_STATUS], [Dlm], FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], [SYNC], SyncSessNo, IsExported, IsRepeated, " +
            "2+7*([REQUEST_STATUS] IN(41,43,44)) Status FROM tblPOSRequestForMovement_E WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL " +
            "SELECT RequestId, Date, OrgstructureId, Ol_IdFrom, [OL_ID_TO], OL_CodeTo, POS_Id, POSW_ID, ExpectedDate, " +
            "Reason, Comment, [REQUEST_STATUS], [Dlm], FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], [SYNC], SyncSessNo, IsExported, IsRepeated, " +
            "2+7*([REQUEST_STATUS] IN(41,43,44)) Status " +
            "FROM tblPOSRequestForMovement pr WHERE RequestId IN([REQUEST_ID]) AND NOT EXISTS (" +
            "SELECT 1 FROM tblPOSRequestForMovement_E e " +
            "WHERE e.RequestId = pr.RequestId) ";

    /**
     * Deinstall form of the same two-branch write, with every placeholder except [OL_ID_TO];
     * having no extra placeholder, it is used as it stands.
     */
    private static final String UPDATE_STATUS_DEINSTALL = "REPLACE INTO tblPOSRequestForDeinstall_E (" +
            "RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "RequestStatus, Dlm, FailureReason, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, " +
            "IsRepeated, Status) " +
            "SELECT RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "[REQUEST_STATUS], [Dlm], FailureReason, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], [SYNC], SyncSessNo, IsExported, " +
            "IsRepeated, 2+7*([REQUEST_STATUS] IN(41,43,44)) Status " +
            "FROM tblPOSRequestForDeinstall_E WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL " +
            "SELECT RequestId, Date, Ol_Id, OrgstructureId, POS_Id, POSW_ID, ExpectedDate, Reason, Comment, " +
            "[REQUEST_STATUS], [Dlm], FailureReason, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, [WAS_CHANGES], [SYNC], SyncSessNo, IsExported, " +
            "IsRepeated, 2+7*([REQUEST_STATUS] IN(41,43,44)) Status " +
            "FROM tblPOSRequestForDeinstall pr " +
            "WHERE RequestId IN([REQUEST_ID]) AND NOT EXISTS (" +
            "SELECT 1 FROM tblPOSRequestForDeinstall_E e WHERE e.RequestId = pr.RequestId) ";

    /**
     * Install form; [POS_Id] is either the column prfi.POS_Id or a literal POS id, and the same
     * value drives the LEFT JOIN to tblPOS, so POSType_Id follows the chosen POS and is null when
     * tblPOS has no row for it. Columns shared with tblPOS are qualified with prfi.
     */
    private static final String UPDATE_STATUS_INSTALL = "REPLACE INTO tblPOSRequestForInstall_E (" +
            "RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, POSType_Id, POS_Id, ExpectedDate, OutOfStock, Comment, " +
            "RequestStatus, Dlm, Reason, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, SynchronizedStatus, WasChanged, SyncStatus, SyncSessNo, IsExported, IsRepeated, " +
            "Status) " +
            "SELECT RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, pos.POSType_Id, [POS_Id], ExpectedDate, OutOfStock, prfi.Comment, " +
            "[REQUEST_STATUS], [Dlm], Reason, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, prfi.SynchronizedStatus, [WAS_CHANGES], [SYNC], prfi.SyncSessNo, IsExported, IsRepeated," +
            "2+7*([REQUEST_STATUS] IN(41,43,44)) Status " +
            "FROM tblPOSRequestForInstall_E  prfi " +
            "LEFT JOIN tblPOS pos on pos.POS_Id = [POS_Id] " +
            "WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL " +
            "SELECT RequestId, Date, OrgstructureId, Ol_Id, POSW_ID, pos.POSType_Id, [POS_Id], ExpectedDate, OutOfStock, prfi.Comment, " +
            "[REQUEST_STATUS], [Dlm], Reason, FactDeliveryDate, OrgstructureName, OrgstructureLevel, " +
            "ParentOrgstructureName, prfi.SynchronizedStatus, [WAS_CHANGES], [SYNC], prfi.SyncSessNo, IsExported, IsRepeated, " +
            "2+7*([REQUEST_STATUS] IN(41,43,44)) Status " +
            "FROM tblPOSRequestForInstall prfi " +
            "LEFT JOIN tblPOS pos on pos.POS_Id = [POS_Id] " +
            "WHERE RequestId IN([REQUEST_ID]) AND NOT EXISTS (" +
            "SELECT 1 FROM tblPOSRequestForInstall_E e WHERE e.RequestId = prfi.RequestId) ";

    /**
     * Gathers isExported for the id from the base and _E tables of all three request kinds; an id
     * can appear in more than one of them, and getExportedStatus reads a single int from the
     * result.
     */
    private static final String GET_EXPORTED_STATUS =
            "SELECT isExported FROM tblPOSRequestForDeinstall WHERE RequestId = [id] " +
                    "UNION ALL SELECT isExported FROM tblPOSRequestForDeinstall_E WHERE RequestId = [id] " +
                    "UNION ALL SELECT isExported FROM tblPOSRequestForInstall WHERE RequestId = [id] " +
                    "UNION ALL SELECT isExported FROM tblPOSRequestForInstall_E WHERE RequestId = [id] " +
                    "UNION ALL SELECT isExported FROM tblPOSRequestForMovement WHERE RequestId = [id] " +
                    "UNION ALL SELECT isExported FROM tblPOSRequestForMovement_E WHERE RequestId = [id] ";

    /**
     * [requestType] becomes a number, so each WHERE starts with a constant test: with 1 only the
     * deinstall branch has 1 IN(1,-1) true, with -1 all three count. Only base rows with
     * RequestStatus 1 and Status 2 are counted, and count(distinct RequestId) counts an id once
     * even if several branches return it.
     */
    private static final String BAT_MODE_GET_COUNT_OF_REQUESTS_TO_APPLY =
            "SELECT count(distinct RequestId) " +
                    "FROM (" +
                    "SELECT RequestId FROM tblPOSRequestForInstall WHERE [requestType] IN(0,-1) AND RequestStatus=1 AND Status=2 " +
                    "UNION ALL " +
                    "SELECT RequestId FROM tblPOSRequestForDeinstall WHERE [requestType] IN(1,-1) AND RequestStatus=1 AND Status=2 " +
                    "UNION ALL " +
                    "SELECT RequestId FROM tblPOSRequestForMovement WHERE [requestType] IN(2,-1) AND RequestStatus=1 AND Status=2) ";

    /**
     * Resets the _E history of requests whose change was not applied: their _E rows are deleted,
     * then refilled from the base history, so _E again matches the stored history for those ids;
     * the DELETE must come first.
     */
    private static final String[] SET_TEMP_STATUS_CHANGES_HISTORY_DECLINED = new String[]{
            "DELETE FROM [historyTableName]_E WHERE RequestId IN([REQUEST_ID])",
            "REPLACE INTO [historyTableName]_E(Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name) " +
                    "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
                    "FROM [historyTableName] WHERE RequestId IN([REQUEST_ID])"
    };


    /**
     * The CTE takes each request's history from _E if it has any there, otherwise from the base
     * table. Rows with RequestStatusCurrent 1 are written back unchanged, and for each a row is
     * added with previous status 1, current status [status], [comment], local time and the user's
     * org structure and name. Its Id is that of the request's entry with current status 40 or 41
     * when one exists, else a new uuid(). [comment] must already be SQL: null or a trim('...')
     * literal.
     */
    private static final String SET_TEMP_STATUS_CHANGES_HISTORY_APPROVED = "WITH history AS (" +
            "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name FROM [historyTableName]_E WHERE RequestId IN([REQUEST_ID]) " +
            "UNION ALL " +
            "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
            "FROM [historyTableName] h " +
            "WHERE RequestId IN([REQUEST_ID]) AND RequestId NOT IN(SELECT DISTINCT RequestId FROM [historyTableName]_E WHERE RequestId IN([REQUEST_ID])) " +
            ") " +
            /*SELECT append changes to sent data*/
            "REPLACE INTO [historyTableName]_E(Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name) " +
            "SELECT Id, RequestId, Comment, Date, RequestStatusPrevious, RequestStatusCurrent, OrgstructureId, UserId, Name " +
            "FROM history " +
            "WHERE RequestStatusCurrent=1 " +
            "UNION ALL " +
            /*get previous Id*/
            "SELECT ifnull(h.Id, i.Id), i.RequestId, i.Comment, i.Date, 1, i.Status, i.OrgstructureId, null, i.Name " +
            "FROM " +
            "(" +
            /*insert Id in not sent status*/
            "SELECT uuid() Id,RequestId,[comment] Comment,julianday('now','localtime') Date,[status] Status," +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID," +
            "(SELECT o.Name FROM tblMobileModuleUser u, tblOrganizationalStructure o WHERE u.OrgStructureID=o.OrgStructureID LIMIT 1) Name " +
            "FROM history WHERE RequestStatusCurrent=1) i " +
            "LEFT JOIN history h ON h.RequestId=i.RequestId AND h.RequestStatusCurrent IN(40,41)";


    /**
     * Counts requests of one type selected by its list filter: 0 install, 1 deinstall, 2 movement.
     * Returns 0 without any query when RelocationStatusMatrix denies work with these requests.
     */
    public static int getCountOfUnconfirmedRequests(int requestType) {

        if (!RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            return 0;
        }

        // In BAT mode the count comes from base tables only (RequestStatus 1, Status 2); otherwise
        // from filters that DbInstallationList and DbMovementList supply for install and movement.
        if (Preferences.getObj().B_BAT_MODE.get()) {
            return MainDbProvider.queryForInt(BAT_MODE_GET_COUNT_OF_REQUESTS_TO_APPLY.replace("[requestType]", String.valueOf(requestType)));
        } else {
            String filter;
            switch (requestType) {
                case 0: {
                    filter = DbInstallationList.getDefaultFilter(false);
                    break;
                }
                case 1: {
                    // Deinstall filter written inline: each request is read from _E if edited,
                    // else from the base table, and kept when Status is 2, RequestStatus equals
                    // SynchronizedStatus and that status is 1, 2 or 4.
                    filter = "SELECT RequestId FROM " +
                            "(SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID " +
                            "FROM tblPOSRequestForDeinstall_E " +
                            "UNION ALL " +
                            "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID " +
                            "FROM tblPOSRequestForDeinstall l " +
                            "WHERE NOT EXISTS(" +
                            "SELECT 1 FROM tblPOSRequestForDeinstall_E e WHERE e.RequestId = l.RequestId )) lr " +
                            "WHERE lr.Status = 2 AND lr.SynchronizedStatus = lr.RequestStatus AND lr.RequestStatus IN (1, 2, 4) ";
                    break;
                }
                case 2: {
                    filter = DbMovementList.getDefaultFilter(false);
                    break;
                }
                default: {
                    filter = "";
                }
            }
            // filter is a SELECT returning one row per request, so wrapping it in count(*) yields
            // the number of requests it selects.
            return MainDbProvider.queryForInt("SELECT count(*) FROM ("
                    + filter + ")");
        }
    }

    /**
     * Maps user type ids 1, 19 and 43 to M2 and 23, 24 and 44 to M3, skipping any other id. One
     * entry is added per row, so rows 1 and 19 give M2 twice, and no rows give an empty array.
     */
    public static RelocationStatusMatrix.UserType[] getCurrentUserTypes() {
        List<RelocationStatusMatrix.UserType> result = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(GET_USER_TYPES)) {
            while (cursor.moveToNext()) {
                switch (cursor.getInt(0)) {
                    case 1:
                    case 19:
                    case 43:
                        result.add(RelocationStatusMatrix.UserType.M2);
                        break;
                    case 23:
                    case 24:
                    case 44:
                        result.add(RelocationStatusMatrix.UserType.M3);
                        break;
                }
            }
        }
        return result.toArray(new RelocationStatusMatrix.UserType[result.size()]);
    }

    /**
     * For codes 41 and 43 the loop builds "SELECT 41 Status UNION SELECT 43 Status ", where UNION
     * also collapses a repeated code. Each code that has a lookup row comes back keyed to its
     * name.
     */
    public static SparseArray<String> getStatusModel(DetailsActivity.RequestType type, Integer[] statuses) {
        StringBuilder statusesStr = new StringBuilder();
        for (Integer status : statuses) {
            if (statusesStr.length() > 0) {
                statusesStr.append("UNION ");
            }
            statusesStr.append("SELECT ");
            statusesStr.append(status);
            statusesStr.append(" Status ");
        }
        String table = getGlobalLookupTableName(type);
        SparseArray<String> statusModel = new SparseArray<>();
        try (Cursor cursor = MainDbProvider.query(GET_NAMES_FOR_STATUSES
                .replace("[TABLE]", table).replace("[statuses]", statusesStr.toString()))) {
            while (cursor.moveToNext()) {
                // SparseArray.append is fastest when keys arrive in ascending order but still
                // places a smaller key correctly.
                statusModel.append(cursor.getInt(0), cursor.getString(1));
            }
        }
        return statusModel;
    }

    /**
     * Maps a request type to its base table; the edit table is this name plus "_E", as GET_VALUE
     * and the update templates expect. table stays null if relocate matches no case.
     */
    public static String getTable(DetailsActivity.RequestType relocate) {
        String table = null;

        switch (relocate) {
            case INSTALL:
                table = "tblPOSRequestForInstall";
                break;
            case DEINSTALL:
                table = "tblPOSRequestForDeinstall";
                break;
            case RELOCATE:
                table = "tblPOSRequestForMovement";
                break;
        }
        return table;
    }

    /**
     * Lookup names differ from the base table names (no POS); GET_STATUS and
     * GET_NAMES_FOR_STATUSES prefix them with "pos.".
     */
    public static String getGlobalLookupTableName(DetailsActivity.RequestType relocate) {
        String table = null;

        switch (relocate) {
            case INSTALL:
                table = "tblRequestForInstall";
                break;
            case DEINSTALL:
                table = "tblRequestForDeinstall";
                break;
            case RELOCATE:
                table = "tblRequestForMovement";
                break;
        }
        return table;
    }

    /**
     * Returns SynchronizedStatus when isSyncStatus is true, else RequestStatus, read from the
     * request's _E row when it has one and from the base row otherwise.
     */
    public static int getStatus(String requestId, DetailsActivity.RequestType relocate, boolean isSyncStatus) {
        // The one escaped literal fills both [REQUEST_ID] slots of GET_VALUE.
        String value = GET_VALUE.replace("[VALUE]", isSyncStatus ? "SynchronizedStatus" : "RequestStatus")
                .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId)).replace("[TABLE]", getTable(relocate));
        return MainDbProvider.queryForInt(-1, value);
    }

    /**
     * Same merged read as getStatus, for OrgstructureName; a null from the provider becomes an
     * empty string.
     */
    public static String getOrgstructureName(String requestId, DetailsActivity.RequestType relocate) {
        String value = GET_VALUE.replace("[VALUE]", "OrgstructureName")
                .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId)).replace("[TABLE]", getTable(relocate));
        String result = MainDbProvider.queryForString(value);
        return result != null ? result : "";
    }

    /**
     * Returns the lookup name of a status code for the type, or "" when the provider returns null.
     */
    public static String getStatusName(int status, DetailsActivity.RequestType relocate) {
        String result = MainDbProvider.queryForString(GET_STATUS.replace("[STATUS]",
                String.valueOf(status)).replace("[TABLE]", getGlobalLookupTableName(relocate)));
        return result != null ? result : "";
    }

    /**
     * The public single-request overloads differ only in the optional value passed on: none, a
     * target outlet id (applied only for RELOCATE) or a POS id (applied only for INSTALL).
     */
    public static void saveChanges(String requestId, DetailsActivity.RequestType relocate, int status, String comment) {
        saveChanges(requestId, relocate, status, null, null, comment);
    }

    public static void saveChanges(String requestId, DetailsActivity.RequestType relocate, int status, Long olId, String comment) {
        saveChanges(requestId, relocate, status, null, olId, comment);
    }

    public static void saveChanges(String requestId, DetailsActivity.RequestType relocate, int status, Integer posId, String comment) {
        saveChanges(requestId, relocate, status, posId, null, comment);
    }

    /**
     * Applies status to every id RelocationStatusMatrix allows and reverts the others, returning
     * how many were allowed. The current synced status is read from the base table, so ids not
     * found there are neither changed nor reverted. Example: ids A and B where only A may move on:
     * A gets status, B gets its synced status back, and the result is 1.
     */
    public static int saveChanges(String[] idsArray, DetailsActivity.RequestType relocate, int status) {
        String ids = toSqlLiterals(idsArray);

        // Keyed by the raw id as stored, matching the keys of statuses below.
        HashMap<String, boolean[]> requestsData = getFlagAndDocsData(idsArray, relocate);

        HashMap<String, Integer> statuses = new HashMap<>();
        // Current SynchronizedStatus per id comes from the base table only; any _E copy is not
        // consulted.
        try (Cursor cursor = MainDbProvider.query("SELECT RequestId, SynchronizedStatus FROM " + getTable(relocate) + " WHERE RequestId IN ( " + ids + " )")) {
            while (cursor.moveToNext()) {
                statuses.put(cursor.getString(0), cursor.getInt(1));
            }
        }

        StringBuilder changesRequestIds = new StringBuilder();
        StringBuilder nonChangesRequestIds = new StringBuilder();
        int changedRequestCount = 0;

        RelocationStatusMatrix relocationStatusMatrix = RelocationStatusMatrix.getInstance();
        for (String id : statuses.keySet()) {
            boolean[] requestData = requestsData.get(id);
            // Arguments in order: type, synced status, target status, the outlet's
            // accept-without-contract flag and its active-contract flag.
            if (relocationStatusMatrix.canChangeStatus(relocate, statuses.get(id), status, requestData[0], requestData[1])) {
                if (changesRequestIds.length() > 0) {
                    changesRequestIds.append(", ");
                }
                // Ids are escaped here so the comma list can be spliced straight into
                // IN([REQUEST_ID]).
                changesRequestIds.append(DatabaseUtils.sqlEscapeString(id));
                changedRequestCount++;
            } else {
                if (nonChangesRequestIds.length() > 0) {
                    nonChangesRequestIds.append(", ");
                }
                nonChangesRequestIds.append(DatabaseUtils.sqlEscapeString(id));
            }
        }
        String query = getStatusQuery(relocate);
        int finalStatus = status;
        // Allowed ids are written with SyncStatus 1, reverted ids with 0.
        int sync = 1;
        int synchronizedStatus = 0;
        String requestIdsStr = changesRequestIds.toString();
        String nonChangesIdsString = nonChangesRequestIds.toString();

        // Both statements are run through runInTransaction together. When a group is empty its
        // IN() list is empty, which in SQLite matches no row, so that statement writes nothing.
        MainDbProvider.runInTransaction(
                () -> {
                    MainDbProvider.execSQL(
                            query.replace("[REQUEST_STATUS]", String.valueOf(finalStatus))
                                    .replace("[SYNC]", String.valueOf(sync))
                                    .replace("[REQUEST_ID]", requestIdsStr)
                                    .replace("[WAS_CHANGES]", "1")
                                    .replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance())))
                    );
                    // Reverted ids still get an _E row, but RequestStatus is taken from their own
                    // SynchronizedStatus column and Dlm keeps its stored value; WasChanged is
                    // still 1.
                    MainDbProvider.execSQL(
                            query.replace("[REQUEST_STATUS]", "SynchronizedStatus")
                                    .replace("[SYNC]", String.valueOf(synchronizedStatus))
                                    .replace("[WAS_CHANGES]", "1")
                                    .replace("[REQUEST_ID]", nonChangesIdsString)
                                    .replace("[Dlm]", "Dlm")
                    );
                });
        return changedRequestCount;
    }

    /**
     * Applies a split made earlier by getIdsForSaveChanges: ids.get(0) take status, ids.get(1) are
     * reverted, and no permission check is made here. The result is the size of the first list.
     */
    public static int saveChanges(ArrayList<ArrayList<String>> ids, DetailsActivity.RequestType relocate, int status, String comment) {

        StringBuilder changesRequestIds = new StringBuilder();
        StringBuilder nonChangesRequestIds = new StringBuilder();
        int changedRequestCount = 0;

        for (String id : ids.get(0)) {
            if (changesRequestIds.length() > 0) {
                changesRequestIds.append(", ");
            }
            changesRequestIds.append(DatabaseUtils.sqlEscapeString(id));
            changedRequestCount++;
        }
        for (String id : ids.get(1)) {
            if (nonChangesRequestIds.length() > 0) {
                nonChangesRequestIds.append(", ");
            }
            nonChangesRequestIds.append(DatabaseUtils.sqlEscapeString(id));
        }
        String query = getStatusQuery(relocate);
        int finalStatus = status;
        int sync = 1;
        int synchronizedStatus = 0;
        String requestIdsStr = changesRequestIds.toString();
        String nonChangesIdsString = nonChangesRequestIds.toString();
        String historyTableName = getHistoryTableName(relocate);
        MainDbProvider.runInTransaction(
                () -> {
                    MainDbProvider.execSQL(
                            query.replace("[REQUEST_STATUS]", String.valueOf(finalStatus))
                                    .replace("[SYNC]", String.valueOf(sync))
                                    .replace("[REQUEST_ID]", requestIdsStr)
                                    .replace("[WAS_CHANGES]", "1")
                                    .replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance())))
                    );
                    MainDbProvider.execSQL(
                            query.replace("[REQUEST_STATUS]", "SynchronizedStatus")
                                    .replace("[SYNC]", String.valueOf(synchronizedStatus))
                                    .replace("[WAS_CHANGES]", "1")
                                    .replace("[REQUEST_ID]", nonChangesIdsString)
                                    .replace("[Dlm]", "Dlm")
                    );
                    // In BAT mode the history is written in the same runInTransaction block:
                    // approved ids get new entries, and the _E history of reverted ids is reset
                    // from the base table. comment goes through Utils.fixField and is wrapped in
                    // trim('...'), or becomes SQL null when empty.
                    if (Preferences.getObj().B_BAT_MODE.get()) {
                        MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES_HISTORY_APPROVED
                                .replace("[historyTableName]", historyTableName)
                                .replace("[REQUEST_ID]", requestIdsStr)
                                .replace("[comment]", TextUtils.isEmpty(comment) ? "null" : "trim('" + Utils.fixField(comment) + "')")
                                .replace("[status]", String.valueOf(finalStatus))
                        );
                        // Array order puts the DELETE before the REPLACE.
                        for (String sql : SET_TEMP_STATUS_CHANGES_HISTORY_DECLINED) {
                            MainDbProvider.execSQL(sql
                                    .replace("[REQUEST_ID]", nonChangesIdsString)
                                    .replace("[historyTableName]", historyTableName)
                            );
                        }
                    }
                });
        return changedRequestCount;
    }

    /**
     * Returns two lists: index 0 holds ids RelocationStatusMatrix lets move to status, index 1 the
     * rest. Ids absent from the base table appear in neither, and the order follows HashMap
     * iteration rather than requestIds.
     */
    public static ArrayList<ArrayList<String>> getIdsForSaveChanges(String[] requestIds, DetailsActivity.RequestType relocate, int status) {
        String ids = toSqlLiterals(requestIds);

        HashMap<String, boolean[]> requestsData = getFlagAndDocsData(requestIds, relocate);

        HashMap<String, Integer> statuses = new HashMap<>();
        try (Cursor cursor = MainDbProvider.query("SELECT RequestId, SynchronizedStatus FROM " + getTable(relocate) + " WHERE RequestId IN ( " + ids + " )")) {
            while (cursor.moveToNext()) {
                statuses.put(cursor.getString(0), cursor.getInt(1));
            }
        }

        ArrayList<String> forSave = new ArrayList<>();
        ArrayList<String> survivalRequests = new ArrayList<>();

        RelocationStatusMatrix relocationStatusMatrix = RelocationStatusMatrix.getInstance();
        for (String id : statuses.keySet()) {
            boolean[] requestData = requestsData.get(id);
            if (relocationStatusMatrix.canChangeStatus(relocate, statuses.get(id), status, requestData[0], requestData[1])) {
                forSave.add(id);
            } else {
                survivalRequests.add(id);
            }
        }

        ArrayList<ArrayList<String>> result = new ArrayList<>();
        result.add(forSave);
        result.add(survivalRequests);
        return result;
    }

    /**
     * Only in a batch of more than one id, picks requests whose outlet may accept without a
     * contract yet has no active contract, and which are either INSTALL going to 8 from a synced
     * status other than 8 and 9, or RELOCATE going to 7 from one other than 7 and 8. Example:
     * three INSTALL ids, status 8, one with synced status 5, flag true and no contract: only that
     * one is returned.
     */
    public static ArrayList<String> getIdsForSaveChangesNoDocs(String[] requestIds, DetailsActivity.RequestType relocate, int status) {
        String ids = toSqlLiterals(requestIds);

        HashMap<String, boolean[]> requestsData = getFlagAndDocsData(requestIds, relocate);

        HashMap<String, Integer> statuses = new HashMap<>();
        try (Cursor cursor = MainDbProvider.query("SELECT RequestId, SynchronizedStatus FROM " + getTable(relocate) + " WHERE RequestId IN ( " + ids + " )")) {
            while (cursor.moveToNext()) {
                statuses.put(cursor.getString(0), cursor.getInt(1));
            }
        }

        ArrayList<String> requestWithoutDocs = new ArrayList<>();

        for (String id : statuses.keySet()) {
            boolean[] requestData = requestsData.get(id);
            if (requestIds.length > 1
                    && requestData[0] && !requestData[1]
                    && (relocate == DetailsActivity.RequestType.INSTALL && statuses.get(id) != 9 && statuses.get(id) != status && status == 8
                    || relocate == DetailsActivity.RequestType.RELOCATE && statuses.get(id) != 8 && statuses.get(id) != status && status == 7)) {
                requestWithoutDocs.add(id);
            }
        }
        return requestWithoutDocs;
    }

    /**
     * Writes a fixed status to the given ids with SyncStatus 1, WasChanged 1 and Dlm now, as a
     * single statement outside runInTransaction, and returns the list size rather than the rows
     * written.
     */
    public static int saveChangesNoDocs(ArrayList<String> idsWithoutDocs, DetailsActivity.RequestType relocate) {
        StringBuilder changesIdsWithoutDocs = new StringBuilder();
        for (String id : idsWithoutDocs) {
            if (changesIdsWithoutDocs.length() > 0) {
                changesIdsWithoutDocs.append(", ");
            }
            changesIdsWithoutDocs.append(DatabaseUtils.sqlEscapeString(id));
        }
        String query = getStatusQuery(relocate);
        int finalStatus = relocate == DetailsActivity.RequestType.INSTALL ? 9 : 0;
        // Overrides the INSTALL choice only for RELOCATE: INSTALL gets 9, RELOCATE 8, any other
        // type 0.
        finalStatus = relocate == DetailsActivity.RequestType.RELOCATE ? 8 : finalStatus;
        int sync = 1;
        String requestIdsStr = changesIdsWithoutDocs.toString();
        MainDbProvider.execSQL(
                query.replace("[REQUEST_STATUS]", String.valueOf(finalStatus))
                        .replace("[SYNC]", String.valueOf(sync))
                        .replace("[REQUEST_ID]", requestIdsStr)
                        .replace("[WAS_CHANGES]", "1")
                        .replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance())))
        );
        return idsWithoutDocs.size();
    }

    /**
     * Returns the type's update template with its POS or target-outlet slot set to the row's own
     * column, so that value stays as stored; the remaining placeholders are for the caller. query
     * stays "" if type matches no case.
     */
    private static String getStatusQuery(DetailsActivity.RequestType type) {
        String query = "";
        switch (type) {
            case INSTALL:
                query = UPDATE_STATUS_INSTALL.replace("[POS_Id]", "prfi.POS_Id");
                break;
            case DEINSTALL:
                query = UPDATE_STATUS_DEINSTALL;
                break;
            case RELOCATE:
                query = UPDATE_STATUS_RELOCATION.replace("[OL_ID_TO]", "Ol_IdTo");
                break;
        }
        return query;
    }

    /**
     * History table per type; the history templates append "_E" for the edit copy.
     */
    private static String getHistoryTableName(DetailsActivity.RequestType type) {
        String historyTableName = "";
        switch (type) {
            case INSTALL:
                historyTableName = "tblPOSRequestForInstallHistory";
                break;
            case DEINSTALL:
                historyTableName = "tblPOSRequestForDeinstallHistory";
                break;
            case RELOCATE:
                historyTableName = "tblPOSRequestForMovementHistory";
                break;
        }
        return historyTableName;
    }

    /**
     * Escapes each value and joins them with commas for an IN list, so {a, b} becomes 'a','b'; an
     * empty array yields an empty string.
     */
    private static String toSqlLiterals(String[] values) {
        String[] literals = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            literals[i] = DatabaseUtils.sqlEscapeString(values[i]);
        }
        return StringUtils.join(literals, ",");
    }

    /**
     * Writes one request's new status. WasChanged is the expression SynchronizedStatus <>
     * RequestStatus, evaluated on the source row, so it compares the values held before this
     * change rather than using the constant 1 of the batch paths. A non-null posId or olId is
     * spliced in as a literal, replacing the POS for INSTALL or the target outlet for RELOCATE.
     */
    private static void saveChanges(String requestId, DetailsActivity.RequestType relocate, int status, Integer posId, Long olId, String comment) {
        String query = "";
        switch (relocate) {
            case INSTALL:
                query = posId != null ?
                        UPDATE_STATUS_INSTALL.replace("[POS_Id]", posId.toString()) :
                        UPDATE_STATUS_INSTALL.replace("[POS_Id]", "prfi.POS_Id");
                break;
            case DEINSTALL:
                query = UPDATE_STATUS_DEINSTALL;
                break;
            case RELOCATE:
                query = olId != null ?
                        UPDATE_STATUS_RELOCATION.replace("[OL_ID_TO]", olId.toString()) :
                        UPDATE_STATUS_RELOCATION.replace("[OL_ID_TO]", "Ol_IdTo");
                break;
        }
        MainDbProvider.execSQL(
                query.replace("[REQUEST_STATUS]", String.valueOf(status))
                        .replace("[SYNC]", String.valueOf(1))
                        .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId))
                        .replace("[WAS_CHANGES]", "SynchronizedStatus <> RequestStatus")
                        .replace("[Dlm]", String.valueOf(JulianDay.dateToJulianDay(Calendar.getInstance())))
        );

        // In BAT mode adds the approved-change history entries; this single-request path has no
        // declined step and does not use runInTransaction.
        if (Preferences.getObj().B_BAT_MODE.get()) {
            MainDbProvider.execSQL(SET_TEMP_STATUS_CHANGES_HISTORY_APPROVED
                    .replace("[historyTableName]", getHistoryTableName(relocate))
                    .replace("[REQUEST_ID]", DatabaseUtils.sqlEscapeString(requestId))
                    .replace("[comment]", TextUtils.isEmpty(comment) ? "null" : "trim('" + Utils.fixField(comment) + "')")
                    .replace("[status]", String.valueOf(status))
            );
        }
    }

    /**
     * Maps each id found in the type's base table to {AcceptWithoutContract > 0, active contract
     * count > 0}; ids not found get no entry. Example: an outlet with no character-of-sales row
     * and two contracts ending today or later gives {true, true}.
     */
    public static HashMap<String, boolean[]> getFlagAndDocsData(String[] idsArray, DetailsActivity.RequestType relocate) {
        HashMap<String, boolean[]> result = new HashMap<>();
        StringBuilder ids = new StringBuilder();
        for (String id : idsArray) {
            if (ids.length() > 0) {
                ids.append(", ");
            }
            ids.append(DatabaseUtils.sqlEscapeString(id));
        }
        String flagAndDocsExistsData = GET_FLAG_AND_DOCS_EXISTS_DATA.replace("[REQUEST_ID]", ids.toString()).replace("[TABLE]", getTable(relocate));
        // Movement requests hold the source outlet in OL_IDFrom; the other types use OL_ID.
        if (relocate == DetailsActivity.RequestType.RELOCATE) {
            flagAndDocsExistsData = flagAndDocsExistsData.replace("[OL_ID_FIELD]", "OL_IDFrom");
        } else {
            flagAndDocsExistsData = flagAndDocsExistsData.replace("[OL_ID_FIELD]", "OL_ID");
        }
        try (Cursor cursor = MainDbProvider.query(flagAndDocsExistsData)) {
            while (cursor.moveToNext()) {
                boolean[] flagAndDocs = new boolean[]{cursor.getShort(1) > 0, cursor.getShort(2) > 0};
                result.put(cursor.getString(0), flagAndDocs);
            }
        }
        return result;
    }

    /**
     * Single-id form; returns null when the id is not in the type's base table.
     */
    public static boolean[] getFlagAndDocsData(String id, DetailsActivity.RequestType relocate) {
        HashMap<String, boolean[]> data = getFlagAndDocsData(new String[]{id}, relocate);
        return data.get(id);
    }

    /**
     * Counts over all three types: -1 makes every branch of the BAT query true; otherwise the
     * three filters are joined with UNION ALL, so the total is the sum of the rows each filter
     * returns, with no duplicates removed.
     */
    public static int getCountOfUnconfirmedRequests() {
        if (!RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            return 0;
        }

        if (Preferences.getObj().B_BAT_MODE.get()) {
            return MainDbProvider.queryForInt(BAT_MODE_GET_COUNT_OF_REQUESTS_TO_APPLY.replace("[requestType]", "-1"));
        } else {
            return MainDbProvider.queryForInt("SELECT count(*) FROM ( "
                    + DbInstallationList.getDefaultFilter(false)
                    + "UNION ALL "
                    + DbMovementList.getDefaultFilter(false)
                    + "UNION ALL "
                    + "SELECT RequestId FROM " +
                    "(SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID " +
                    "FROM tblPOSRequestForDeinstall_E " +
                    "UNION ALL " +
                    "SELECT RequestId, SynchronizedStatus, RequestStatus, SyncStatus, Status, Ol_ID " +
                    "FROM tblPOSRequestForDeinstall l " +
                    "WHERE NOT EXISTS(" +
                    "SELECT 1 FROM tblPOSRequestForDeinstall_E e WHERE e.RequestId = l.RequestId )) lr " +
                    "WHERE lr.Status = 2 AND lr.SynchronizedStatus = lr.RequestStatus AND lr.RequestStatus IN (1, 2, 4) )");
        }
    }

    /**
     * True when any install, deinstall or movement _E table holds a row, that is, when edits
     * remain that neither saveRequests nor cancelRequest has cleared.
     */
    public static boolean isUnfinishedRelocationRequests() {
        return MainDbProvider.queryForString(SQL_GET_UNFINISHED_RELOCATION_REQUESTS) != null;
    }

    /**
     * Discards all pending edits and their history by emptying the six _E tables; base tables are
     * untouched.
     */
    public static void cancelRequest() {
        MainDbProvider.execBlock(new String[]{
                CANCEL_REQUESTS_FOR_INSTALL,
                CANCEL_REQUESTS_FOR_INSTALL_HISTORY,
                CANCEL_REQUESTS_FOR_DEINSTALL,
                CANCEL_REQUESTS_FOR_DEINSTALL_HISTORY,
                CANCEL_REQUESTS_FOR_RELOCATION,
                CANCEL_REQUESTS_FOR_RELOCATION_HISTORY});
    }


    /**
     * Commits each type in a fixed order: requests, history delete, history copy, then both of its
     * _E tables are emptied. The emptying must follow the copies, or the edits would be deleted
     * before reaching the base tables.
     */
    public static void saveRequests() {
        MainDbProvider.execBlock(new String[]{
                SAVE_REQUESTS_FOR_INSTALL,
                SAVE_REQUEST_FOR_INSTALL_HISTORY[0],
                SAVE_REQUEST_FOR_INSTALL_HISTORY[1],
                CANCEL_REQUESTS_FOR_INSTALL,
                CANCEL_REQUESTS_FOR_INSTALL_HISTORY,
                SAVE_REQUESTS_FOR_DEINSTALL,
                SAVE_REQUEST_FOR_DEINSTALL_HISTORY[0],
                SAVE_REQUEST_FOR_DEINSTALL_HISTORY[1],
                CANCEL_REQUESTS_FOR_DEINSTALL,
                CANCEL_REQUESTS_FOR_DEINSTALL_HISTORY,
                SAVE_REQUESTS_FOR_RELOCATION,
                SAVE_REQUEST_FOR_RELOCATION_HISTORY[0],
                SAVE_REQUEST_FOR_RELOCATION_HISTORY[1],
                CANCEL_REQUESTS_FOR_RELOCATION,
                CANCEL_REQUESTS_FOR_RELOCATION_HISTORY});
    }

    /**
     * True when the int read from the union is non-zero; the id is looked up in the base and _E
     * tables of all three request kinds.
     */
    public static boolean getExportedStatus(String id) {
        return MainDbProvider.queryForInt(GET_EXPORTED_STATUS.replace("[id]", DatabaseUtils.sqlEscapeString(id))) != 0;
    }
}
