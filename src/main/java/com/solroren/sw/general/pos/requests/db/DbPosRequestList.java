/*
 * Builds SQLite query text for the POS request screens and runs the content lookups tied to a
 * request. The install, deinstall and movement list queries return the same columns in the same
 * order, with null in the columns that do not apply, so getPosRequestList can map any string a
 * create method returns into PosRequestListModel rows. Placeholders in square brackets are filled
 * with String.replace. Numeric ids go in as they are, while string request ids have their single
 * quotes doubled so they stay inside their SQL literals. The content methods find a content id
 * linked to a request and then either unregister it through DbContent or only test whether such
 * content exists.
 */
package com.solroren.sw.general.pos.requests.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestListModel;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.module.content.db.DbContent;

import java.util.List;

public class DbPosRequestList {

    /**
     * Matches any of four entity types at once and keeps only the first row, so a request linked
     * to several content rows yields a single content id.
     */
    private static final String GET_CONTENT_ID_FOR_REQUEST_ID =
            "SELECT ContentID " +
                    "FROM tblContentByEntity_E " +
                    "WHERE EntityTypeId IN(34, 35, 36, 37) AND EntityId='[RequestId]' LIMIT 1";

    /**
     * Same lookup as above, but for one entity type chosen by the caller.
     */
    private static final String GET_INCORRECT_CONTENT_IDS =
            "SELECT ContentID " +
                    "FROM tblContentByEntity_E " +
                    "WHERE EntityTypeId=[entityTypeId] AND EntityId='[RequestId]' LIMIT 1";

    /**
     * A request counts as having content only when its link row, the content row and a
     * content-file row all exist, and both the link row and the file row have Status 2.
     */
    private static final String GET_REQUEST_HAS_CONTENT =
            "SELECT c.ContentID " +
                    "FROM tblContentByEntity_E ce, tblContent_E c, tblContentFiles_E cfe " +
                    "WHERE ce.EntityTypeId=[entityTypeId] AND ce.EntityId='[REQUEST_ID]' " +
                    "AND c.ContentID=ce.ContentID AND cfe.ContentID=ce.ContentID AND ce.Status=2 AND cfe.Status=2";

    /**
     * CanEdit is the SyncStatusFlag not-synced expression ANDed with RequestStatus=1. The date
     * condition keeps rows dated after the start of the day 30 days ago in local time, unless
     * tblPreferences holds row 668 with value '1', which removes the age limit. Rows come oldest
     * DLM first.
     */
    private static final String GET_REQUEST_FOR_INSTALL_SQL =
            "SELECT i.RequestId, " +
                    "null OLName, " +
                    "null OL_CodeTo, " +
                    "t.POSType_Name , " +
                    "w.Name , " +
                    "p.POS_Name , " +
                    "strftime('%d.%m.%Y', i.ExpectedDate) ExpectedDate, " +
                    "i.OutOfStock, " +
                    "null Reason, " +
                    "i.Comment, " +
                    SyncStatusFlag.qryIsNotSynced("i.SyncStatus") + " AND i.RequestStatus=1 CanEdit " +
                    "FROM vwPOSRequestForInstall i " +
                    "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = i.POSW_ID " +
                    "LEFT JOIN tblPOSTypes t ON t.POSType_Id = i.POSType_ID " +
                    "LEFT JOIN tblPOS p ON p.POS_Id = i.POS_Id " +
                    "WHERE i.Status = 2 AND i.OL_id = [OL_ID] " +
                    "AND (i.Date > julianday('now', 'localtime', '-30 days', 'start of day') OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')) " +
                    "ORDER BY i.DLM ASC ";

    /**
     * Unlike the install query, this one also filters by POS id, requires a matching tblPOS row
     * through the INNER JOIN, and turns the Reason key into its tblGlobalLookup text, or '' when
     * no lookup row matches.
     */
    private static final String GET_REQUEST_FOR_DEINSTALL_SQL =
            "SELECT d.RequestId, " +
                    "null OLName, " +
                    "null OL_CodeTo, " +
                    "null POSType_Name, " +
                    "w.Name , " +
                    "p.POS_Name , " +
                    "strftime('%d.%m.%Y', d.ExpectedDate) ExpectedDate, " +
                    "null OutOfStock, ifnull(gl.LValue,'') Reason, " +
                    "d.Comment, " +
                    SyncStatusFlag.qryIsNotSynced("d.SyncStatus") + " AND d.RequestStatus=1 CanEdit " +
                    "FROM vwPOSRequestForDeinstall d " +
                    "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = d.POSW_ID " +
                    "INNER JOIN tblPOS p ON p.POS_Id = d.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl ON gl.TableName='pos.tblRequestForDeinstall' AND gl.FieldName='Reason' AND gl.LKey = d.Reason " +
                    "WHERE d.POS_ID = [POS_ID] AND d.Status = 2 AND d.OL_id = [OL_ID] " +
                    "AND (d.Date > julianday('now', 'localtime', '-30 days', 'start of day') OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')) " +
                    "ORDER BY d.DLM ASC ";

