/*
 * Builds and tracks outgoing sync requests for personal tasks and their attached content, and
 * merges the server's reply back into the local tables. createRequest serializes modified rows
 * into an XML body and queues it in pTaskSync with status 0. getRecentUnsentRequest reads that
 * body back, and markRequestAsSent, increaseTryCount and markRequestAsNotified move a request
 * through status 0, 1 and 2. importData reads reply rows from an export table, grouped by
 * RecordType, and loads or deletes local rows. getTokenToNotifyList and
 * getContentReadyRequestByContent find a stored request by substring matching on its comma-joined
 * tasksToUpload list.
 */
package com.solroren.sw.general.personal_task.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

import java.util.List;

public class DbPersonalTasksFastSync {

    private DbPersonalTasksFastSync() {
    }

    /**
     * Two statements run by createRequest as one block. The first trims the log: with a max rowid
     * of 5000, rows below 4000 are deleted. The second inserts one new request. Because the final
     * SELECT has no FROM clause, it yields exactly one row on every call, even when nothing is
     * modified. Each group_concat with a '' separator joins elements with no delimiter. When a CTE
     * has no rows, group_concat returns NULL and the enclosing ifnull drops that whole section.
     * Optional columns are wrapped in ifnull, so a NULL value omits its tag instead of emptying
     * the element.
     */
    private static final String[] SQL_MAKE_EXPORT_REQUEST = new String[]{
            "DELETE FROM pTaskSync WHERE rowid<(SELECT max(rowid)-1000 FROM pTaskSync)",
            "WITH task AS " +
                    "(SELECT group_concat('<t>" +
                    "<PersonalTaskId>'||t.PersonalTaskId||'</PersonalTaskId>" +
                    "<TaskType_ID>'||t.TaskType_ID||'</TaskType_ID>" +
                    "<TaskName>'||t.TaskName||'</TaskName>" +
                    "<Description>'||t.Description||'</Description>" +
                    "<TaskSource>'||t.TaskSource||'</TaskSource>" +
                    "<CreatorId>'||t.CreatorId||'</CreatorId>" +
                    "<OrgStructureID>'||t.OrgStructureID||'</OrgStructureID>" +
                    "<CreationDate>'||datetime(t.CreationDate)||'</CreationDate>" +
                    "<StartDate>'||datetime(t.StartDate)||'</StartDate>" +
                    "<EndDate>'||datetime(t.EndDate)||'</EndDate>" +
                    "<IsRequired>'||t.IsRequired||'</IsRequired>" +
                    "<IsRepeated>'||t.IsRepeated||'</IsRepeated>" +
                    "<InstantNotificationEnabled>'||t.InstantNotificationEnabled||'</InstantNotificationEnabled>" +
                    "<ConfirmationRequired>'||t.ConfirmationRequired||'</ConfirmationRequired>" +
                    "<Status>'||t.Status||'</Status>" +
                    "</t>','') requestBody," +
                    "group_concat(t.PersonalTaskId) tasksToUpload " +
                    "FROM tblPersonalTasks t " +
                    "WHERE t.isModified AND t.InstantNotificationEnabled AND " + SyncStatusFlag.qryIsNotSynced("t.SyncStatus") + ")," +
                    "taskCompletion AS (" +
                    "SELECT group_concat('<tc>" +
                    "<TaskId>'||c.TaskId||'</TaskId>" +
                    "<PersonalTaskId>'||c.PersonalTaskId||'</PersonalTaskId>" +
                    "<ExecutionStatus>'||c.ExecutionStatus||'</ExecutionStatus>" +
                    "<ExecutionDate>'||datetime(c.ExecutionDate)||'</ExecutionDate>" +
                    "'||ifnull('<ExecutionComment>'||c.ExecutionComment||'</ExecutionComment>','')||" +
                    "ifnull('<ExecutorId>'||c.ExecutorId||'</ExecutorId>','')||" +
                    "'<Confirmed>'||c.Confirmed||'</Confirmed>" +
                    "<ConfirmationStatus>'||c.ConfirmationStatus||'</ConfirmationStatus>" +
                    "'||ifnull('<ConfirmationDate>'||datetime(c.ConfirmationDate)||'</ConfirmationDate>','')||" +
                    "ifnull('<ConfirmationComment>'||c.ConfirmationComment||'</ConfirmationComment>','')||" +
                    "ifnull('<ConfirmatorId>'||c.ConfirmatorId||'</ConfirmatorId>','')||" +
                    "'<IsViewed>'||c.IsViewed||'</IsViewed>" +
                    "</tc>','') requestBody," +
                    "group_concat(c.PersonalTaskId) tasksToUpload " +
                    "FROM tblPersonalTaskCompletion c, tblPersonalTasks t " +
                    "WHERE c.isModified AND c.PersonalTaskId=t.PersonalTaskId AND t.InstantNotificationEnabled AND " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + "), " +
                    "content AS (" +
                    "SELECT c.ContentID " +
                    "FROM tblPersonalTasks t, " +
                    "tblContentByEntity ce, " +
                    "tblContent c " +
                    "WHERE t.InstantNotificationEnabled AND ce.EntityTypeID=46 AND t.PersonalTaskId=ce.EntityId AND ce.ContentID=c.ContentID AND " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " UNION ALL " +
                    "SELECT c.ContentID " +
                    "FROM tblPersonalTasks t, " +
                    "tblPersonalTaskCompletion tc, " +
                    "tblContentByEntity ce, " +
                    "tblContent c " +
                    "WHERE t.InstantNotificationEnabled AND t.PersonalTaskId=tc.PersonalTaskId AND ce.EntityTypeID=47 AND tc.TaskId=ce.EntityId AND ce.ContentID=c.ContentID AND " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + ") " +
                    "INSERT INTO pTaskSync (requestBody, tasksToUpload, status)" +
                    "SELECT '<sync>'||" +
                    "ifnull((SELECT '<task>'||requestBody||'</task>' FROM task),'')||" +
                    "ifnull((SELECT '<taskCompletion>'||requestBody||'</taskCompletion>' FROM taskCompletion),'')||" +
                    "ifnull('<content>'||(" +
                    "SELECT group_concat('<content>" +
                    "<ContentID>'||c.ContentID||'</ContentID>" +
                    "'||ifnull('<ContentName>'||c.ContentName||'</ContentName>', '')||" +
                    "ifnull('<Description>'||c.Description||'</Description>', '')||" +
                    "'<EntityTypeId>'||e.EntityTypeId||'</EntityTypeId>" +
                    "<EntityId>'||lower(substr(e.EntityId,2,36))||'</EntityId>" +
                    "<Status>'||c.Status||'</Status>" +
                    "</content>','') " +
                    "FROM content cl, " +
                    "tblContent c, " +
                    "tblContentByEntity e " +
                    "WHERE cl.ContentID=c.ContentID " +
                    "AND c.ContentID=e.ContentID AND e.EntityTypeId IN(46,47) " +
                    "AND c.ContentID IN(SELECT ContentID FROM tblContentFiles)" +
                    ")||" +
                    "(SELECT group_concat('< file>" +
                    "<ContentFileID>'||f.ContentFileID||'</ContentFileID>" +
                    "<ContentID>'||f.ContentID||'</ContentID>" +
                    "<ContentFileName>'||f.ContentFileName||'</ContentFileName>" +
                    "<ContentFileUniqueName>'||f.ContentFileUniqueName||'</ContentFileUniqueName>" +
                    "<Status>'||f.Status||'</Status>" +
                    "'||ifnull('<Hash>'||f.Hash||'</Hash>', '')||" +
                    "ifnull('<Comment>'||f.Comment||'</Comment>', '')||" +
                    "ifnull('<Activity_ID>'||f.Activity_ID||'</Activity_ID>', '')||" +
                    "'< /file>','') " +
                    "FROM content cl, tblContentFiles f " +
                    "WHERE cl.ContentID=f.ContentID" +
                    ")||'</content>', '')||'[firebaseToken]'||'</sync>', " +
                    "ifnull((SELECT tasksToUpload FROM task)||',','')||" +
                    "ifnull((SELECT tasksToUpload FROM taskCompletion),'')," +
                    "0 status"
    };

