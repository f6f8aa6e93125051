/*
 * Reads and updates outlet create, edit and delete requests in SQLite. Each request type lives in
 * its own table, and the queries merge the three tables with UNION into one row set, tagging each
 * row with its type. The static helpers run one-off checks and updates through MainDbProvider,
 * putting a request ID into placeholder tokens after doubling its single quotes. The two nested
 * command classes build their query text once, in the constructor, by swapping bracketed tokens
 * for localized labels and a sync filter, and they pass that text to RequestsDao on every getItems
 * call. The query constants are built when the class loads, including the ERequestType ids joined
 * into them, and they are fixed strings from then on.
 */
package com.solroren.sw.SWE.requests.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsDao;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsNotificationsModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.requests.ERequestType;

import java.util.List;

/**
 * Has no instance state: every field is a static final string, and every public entry point is
 * static or a nested command class.
 */
public class DbRequests
{
    /**
     * These three tables carry the _E suffix and are used only by setCoordinates and
     * GET_UNSAVED_REQUEST. The not-viewed, mark-viewed, notification and list queries read the
     * tblOutlet*Request tables without the suffix.
     */
    private static final String CREATE_REQUEST_TABLE      = "tblOutletCreateRequest_E";
    private static final String EDIT_REQUEST_TABLE        = "tblOutletEditRequest_E";
    private static final String DELETE_REQUEST_TABLE      = "tblOutletDeleteRequest_E";

    /**
     * A row counts as not viewed when Viewed=0, SyncStatus=0 and Status<>0, and delete requests
     * with Status 1 are already dropped in the inner select. The notification list query applies
     * these same filters, so the flag and the list describe the same rows. UNION ALL keeps
     * duplicate rows, which does not change a yes/no existence check.
     */
    private static final String GET_NOT_VIEWED_REQUESTS   = "SELECT " +
                                                            "c.RequestID RequestID, " +
                                                            "c.Viewed Viewed, " +
                                                            "c.Status Status " +
                                                            "FROM (" +
                                                            "SELECT cr.RequestID RequestID, cr.Viewed Viewed, cr.SyncStatus SyncStatus, cr.Status Status FROM tblOutletCreateRequest cr " +
                                                            "UNION ALL " +
                                                            "SELECT er.RequestID RequestID, er.Viewed Viewed, er.SyncStatus SyncStatus, er.Status Status FROM tblOutletEditRequest er " +
                                                            "UNION ALL " +
                                                            "SELECT d.RequestID RequestID, d.Viewed Viewed, d.SyncStatus SyncStatus, d.Status Status FROM tblOutletDeleteRequest d WHERE d.Status<>1" +
                                                            ") c " +
                                                            "WHERE c.Viewed=0 AND c.SyncStatus=0 AND c.Status<>0";

    /**
     * Holds three separate updates, one per request table, and setRequestsViewed runs them
     * together. They clear every row with Viewed=0 whatever its SyncStatus or Status, so they also
     * mark rows that the not-viewed query never counted, such as delete requests with Status 1.
     */
    private static final String SET_REQUESTS_VIEWED[]     = { "UPDATE tblOutletCreateRequest SET Viewed=1 WHERE Viewed=0 ",
                                                              "UPDATE tblOutletEditRequest SET Viewed=1 WHERE Viewed=0 ",
                                                              "UPDATE tblOutletDeleteRequest SET Viewed=1 WHERE Viewed=0 " };

    /**
     * Returns at most one row because of LIMIT 1, and with no ORDER BY the query does not fix
     * which row comes back when several tables hold rows. RequestTypeId is a number joined into
     * the text at class load: every row from the create table carries OutletCreation's id, and so
     * on. UNION, unlike UNION ALL, also removes identical rows, and a null OL_Id comes back as 0.
     */
    private static final String GET_UNSAVED_REQUEST       = "SELECT " +
                                                            "c.RequestID RequestID, " +
                                                            "ifnull(c.OL_Id, 0) OL_Id, " +
                                                            "c.RequestTypeId RequestTypeId " +
                                                            "FROM (" +
                                                            "SELECT cr.RequestID RequestID, cr.OL_Id OL_Id, " + ERequestType.OutletCreation.getId() + " RequestTypeId FROM " + CREATE_REQUEST_TABLE + " cr " +
                                                            "UNION " +
                                                            "SELECT er.RequestID RequestID, er.OL_Id OL_Id, " + ERequestType.OutletEdit.getId() + " RequestTypeId FROM " + EDIT_REQUEST_TABLE + " er " +
                                                            "UNION " +
                                                            "SELECT d.RequestID RequestID, d.OL_Id OL_Id, " + ERequestType.OutletDelete.getId() + " RequestTypeId FROM " + DELETE_REQUEST_TABLE + " d " +
                                                            ") c " +
                                                            "LIMIT 1";