    /**
     * Filters on the source outlet OL_IdFrom rather than OL_id. OLName comes from the destination
     * outlet OL_IdTo and stays null when that outlet is missing.
     */
    private static final String GET_REQUEST_FOR_MOVEMENT_SQL =
            "SELECT m.RequestId, " +
                    "o.OLName, " +
                    "m.OL_CodeTo, " +
                    "null POSType_Name, " +
                    "w.Name , " +
                    "p.POS_Name , " +
                    "strftime('%d.%m.%Y', m.ExpectedDate) ExpectedDate, " +
                    "null OutOfStock, ifnull(gl.LValue,'') Reason, " +
                    "m.Comment, " +
                    SyncStatusFlag.qryIsNotSynced("m.SyncStatus") + " AND m.RequestStatus=1 CanEdit " +
                    "FROM vwPOSRequestForMovement m " +
                    "INNER JOIN tblPOSWarehouses w ON w.POSW_ID = m.POSW_ID " +
                    "INNER JOIN tblPOS p ON p.POS_Id = m.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl ON gl.TableName='pos.tblRequestForMovement' AND gl.FieldName='Reason' AND gl.LKey = m.Reason " +
                    "LEFT JOIN tblOutlets o ON o.OL_Id = m.OL_IdTo " +
                    "WHERE m.POS_ID = [POS_ID] AND m.Status = 2 AND m.OL_IdFrom = [OL_ID] " +
                    "AND (m.Date > julianday('now', 'localtime', '-30 days', 'start of day') OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=668 AND PrefValue='1')) " +
                    "ORDER BY m.DLM ASC ";


    public static String createRequestForInstallList(long olId) { //SELECT FOR REQUEST_FOR_INSTALL
        return GET_REQUEST_FOR_INSTALL_SQL.replace("[OL_ID]", String.valueOf(olId));
    }

    public static String createRequestForDeinstallList(int posId, long olId) {
        return GET_REQUEST_FOR_DEINSTALL_SQL.replace("[POS_ID]", String.valueOf(posId)).replace("[OL_ID]", String.valueOf(olId));
    }

    public static String createRequestForMovementList(int posId, long olId) {
        return GET_REQUEST_FOR_MOVEMENT_SQL.replace("[POS_ID]", String.valueOf(posId)).replace("[OL_ID]", String.valueOf(olId));
    }

    /**
     * Runs the lookup at once instead of returning SQL. olId is a long, so it is appended without
     * quotes.
     */
    public static String getOlName(long olId) {
        return MainDbProvider.queryForString("SELECT OLName FROM tblOutlets WHERE OL_Id = " + olId);
    }

    /**
     * Accepts any string from the create methods above, since they all yield the same columns.
     */
    public static List<PosRequestListModel> getPosRequestList(String sql) {
        return PosRequestsDao.get().getPosRequestList(sql);
    }

    /**
     * Because of LIMIT 1, only the first matching content id is unregistered, and a request with
     * no linked content leaves everything unchanged. A null requestId throws NullPointerException
     * from replace. The cursor is closed by try-with-resources.
     */
    public static void deleteRequestContent(String requestId) {
        final String selectRequestContent = DbPosRequestList.GET_CONTENT_ID_FOR_REQUEST_ID.replace("[RequestId]", requestId.replace("'", "''"));
        try (Cursor cursor = MainDbProvider.query(selectRequestContent)) {
            if (cursor.moveToFirst()) {
                String contentId = cursor.getString(0);
                // The id is wrapped in single quotes before being passed to DbContent.
                DbContent.unregisterContentsFromMdb("'" + contentId + "'");
            }
        }
    }

    /**
     * Works like deleteRequestContent, but searches only the one entity type given.
     */
    public static void deleteIncorrectContent(String requestId, int entityTypeId) {
        final String selectRequestContent = GET_INCORRECT_CONTENT_IDS.replace("[entityTypeId]", String.valueOf(entityTypeId))
                .replace("[RequestId]", requestId.replace("'", "''"));
        try (Cursor cursor = MainDbProvider.query(selectRequestContent)) {
            if (cursor.moveToFirst()) {
                String contentId = cursor.getString(0);
                DbContent.unregisterContentsFromMdb("'" + contentId + "'");
            }
        }
    }

    /**
     * Example: requestId a'b becomes 'a''b' in the query. hasRows then reports whether the join
     * returned at least one row.
     */
    public static boolean hasContent(String requestId, int entityTypeId) {
        final String query = GET_REQUEST_HAS_CONTENT.replace("[REQUEST_ID]", requestId.replace("'", "''"))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return MainDbProvider.hasRows(query);
    }
}