    /**
     * Runs the trim and insert together so both commit or neither does. It reuses an open
     * transaction instead of starting a nested one.
     */
    public static void createRequest() {
        if (MainDbProvider.inTransaction()) {
            MainDbProvider.execBlock(SQL_MAKE_EXPORT_REQUEST);
        } else {
            MainDbProvider.runInTransaction(() -> MainDbProvider.execBlock(SQL_MAKE_EXPORT_REQUEST));
        }
    }


    /**
     * Returns a row only when the newest request is still unsent. An older status-0 request is
     * never picked once a newer row exists.
     */
    private static final String SQL_GET_RECENT_UNSENT_REQUEST =
            "SELECT rowid requestId, requestBody " +
                    "FROM pTaskSync WHERE rowid=(SELECT max(rowid) FROM pTaskSync) AND status=0";

    public static Request getRecentUnsentRequest() {
        return MainDbProvider.queryFor(Request::new, SQL_GET_RECENT_UNSENT_REQUEST);
    }

    /**
     * Snapshot of one pTaskSync row. requestId is the rowid used by the mark and try-count
     * methods. setRequestBody changes only this object, not the stored row.
     */
    public static class Request {
        private final long requestId;
        private String requestBody;

        Request(Cursor cursor) {
            requestId = cursor.getLong(cursor.getColumnIndexOrThrow("requestId"));
            requestBody = cursor.getString(cursor.getColumnIndexOrThrow("requestBody"));
        }