    private static final String GET_COORDINATES           = "SELECT " +
                                                            "Longitude, " +
                                                            "Latitude " +
                                                            "FROM [TABLE] " +
                                                            "WHERE RequestID='[REQUEST_ID]'";

    /**
     * setCoordinates fills these tokens. [TABLE] takes a table name, [LATITUDE] and [LONGITUDE]
     * take bare numeric text with no quotes, and [REQUEST_ID] takes an already escaped string
     * placed inside the quotes shown.
     */
    private static final String SET_COORDINATES           = "UPDATE '[TABLE]' " +
                                                            "SET Latitude=[LATITUDE], Longitude=[LONGITUDE] " +
                                                            "WHERE RequestID='[REQUEST_ID]'";

    /**
     * Yields one ContentID row per content item linked to the request through
     * tblContentByEntity_E, but only when both the entity link and the matching tblContentFiles_E
     * row have Status 2. Because these are inner joins, content without a file row never matches.
     * requestHasContent only asks whether any row exists.
     */
    private static final String GET_REQUEST_HAS_CONTENT   = "SELECT c.ContentID FROM tblContent_E c INNER JOIN tblContentByEntity_E ce ON "
                                                            + "c.ContentID = ce.ContentID INNER JOIN tblContentFiles_E cfe ON c.ContentID = cfe.ContentID "
                                                            + "WHERE ce.Status = 2"
                                                            + " AND ce.EntityId = '[REQUEST_ID]' AND cfe.Status = 2";

    /**
     * Compares two counts and yields 1 if they are equal and 0 if not. The left count is the
     * request's finished (Draft = 0) responses: tblQuestionnaireResponse rows count only if
     * tmpQuestionnaireResponse holds no draft for the request, and tmp rows count only if the main
     * table holds no row at all for it. The right count is the questionnaires with Destination 1
     * and Type 1 whose validity range includes today's local start of day. Example: 2 active
     * questionnaires and 2 finished responses give 1, while 1 response gives 0. With no active
     * questionnaires and no responses, 0 equals 0 and gives 1.
     */
    private static final String GET_REQUEST_HAS_RESPONSES = "SELECT count (Response_Id)=(SELECT count(Document_Id) FROM tblQuestionnaireOnVisit "
                                                                + "WHERE Destination = 1 AND Type = 1 "
                                                                + "AND julianday('now','localtime','start of day') BETWEEN ValidFromDate AND ValidToDate) "
                                                            + "FROM (SELECT Response_Id FROM tblQuestionnaireResponse "
                                                                + "WHERE RequestID = '[REQUEST_ID]' AND Draft = 0 "
                                                                + "AND NOT EXISTS(SELECT Response_Id FROM tmpQuestionnaireResponse"
                                                                    + " WHERE RequestID = '[REQUEST_ID]' AND Draft = 1)"
                                                                + "UNION ALL SELECT Response_Id FROM tmpQuestionnaireResponse"
                                                                    + " WHERE RequestID = '[REQUEST_ID]' AND Draft = 0 "
                                                                + "AND NOT EXISTS(SELECT Response_Id FROM tblQuestionnaireResponse "
                                                                    + "WHERE RequestID = '[REQUEST_ID]'))";