        public long getRequestId() {
            return requestId;
        }

        public String getRequestBody() {
            return requestBody;
        }

        public void setRequestBody(String requestBody) {
            this.requestBody = requestBody;
        }
    }

    /**
     * Status 1 marks a request as sent. The error text comes from the RecordType 0 row of the
     * reply table. If there is no such row, errorMessage becomes NULL. The [exportTable]
     * placeholder is replaced textually, so the name is spliced into the SQL rather than bound.
     */
    private static final String SQL_MARK_REQUEST_AS_SENT = "UPDATE pTaskSync SET status=1," +
            "errorMessage=(SELECT ErrorMessage FROM [exportTable] WHERE RecordType=0)," +
            "sent=julianday('now','localtime') WHERE rowid=?";

    public static void markRequestAsSent(String exportTable, long requestId) {
        MainDbProvider.execSQL(
                SQL_MARK_REQUEST_AS_SENT.replace("[exportTable]", exportTable),
                requestId);
    }

    /**
     * Leaves status unchanged, so a failed request stays at 0 and getRecentUnsentRequest can still
     * return it if it is the newest.
     */
    private static final String SQL_INCREASE_REQUEST_TRY_COUNT = "UPDATE pTaskSync SET " +
            "errorMessage=?," +
            "tryCount=tryCount+1," +
            "lastTry=julianday('now','localtime') " +
            "WHERE rowid=?";

    public static void increaseTryCount(String errorMessage, long requestId) {
        MainDbProvider.execSQL(SQL_INCREASE_REQUEST_TRY_COUNT, errorMessage, requestId);
    }

    /**
     * Looks in the schema named rpc, so it only works while a database is attached under that
     * name. The table name is bound as a parameter.
     */
    private static final String SQL_HAS_RPC_RESULT_TABLE = "SELECT 1 " +
            "FROM rpc.sqlite_master " +
            "WHERE type='table' AND name=?";

    public static boolean isResultTableExists(String tableName) {
        return MainDbProvider.hasRows(SQL_HAS_RPC_RESULT_TABLE, tableName);
    }


    /**
     * Uses the same two selections as the content CTE in SQL_MAKE_EXPORT_REQUEST: unsynced content
     * linked to instant-notification tasks or to their completions. It sets SyncStatus to 0 for
     * those rows.
     */
    private static final String SQL_MARK_CONTENT_AS_SYNCED = "UPDATE tblContent SET SyncStatus=0 " +
            "WHERE ContentID IN(" +
            "SELECT ce.ContentID " +
            "FROM tblContent c, " +
            "tblContentByEntity ce, " +
            "tblPersonalTasks t " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " AND c.ContentID=ce.ContentID AND ce.EntityTypeID=46 AND " +
            "t.PersonalTaskId=ce.EntityId AND t.InstantNotificationEnabled " +
            "UNION ALL " +
            "SELECT ce.ContentID " +
            "FROM tblContent c, " +
            "tblContentByEntity ce, " +
            "tblPersonalTaskCompletion tc, " +
            "tblPersonalTasks t " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " AND c.ContentID=ce.ContentID AND ce.EntityTypeID=47 AND " +
            "ce.EntityId=tc.TaskId AND " +
            "tc.PersonalTaskId=t.PersonalTaskId AND " +
            "t.InstantNotificationEnabled )";

    public static void markContentAsSynced() {
        MainDbProvider.execSQL(SQL_MARK_CONTENT_AS_SYNCED);
    }

    /**
     * Same selection as SQL_MARK_CONTENT_AS_SYNCED. hasContentToSync is true when at least one
     * such content row exists.
     */
    private static final String SQL_HAS_CONTENT_TO_SYNC = "SELECT 1 FROM tblContent " +
            "WHERE ContentID IN(" +
            "SELECT c.ContentID " +
            "FROM tblContent c, " +
            "tblContentByEntity ce, " +
            "tblPersonalTasks t " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " AND c.ContentID=ce.ContentID AND ce.EntityTypeID=46 AND " +
            "t.PersonalTaskId=ce.EntityId AND t.InstantNotificationEnabled " +
            "UNION ALL " +
            "SELECT c.ContentID " +
            "FROM tblContent c, " +
            "tblContentByEntity ce, " +
            "tblPersonalTaskCompletion tc, " +
            "tblPersonalTasks t " +
            "WHERE " + SyncStatusFlag.qryIsNotSynced("c.SyncStatus") + " AND c.ContentID=ce.ContentID AND ce.EntityTypeID=47 AND " +
            "ce.EntityId=tc.TaskId AND " +
            "tc.PersonalTaskId=t.PersonalTaskId AND " +
            "t.InstantNotificationEnabled)";

    public static boolean hasContentToSync() {
        return MainDbProvider.hasRows(SQL_HAS_CONTENT_TO_SYNC);
    }


    /**
     * Writes only RecordType 1 rows that are new or differ in a compared column. REPLACE deletes
     * and reinserts on a key conflict, so columns not listed take their defaults. MMViewStatus is
     * reset to 0, which makes getUnseenTask pick the task up again.
     */
    private static final String SQL_LOAD_PERSONAL_TASKS = "REPLACE INTO tblPersonalTasks (" +
            "PersonalTaskId," +
            "TaskType_ID," +
            "TaskName," +
            "Description," +
            "TaskSource," +
            "CreatorId," +
            "CreatorName," +
            "CreatorLevel," +
            "OrgStructureID," +
            "CreationDate," +
            "StartDate," +
            "EndDate," +
            "IsRequired," +
            "IsRepeated," +
            "InstantNotificationEnabled," +
            "ConfirmationRequired," +
            "Status," +
            "MMViewStatus) " +
            "SELECT " +
            "n.PersonalTaskId," +
            "n.TaskType_ID," +
            "n.TaskName," +
            "n.Description," +
            "n.TaskSource," +
            "n.CreatorId," +
            "n.CreatorName," +
            "n.CreatorLevel," +
            "n.OrgStructureID," +
            "n.CreationDate," +
            "n.StartDate," +
            "n.EndDate," +
            "n.IsRequired," +
            "n.IsRepeated," +
            "n.InstantNotificationEnabled," +
            "n.ConfirmationRequired," +
            "n.Status," +
            "0 " +
            "FROM [exportTable] n " +
            "LEFT JOIN tblPersonalTasks o ON o.PersonalTaskId=n.PersonalTaskId " +
            "WHERE n.RecordType=1 AND (" +
            "o.PersonalTaskId IS NULL OR " +
            "o.TaskType_ID!=n.TaskType_ID OR " +
            "o.TaskName!=n.TaskName OR " +
            "o.Description!=n.Description OR " +
            "o.TaskSource!=n.TaskSource OR " +
            "o.CreatorId!=n.CreatorId OR " +
            "o.CreatorName!=n.CreatorName OR " +
            "o.CreatorLevel!=n.CreatorLevel OR " +
            "o.OrgStructureID!=n.OrgStructureID OR " +
            "o.CreationDate!=n.CreationDate OR " +
            "o.StartDate!=n.StartDate OR " +
            "o.EndDate!=n.EndDate OR " +
            "o.IsRequired!=n.IsRequired OR " +
            "o.IsRepeated!=n.IsRepeated OR " +
            "o.InstantNotificationEnabled!=n.InstantNotificationEnabled OR " +
            "o.ConfirmationRequired!=n.ConfirmationRequired OR " +
            "o.Status!=n.Status)";