    // Notifications list
    private static final String GET_REQUESTS_NOTIFICATIONS_LIST = "SELECT " +
                                                                  "c.RequestID RequestID," +
                                                                  "c.OLTradingName OLTradingName," +
                                                                  "c.OLDeliveryAddress OLDeliveryAddress," +
                                                                  "c.Status Status," +
                                                                  "ifnull(c.CommentCanceling, '') CommentCanceling," +
                                                                  "ifnull(c.ReasonsCancelingName, '') ReasonsCancelingName," +
                                                                  "c.SyncStatus SyncStatus, " +
                                                                  "c.RequestType RequestType, " +
                                                                  "c.Viewed Viewed " +
                                                                  "FROM (" +
                                                                  "SELECT cr.RequestID RequestID," +
                                                                  "cr.OLTradingName OLTradingName," +
                                                                  "cr.Status Status," +
                                                                  "cr.OLDeliveryAddress OLDeliveryAddress," +
                                                                  "cr.ReasonsCanceling ReasonsCanceling," +
                                                                  "cr.CommentCanceling CommentCanceling," +
                                                                  "gl_c.LValue ReasonsCancelingName," +
                                                                  "cr.SyncStatus SyncStatus, " +
                                                                  "'[CREATE]' RequestType, " +
                                                                  "cr.Viewed Viewed " +
                                                                  "FROM tblOutletCreateRequest cr " +
                                                                  "LEFT JOIN tblGlobalLookup gl_c ON gl_c.LKey = cr.ReasonsCanceling AND gl_c.TableName LIKE '%tblOutletCreateRequest' AND gl_c.FieldName = 'ReasonsCanceling'" +
                                                                  " UNION ALL " +
                                                                  "SELECT er.RequestID RequestID," +
                                                                  "er.OLTradingName OLTradingName," +
                                                                  "er.Status Status,er.OLDeliveryAddress OLDeliveryAddress," +
                                                                  "er.ReasonsCanceling ReasonsCanceling," +
                                                                  "er.CommentCanceling CommentCanceling," +
                                                                  "gl_c.LValue ReasonsCancelingName," +
                                                                  "er.SyncStatus SyncStatus, " +
                                                                  "'[EDIT]' RequestType, " +
                                                                  "er.Viewed Viewed " +
                                                                  "FROM tblOutletEditRequest er " +
                                                                  "LEFT JOIN tblGlobalLookup gl_c ON gl_c.LKey = er.ReasonsCanceling AND gl_c.TableName LIKE '%tblOutletEditRequest' AND gl_c.FieldName = 'ReasonsCanceling'" +
                                                                  " UNION ALL " +
                                                                  "SELECT d.RequestID RequestID," +
                                                                  "ifnull(d.OLTradingName, o.OLTradingName) OLTradingName," +
                                                                  " d.Status Status," +
                                                                  "ifnull(d.OLDeliveryAddress, o.OLDeliveryAddress) OLDeliveryAddress," +
                                                                  " d.ReasonsCanceling ReasonsCanceling," +
                                                                  "d.CommentCanceling CommentCanceling," +
                                                                  "gl_c.LValue ReasonsCancelingName," +
                                                                  "d.SyncStatus SyncStatus, " +
                                                                  "'[DELETE]' RequestType, " +
                                                                  "d.Viewed Viewed " +
                                                                  "FROM tblOutletDeleteRequest d " +
                                                                  "LEFT JOIN tblOutlets o ON o.OL_Id = d.OL_id " +
                                                                  "LEFT JOIN tblGlobalLookup gl_c ON gl_c.LKey = d.ReasonsCanceling AND gl_c.TableName LIKE '%tblOutletDeleteRequest' AND gl_c.FieldName = 'ReasonsCanceling' " +
                                                                  "WHERE d.Status<>1" +
                                                                  ") c " +
                                                                  "WHERE c.SyncStatus=0 AND c.Viewed=0 AND c.Status<>0";