    /**
     * Rows without a TaskId are skipped, since those RecordType 1 rows carry only a task. Nullable
     * columns are compared through ifnull with a marker string, so NULL against NULL counts as
     * equal and NULL against a value counts as changed. Dates are compared after datetime().
     * Written rows get SyncStatus and MMViewStatus 0.
     */
    private static final String SQL_LOAD_PERSONAL_TASK_COMPLETION = "REPLACE INTO tblPersonalTaskCompletion (" +
            "TaskId," +
            "PersonalTaskId," +
            "ExecutionStatus," +
            "ExecutionDate," +
            "ExecutionComment," +
            "ExecutorId," +
            "Confirmed," +
            "ConfirmationStatus," +
            "ConfirmationDate," +
            "ConfirmationComment," +
            "ConfirmatorId," +
            "IsViewed," +
            "SyncStatus," +
            "MMViewStatus) " +
            "SELECT " +
            "n.TaskId," +
            "n.PersonalTaskId," +
            "n.ExecutionStatus," +
            "n.ExecutionDate," +
            "n.ExecutionComment," +
            "n.ExecutorId," +
            "n.Confirmed," +
            "n.ConfirmationStatus," +
            "n.ConfirmationDate," +
            "n.ConfirmationComment," +
            "n.ConfirmatorId," +
            "n.IsViewed," +
            "0," +
            "0 " +
            "FROM [exportTable] n " +
            "LEFT JOIN tblPersonalTaskCompletion o ON o.TaskId=n.TaskId " +
            "WHERE n.RecordType=1 AND n.TaskId IS NOT NULL AND (" +
            "o.TaskId IS NULL OR " +
            "n.PersonalTaskId!=o.PersonalTaskId OR " +
            "n.ExecutionStatus!=o.ExecutionStatus OR " +
            "datetime(n.ExecutionDate)!=datetime(o.ExecutionDate) OR " +
            "ifnull(n.ExecutionComment,'<null>')!=ifnull(o.ExecutionComment,'<null>') OR " +
            "ifnull(n.ExecutorId,'<null>')!=ifnull(o.ExecutorId,'<null>') OR " +
            "n.Confirmed!=o.Confirmed OR " +
            "n.ConfirmationStatus!=o.ConfirmationStatus OR " +
            "ifnull(datetime(n.ConfirmationDate),'<null>')!=ifnull(datetime(o.ConfirmationDate),'<null>') OR " +
            "ifnull(n.ConfirmationComment,'<null>')!=ifnull(o.ConfirmationComment,'<null>') OR " +
            "ifnull(n.ConfirmatorId,'<null>')!=ifnull(o.ConfirmatorId,'<null>') OR " +
            "n.IsViewed!=o.IsViewed)";

    /**
     * Refreshes name, description and status from RecordType 2 rows. The local ReadyToUse and
     * SyncStatus are carried over from the existing row, or 0 for a new one.
     */
    private static final String SQL_LOAD_CONTENT = "REPLACE INTO tblContent (" +
            "ContentID," +
            "ContentName," +
            "Description," +
            "Status," +
            "ReadyToUse," +
            "SyncStatus) " +
            "SELECT " +
            "n.ContentID, " +
            "n.ContentName, " +
            "n.Description, " +
            "n.Status, " +
            "ifnull(o.ReadyToUse,0), " +
            "ifnull(o.SyncStatus,0) " +
            "FROM [exportTable] n " +
            "LEFT JOIN tblContent o ON o.ContentID=n.ContentID " +
            "WHERE n.RecordType=2 AND (o.ContentID IS NULL OR " +
            "ifnull(n.ContentName,'<null>')!=ifnull(o.ContentName,'<null>') OR " +
            "ifnull(n.Description,'<null>')!=ifnull(o.Description,'<null>') OR " +
            "n.Status!=o.Status)";

    /**
     * Inserts only links whose ContentID, EntityTypeId and EntityId triple is not already present.
     * A status change on an existing link is therefore not applied.
     */
    private static final String SQL_LOAD_CONTENT_BY_ENITY = "REPLACE INTO tblContentByEntity (" +
            "ContentID," +
            "EntityTypeId," +
            "EntityId," +
            "Status) " +
            "SELECT " +
            "n.ContentID," +
            "n.EntityTypeId," +
            "n.EntityId," +
            "n.Status " +
            "FROM [exportTable] n " +
            "LEFT JOIN tblContentByEntity o ON o.ContentID=n.ContentID AND " +
            "o.EntityTypeId=n.EntityTypeId AND " +
            "o.EntityId=n.EntityId " +
            "WHERE n.RecordType=2 AND " +
            "o.ContentID IS NULL";

    /**
     * Writes every RecordType 3 row. The local download fields (ReadyToUse, State,
     * TransferDirection, ContentType, LocalPath, DownloadDate) are kept only when both the file id
     * and the Hash match. A new hash resets them to 0 or NULL. PhotoTypeId is always written as
     * NULL.
     */
    private static final String SQL_LOAD_CONTENT_FILES = "REPLACE INTO tblContentFiles (" +
            "ContentFileID," +
            "ContentID," +
            "ContentFileName," +
            "ContentFileUniqueName," +
            "Hash," +
            "Status," +
            "Comment," +
            "PhotoTypeId," +
            "Dlm," +
            "ReadyToUse," +
            "State," +
            "TransferDirection," +
            "ContentType," +
            "LocalPath," +
            "DownloadDate," +
            "IsMain) " +
            "SELECT " +
            "s.ContentFileID, " +
            "s.ContentID, " +
            "s.ContentFileName, " +
            "s.ContentFileUniqueName, " +
            "s.Hash, " +
            "s.Status, " +
            "s.Comment, " +
            "null, " +
            "s.Dlm," +
            "ifnull(i.ReadyToUse,0), " +
            "ifnull(i.State,0), " +
            "ifnull(i.TransferDirection,0), " +
            "i.ContentType, " +
            "i.LocalPath, " +
            "i.DownloadDate, " +
            "s.IsMain " +
            "FROM [exportTable] s " +
            "LEFT JOIN tblContentFiles i ON i.ContentFileID=s.ContentFileID AND i.Hash=s.Hash " +
            "WHERE s.RecordType=3";

    /**
     * Every RecordType 4 row is written, since the WHERE clause tests no column of the joined
     * table.
     */
    private static final String SQL_LOAD_FCM_TOKENS = "REPLACE INTO tblPersonalTaskFcmTokens (" +
            "OrgStructureID," +
            "DeviceFcmToken) " +
            "SELECT " +
            "s.OrgStructureID, " +
            "s.DeviceFcmToken " +
            "FROM [exportTable] s " +
            "LEFT JOIN tblPersonalTaskFcmTokens i ON i.OrgStructureID=s.OrgStructureID AND " +
            "ifnull(i.DeviceFcmToken,'<null>')!=ifnull(s.DeviceFcmToken,'<null>') " +
            "WHERE s.RecordType=4";



    /**
     * Clears SyncStatus on every modified completion, not only on those the reply mentioned.
     * isModified itself is left set.
     */
    private static final String SQL_MARK_TASK_COMPLETION_SYNCED = "UPDATE tblPersonalTaskCompletion " +
            "SET SyncStatus=0 " +
            "WHERE isModified AND syncStatus!=0";