    // Requests list
    private static final String GET_REQUESTS_LIST         = "SELECT " +
                                                            "c.RequestID RequestID, " +
                                                            "ifnull(c.OL_Id, 0) OL_Id, " +
                                                            "c.OLTradingName OLTradingName, " +
                                                            "date(c.CreationDate) CreateDate, " +
                                                            "c.OLDeliveryAddress OLDeliveryAddress, " +
                                                            "c.Status Status, " +
                                                            "c.StatusName StatusName, " +
                                                            "c.StatusResult StatusResult, " +
                                                            "c.ReasonsCanceling ReasonsCanceling, " +
                                                            "c.CommentCanceling CommentCanceling, " +
                                                            "c.ReasonsCancelingName ReasonsCancelingName, " +
                                                            "c.RequestType RequestType, " +
                                                            "c.RequestTypeId RequestTypeId, " +
                                                            "c.SyncStatus SyncStatus " +
                                                            "FROM (" +
                                                            "SELECT " +
                                                            "cr.RequestID RequestID, " +
                                                            "cr.OL_Id OL_Id, " +
                                                            "cr.OLTradingName OLTradingName, " +
                                                            "cr.CreationDate CreationDate, " +
                                                            "cr.Status Status, " +
                                                            "cr.OLDeliveryAddress OLDeliveryAddress, " +
                                                            "gl.LValue StatusName, " +
                                                            "CASE " +
                                                            "WHEN cr.Status = 2 THEN '[OUTLET_CREATED]' " +
                                                            "WHEN cr.Status = 9 THEN '[OUTLET_CREATE_CANCELED]' " +
                                                            "WHEN cr.Status = 0 THEN '[NEW]' " +
                                                            "END StatusResult, " +
                                                            "cr.ReasonsCanceling ReasonsCanceling, " +
                                                            "cr.CommentCanceling CommentCanceling, " +
                                                            "gl_c.LValue ReasonsCancelingName, " +
                                                            "'[CREATE]' RequestType, " +
                                                            ERequestType.OutletCreation.getId() + " RequestTypeId, " +
                                                            "cr.SyncStatus SyncStatus " +
                                                            "FROM tblOutletCreateRequest cr " +
                                                            "LEFT JOIN tblGlobalLookup gl ON gl.LKey = cr.Status AND gl.TableName LIKE '%tblOutletCreateRequest' AND gl.FieldName = 'Status' " +
                                                            "LEFT JOIN tblGlobalLookup gl_c ON gl_c.LKey = cr.ReasonsCanceling AND gl_c.TableName LIKE '%tblOutletCreateRequest' AND gl_c.FieldName = 'ReasonsCanceling'" +
                                                            " UNION ALL " +
                                                            "SELECT " +
                                                            "er.RequestID RequestID, " +
                                                            "er.OL_Id OL_Id, " +
                                                            "er.OLTradingName OLTradingName, " +
                                                            "er.CreationDate CreationDate, " +
                                                            "er.Status Status, " +
                                                            "er.OLDeliveryAddress OLDeliveryAddress, " +
                                                            "gl.LValue StatusName, " +
                                                            "CASE " +
                                                                "WHEN er.Status = 2 THEN '[OUTLET_EDITED]' " +
                                                                "WHEN er.Status = 9 THEN '[OUTLET_EDIT_CANCELED]' " +
                                                                "WHEN er.Status = 0 THEN '[NEW]' " +
                                                            "END StatusResult, " +
                                                            "er.ReasonsCanceling ReasonsCanceling, " +
                                                            "er.CommentCanceling CommentCanceling, " +
                                                            "gl_c.LValue ReasonsCancelingName, " +
                                                            "'[EDIT]' RequestType, " +
                                                            ERequestType.OutletEdit.getId() + " RequestTypeId, " +
                                                            "er.SyncStatus SyncStatus " +
                                                            "FROM tblOutletEditRequest er " +
                                                            "LEFT JOIN tblGlobalLookup gl ON gl.LKey = er.Status AND gl.TableName LIKE '%tblOutletEditRequest' AND gl.FieldName = 'Status' " +
                                                            "LEFT JOIN tblGlobalLookup gl_c ON gl_c.LKey = er.ReasonsCanceling AND gl_c.TableName LIKE '%tblOutletEditRequest' AND gl_c.FieldName = 'ReasonsCanceling'" +
                                                            " UNION ALL " +
                                                            "SELECT " +
                                                            "d.RequestID RequestID, " +
                                                            "d.OL_Id OL_Id, " +
                                                            "ifnull(d.OLTradingName, o.OLTradingName) OLTradingName, " +
                                                            "d.CreationDate CreationDate, " +
                                                            "d.Status Status, " +
                                                            "ifnull(d.OLDeliveryAddress, o.OLDeliveryAddress) OLDeliveryAddress, " +
                                                            "gl.LValue StatusName, " +
                                                            "CASE " +
                                                                "WHEN d.Status = 2 THEN '[OUTLET_DELETED]' " +
                                                                "WHEN d.Status = 9 THEN '[OUTLET_DELETE_CANCELED]' " +
                                                                "WHEN d.Status = 0 THEN '[NEW]' " +
                                                                "ELSE (SELECT LValue FROM tblGlobalLookup WHERE TableName='dbo.tblOutletDeleteRequest' AND FieldName='Status' AND LKey=1)" +
                                                            "END StatusResult, " +
                                                            "d.ReasonsCanceling ReasonsCanceling, " +
                                                            "d.CommentCanceling CommentCanceling, " +
                                                            "gl_c.LValue ReasonsCancelingName, " +
                                                            "'[DELETE]' RequestType, " +
                                                            ERequestType.OutletDelete.getId() + " RequestTypeId, " +
                                                            "d.SyncStatus SyncStatus " +
                                                            "FROM tblOutletDeleteRequest d " +
                                                            "LEFT JOIN tblOutlets o ON o.OL_Id = d.OL_id " +
                                                            "LEFT JOIN tblGlobalLookup gl ON gl.LKey = d.Status AND gl.TableName LIKE '%tblOutletDeleteRequest' AND gl.FieldName = 'Status' " +
                                                            "LEFT JOIN tblGlobalLookup gl_c ON gl_c.LKey = d.ReasonsCanceling AND gl_c.TableName LIKE '%tblOutletDeleteRequest' AND gl_c.FieldName = 'ReasonsCanceling' " +
                                                            ") c " +
                                                            "WHERE [SYNCH_STATUS] ORDER BY c.CreationDate DESC";