    /**
     * Keeps only tasks with Status 2 whose EndDate is within the retention window. With preference
     * 474 set to 7, tasks ending before midnight seven days ago are deleted. If that preference is
     * missing, the date term is NULL and only the Status rule deletes.
     */
    private static final String SQL_CLEANUP_PERSONAL_TASKS = "DELETE FROM tblPersonalTasks WHERE " +
            "Status!=2 OR " +
            "EndDate<julianday('now','localtime','start of day', '-'||" +
            "(select PrefValue from tblPreferences where Pref_id=474)||" +
            "' days')";

    /**
     * Removes completions whose parent task no longer exists, so it must run after
     * SQL_CLEANUP_PERSONAL_TASKS.
     */
    private static final String SQL_CLEANUP_PERSONAL_TASK_COMPLETION = "DELETE FROM tblPersonalTaskCompletion " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPersonalTasks WHERE PersonalTaskId=tblPersonalTaskCompletion.PersonalTaskId)";

    /**
     * Deleted content (Status 9) is removed only once synced, so local deletions that are still
     * pending stay until they are sent.
     */
    private static final String SQL_CLEANUP_CONTENT = "DELETE FROM tblContent " +
            "WHERE Status=9 AND SyncStatus=0";

    /**
     * Must run after SQL_CLEANUP_CONTENT, so that links to content removed there are also dropped.
     */
    private static final String SQL_CLEANUP_CONTENT_BY_ENITY = "DELETE FROM tblContentByEntity " +
            "WHERE Status=9 OR " +
            "NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentByEntity.ContentID)";

    /**
     * Keeps deleted files that have a TransferDirection other than 0, or whose content still has
     * unsynced changes.
     */
    private static final String SQL_CLEANUP_CONTENT_FILES = "DELETE FROM tblContentFiles WHERE " +
            "TransferDirection=0 AND " +
            "status=9 AND " +
            "NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentFiles.ContentID AND syncStatus!=0)";

    /**
     * Order matters: tasks and completions are loaded before their cleanup, content cleanups run
     * after all content loads, and content links are pruned after content. Each statement runs on
     * its own through execSQL, with no transaction opened here.
     */
    public static void importData(String exportTable) {
        MainDbProvider.execSQL(SQL_LOAD_PERSONAL_TASKS.replace("[exportTable]", exportTable));
        MainDbProvider.execSQL(SQL_LOAD_PERSONAL_TASK_COMPLETION.replace("[exportTable]", exportTable));
        MainDbProvider.execSQL(SQL_CLEANUP_PERSONAL_TASKS);
        MainDbProvider.execSQL(SQL_CLEANUP_PERSONAL_TASK_COMPLETION);

        MainDbProvider.execSQL(SQL_LOAD_CONTENT.replace("[exportTable]", exportTable));
        MainDbProvider.execSQL(SQL_LOAD_CONTENT_BY_ENITY.replace("[exportTable]", exportTable));
        MainDbProvider.execSQL(SQL_LOAD_CONTENT_FILES.replace("[exportTable]", exportTable));
        MainDbProvider.execSQL(SQL_LOAD_FCM_TOKENS.replace("[exportTable]", exportTable));
        MainDbProvider.execSQL(SQL_CLEANUP_CONTENT);
        MainDbProvider.execSQL(SQL_CLEANUP_CONTENT_BY_ENITY);
        MainDbProvider.execSQL(SQL_CLEANUP_CONTENT_FILES);
        MainDbProvider.execSQL(SQL_MARK_TASK_COMPLETION_SYNCED);
    }


    /**
     * The task is chosen if it or any of its completions is unseen. Required tasks come first,
     * then the oldest by CreationDate, and only one row is returned. When [checkInVisit] is 1,
     * nothing is returned while any tblOutletCardH row has Edit=1.
     */
    private static final String SQL_GET_UNSEEN_PERSONAL_TASK = "SELECT " +
            "t.PersonalTaskId PersonalTaskId, " +
            "t.IsRequired IsRequired " +
            "FROM tblPersonalTasks t " +
            "LEFT JOIN tblPersonalTaskCompletion c ON t.PersonalTaskId=c.PersonalTaskId " +
            "WHERE " +
            "t.InstantNotificationEnabled AND " +
            "(t.MMViewStatus=0 OR c.MMViewStatus=0) AND " +
            "([checkInVisit]=0 OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
            "ORDER BY t.IsRequired DESC, t.CreationDate " +
            "LIMIT 1";

    /**
     * The flag is spliced in as the literal 1 or 0.
     */
    public static PersonalTask getUnseenTask(boolean checkInVisit) {
        return MainDbProvider.queryFor(PersonalTask::new,
                SQL_GET_UNSEEN_PERSONAL_TASK.replace("[checkInVisit]", checkInVisit ? "1" : "0"));
    }

    public static class PersonalTask {
        private final String personalTaskId;
        private final boolean required;

        PersonalTask(Cursor cursor) {
            personalTaskId = cursor.getString(cursor.getColumnIndexOrThrow("PersonalTaskId"));
            // Any nonzero IsRequired counts as required.
            required = cursor.getInt(cursor.getColumnIndexOrThrow("IsRequired")) != 0;
        }

        public String getPersonalTaskId() {
            return personalTaskId;
        }

        public boolean isRequired() {
            return required;
        }
    }

    /**
     * Task ids are matched by substring of tasksToUpload through instr. Module mode 0 matches
     * tokens by task creator, mode 2 matches them by the task's org structure, and any other mode
     * matches none. DISTINCT removes tokens repeated across tasks or user rows.
     */
    private static final String SQL_GET_TOKEN_TO_NOTIFY_LIST = "SELECT DISTINCT ft.DeviceFcmToken " +
            "FROM pTaskSync ts, " +
            "tblPersonalTasks t, " +
            "tblPersonalTaskFcmTokens ft, " +
            "tblMobileModuleUser u " +
            "WHERE " +
            "ts.rowid=? AND " +
            "instr(ts.tasksToUpload,t.PersonalTaskId) AND " +
            "ft.DeviceFcmToken IS NOT NULL AND (" +
            "(u.MMMode=0 AND t.CreatorId=ft.OrgStructureID) OR " +
            "(u.MMMode=2 AND t.OrgStructureID=ft.OrgStructureID))";

    public static List<String> getTokenToNotifyList(long requestId) {
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), SQL_GET_TOKEN_TO_NOTIFY_LIST, requestId);
    }

    /**
     * Only a sent request (status 1) can become notified (status 2). Any other status makes the
     * update a no-op.
     */
    private static final String SQL_MARK_REQUEST_AS_NOTIFIED =
            "UPDATE pTaskSync SET status=2 WHERE status=1 AND rowid=?";

    public static void markRequestAsNotified(long requestId) {
        MainDbProvider.execSQL(SQL_MARK_REQUEST_AS_NOTIFIED, requestId);
    }


    /**
     * Takes the newest sent request whose tasksToUpload contains an EntityId linked to the
     * content. A request is excluded when any content file of its entities has TransferDirection
     * 1.
     */
    private static final String SQL_GET_REQUEST_BY_CONTENT = "SELECT max(ts.rowid) maxRowid " +
            "FROM tblContentByEntity ce, " +
            "pTaskSync ts " +
            "WHERE " +
            "ce.ContentID=? AND " +
            "ts.status=1 AND " +
            "instr(ts.tasksToUpload,ce.EntityId)AND " +
            "NOT EXISTS(SELECT 1 FROM tblContentByEntity e, " +
            "tblContentFiles f " +
            "WHERE instr(ts.tasksToUpload,e.EntityId) AND " +
            "e.ContentID=f.ContentID AND " +
            "TransferDirection=1)";

    /**
     * Passes -1 to queryForLong as its default value.
     */
    public static long getContentReadyRequestByContent(String contentId) {
        return MainDbProvider.queryForLong(-1L, SQL_GET_REQUEST_BY_CONTENT, contentId);
    }
}