    /**
     * When synced is true the list keeps rows with SyncStatus=0, and when false it keeps rows with
     * SyncStatus<>0. The query text, including the localized labels, is fixed when this call
     * builds the command, so a command kept across a locale change keeps the labels it was built
     * with.
     */
    public static DbRequestsListCmd createRequestsList(boolean synced)
    {
        return new DbRequestsListCmd(synced);
    }

    /**
     * The constructor of DbRequestsNotificationsListCmd is private, so code outside DbRequests can
     * only get one through this method.
     */
    public static DbRequestsNotificationsListCmd createRequestsNotificationsList()
    {
        return new DbRequestsNotificationsListCmd();
    }

    /**
     * Writes both coordinates to the row whose RequestID matches in the _E table chosen by type.
     * If no row matches, the update changes nothing.
     */
    public static void setCoordinates(float latitude, float longitude, String requestId, ERequestType type)
    {
        // Picks the table from the request type. Any other value, null included, leaves table as
        // an empty string.
        String table  = (type == ERequestType.OutletCreation) ?
                         DbRequests.CREATE_REQUEST_TABLE :
                         (type == ERequestType.OutletEdit) ?
                         DbRequests.EDIT_REQUEST_TABLE :
                         (type == ERequestType.OutletDelete) ?
                         DbRequests.DELETE_REQUEST_TABLE : "";

        // Each token is replaced in order. For example, latitude 50.45f, longitude 30.52f and
        // requestId "A'1" give SET Latitude=50.45, Longitude=30.52 WHERE RequestID='A''1', because
        // String.valueOf(float) prints the shortest decimal that reads back as the same float.
        MainDbProvider.execSQL(SET_COORDINATES.replace("[TABLE]", table)
                                              .replace("[LATITUDE]", String.valueOf(latitude))
                                              .replace("[LONGITUDE]", String.valueOf(longitude))
                                              .replace("[REQUEST_ID]", escapeLiteral(requestId)));
    }

    /**
     * Doubles every single quote so the value stays inside one single-quoted SQLite literal:
     * "O'Neil" becomes "O''Neil". Calling it with null throws NullPointerException, so every
     * caller must pass a non-null ID.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Hands GET_NOT_VIEWED_REQUESTS unchanged to MainDbProvider.hasRows. The query has no
     * placeholders, so nothing needs substituting.
     */
    public static boolean hasNotViewedRequests()
    {
        return MainDbProvider.hasRows(GET_NOT_VIEWED_REQUESTS);
    }

    /**
     * Runs all three update statements through MainDbProvider.execBlock. Once they have run, no
     * row keeps Viewed=0, so the not-viewed query finds nothing until a row with Viewed=0 is
     * written again.
     */
    public static void setRequestsViewed()
    {
        MainDbProvider.execBlock(SET_REQUESTS_VIEWED);
    }

    /**
     * String.replace swaps every occurrence of [REQUEST_ID] (one here), using the escaped ID.
     */
    public static boolean requestHasContent(String requestID)
    {
        return MainDbProvider.hasRows(GET_REQUEST_HAS_CONTENT.replace("[REQUEST_ID]", escapeLiteral(requestID)));
    }

    /**
     * All four [REQUEST_ID] tokens are replaced by a single String.replace call. The query yields
     * the SQLite comparison result, 1 when the response count matches the active questionnaire
     * count and 0 otherwise, so comparing with 1L turns it into a boolean.
     */
    public static boolean requestHasResponses(String requestID)
    {
        return MainDbProvider.queryForLong(GET_REQUEST_HAS_RESPONSES.replace("[REQUEST_ID]", escapeLiteral(requestID))) == 1L;
    }

    /**
     * Returns only the SQL text and does not run it, so the caller decides how to execute it and
     * read the columns RequestID, OL_Id and RequestTypeId.
     */
    public static String getUnsavedRequestSql()
    {
        return GET_UNSAVED_REQUEST;
    }

    /**
     * Stores its finished query in the mSqlCmd field inherited from SqlCmd and fills it once, in
     * the constructor.
     */
    public static class DbRequestsListCmd extends SqlCmd
    {
        /**
         * The synced flag picks the SyncStatus filter used by update.
         */
        public DbRequestsListCmd(boolean synced)
        {
            update(synced);
        }

        /**
         * Runs the stored query anew through RequestsDao on every call, so each call sees the
         * current table contents while the filter and labels stay as they were built.
         */
        public List<RequestsModel> getItems()
        {
            return RequestsDao.get().getRequestsList(mSqlCmd);
        }

        /**
         * Fills GET_REQUESTS_LIST into mSqlCmd. Each branch's CASE maps Status 2 to a done label,
         * 9 to a canceled label and 0 to [NEW]. For create and edit rows any other status gives
         * NULL, while delete rows fall back to the lookup value stored under LKey=1 for
         * 'dbo.tblOutletDeleteRequest'. Rows come back newest first by CreationDate, CreateDate
         * holds only the date part, and a null OL_Id becomes 0.
         */
        private void update(boolean synced)
        {
            // The token is replaced with a filter on the merged alias c, so it applies across all
            // three request tables.
            String synch_status = (synced) ? "c.SyncStatus=0" : "c.SyncStatus<>0";
            // Every token is bracketed and distinct, so the order of replacements does not matter.
            // The labels are placed inside the single-quoted literals already present in the
            // query, and the type labels become the RequestType column. The delete branch takes
            // the trading name and address from tblOutlets when the request row leaves them null.
            mSqlCmd = GET_REQUESTS_LIST
                    .replace("[NEW]", SalesWorksApplication.getContext().getString(R.string.label_request_new))
                    .replace("[CREATE]", SalesWorksApplication.getContext().getString(R.string.label_request_to_create_from))
                    .replace("[EDIT]", SalesWorksApplication.getContext().getString(R.string.label_request_to_edit_from))
                    .replace("[DELETE]", SalesWorksApplication.getContext().getString(R.string.label_request_to_delete_from))
                    .replace("[OUTLET_CREATED]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_created))
                    .replace("[OUTLET_CREATE_CANCELED]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_create_canceled))
                    .replace("[OUTLET_EDITED]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_edited))
                    .replace("[OUTLET_EDIT_CANCELED]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_edit_canceled))
                    .replace("[OUTLET_DELETED]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_deleted))
                    .replace("[OUTLET_DELETE_CANCELED]", SalesWorksApplication.getContext().getString(R.string.label_outlet_request_delete_canceled))
                    .replace("[SYNCH_STATUS]", synch_status);
        }
    }

    /**
     * Unlike DbRequestsListCmd it does not extend SqlCmd, so it declares its own query field and
     * has no filter argument.
     */
    public static class DbRequestsNotificationsListCmd
    {
        /**
         * Set once by update in the constructor and read by getItems.
         */
        private String mSqlCmd;

        /**
         * Private, so code outside DbRequests reaches it only through
         * createRequestsNotificationsList.
         */
        private DbRequestsNotificationsListCmd()
        {
            update();
        }

        /**
         * Runs the stored query through RequestsDao on every call, returning unviewed, unsynced
         * requests with a nonzero status, as the not-viewed check defines them.
         */
        public List<RequestsNotificationsModel> getItems()
        {
            return RequestsDao.get().getRequestsNotificationsModels(mSqlCmd);
        }

        /**
         * Fills GET_REQUESTS_NOTIFICATIONS_LIST, where the three type tokens become the
         * RequestType column, using notification labels that differ from those in the requests
         * list. Canceling comment and reason name come back as empty strings instead of null, and
         * the reason name is looked up in tblGlobalLookup by a TableName suffix match.
         */
        private void update()
        {
            // Only the three type tokens occur in this query, so these three replacements leave no
            // bracketed placeholder unresolved.
            mSqlCmd = GET_REQUESTS_NOTIFICATIONS_LIST
                    .replace("[CREATE]", SalesWorksApplication.getContext().getString(R.string.label_reques_notification_to_create))
                    .replace("[EDIT]", SalesWorksApplication.getContext().getString(R.string.label_reques_notification_to_edit))
                    .replace("[DELETE]", SalesWorksApplication.getContext().getString(R.string.label_reques_notification_to_delete));
        }
    }
}
