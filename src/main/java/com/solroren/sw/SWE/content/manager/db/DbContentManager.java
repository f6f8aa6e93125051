/*
 * Reads lists of files to transfer and writes their per-file transfer fields, covering content
 * files in tblContentFiles and file-manager items in tblFileManagerItems. Queries go through
 * DbBase.open and return live cursors that the caller must close. Writes format a SQL string, wrap
 * it in a SqlCommand and pass it to the DbEngine from DbEngineProvider. Each content-file method
 * has an FM twin that targets tblFileManagerItems by its ID column instead. Only the ReadyToUse
 * updates attach notification tags to their commands.
 */
package com.solroren.sw.SWE.content.manager.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.db.DbEngineProvider;

import java.util.Locale;

import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class DbContentManager {

    /**
     * Codes for the State column, which updateState, update and their FM twins write exactly as
     * the caller passes them; the list queries filter on the separate Status column, not on State.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOADED = 2;
    /**
     * Table-name tags handed to SqlCommand by updateReadyToUse and updateReadyToUseFM only; the
     * other writes carry no tags.
     */
    public static final String[] NOTIFICATION_TAGS = new String[]{"tblContentFiles"};
    public static final String[] NOTIFICATION_FM_TAGS = new String[]{"tblFileManagerItems"};

    /**
     * The [ReadyToUse] and [Status] placeholders must be replaced by plain text before the query
     * runs; the create methods below do this. The inner part keeps only download-direction content
     * files (TransferDirection 0) and sorts them so that entity types with Priority 0 come after
     * the other priorities. The join is against distinct (ContentID, EntityTypeId) pairs, so a
     * content linked to two entity types returns each of its files twice. Non-folder file-manager
     * rows are appended with an empty ContentID and no ordering of their own.
     */
    private static final String SQL_CONTENT_TO_DOWNLOAD = "SELECT content.FileID FileID, content.ContentID ContentID, content.FileName FileName, " +
                                                           "content.FileUniqueName FileUniqueName, " +
                                                           "content.ReadyToUse ReadyToUse, content.State State, " +
                                                           "content.LocalPath LocalPath, content.Hash Hash " +
                                                           "FROM ( " +
                                                           "SELECT cf.ContentFileID FileID, cf.ContentID ContentID, cf.ContentFileName FileName, " +
                                                           "cf.ContentFileUniqueName FileUniqueName, " +
                                                           "cf.ReadyToUse ReadyToUse, cf.State State, cf.LocalPath LocalPath, cf.Hash Hash " +
                                                           "FROM tblContentFiles cf " +
                                                           "INNER JOIN (SELECT DISTINCT ContentID, EntityTypeId FROM tblContentByEntity) cd ON cf.ContentID = cd.ContentID " +
                                                           "LEFT JOIN tblContentEntityTypePriorities cetp ON cetp.EntityTypeId = cd.EntityTypeId " +
                                                           "WHERE cf.ReadyToUse = " + "[ReadyToUse]" + " AND cf.Status = " + "[Status]" + " AND cf.TransferDirection = " +
                                                           "0" +
                                                           " ORDER BY CASE WHEN cetp.Priority = 0 THEN 1 ELSE 0 END ASC , cetp." +
                                                           "Priority ASC, cf.ContentFileName " +
                                                           ") content UNION ALL SELECT fm.Id FileID, '' ContentID, fm.Name FileName, fm.FileUniqueName FileUniqueName, " +
                                                           "fm.ReadyToUse ReadyToUse, fm.State State, fm.LocalPath LocalPath, fm.Hash Hash " +
                                                           "FROM tblFileManagerItems fm " +
                                                           "WHERE fm.IsFolder = 0" +
                                                           " AND fm.ReadyToUse = " + "[ReadyToUse]" + " " +
                                                           "AND fm.Status = " + "[Status]" + " ";

    /**
     * Selects content files queued for upload (TransferDirection 1) that are ready, have Status 2
     * and whose parent tblContent row has SyncStatus 0. It uses the same priority ordering and the
     * same possible duplicate rows per entity type as the download query, and it has no
     * file-manager part.
     */
    private static final String SQL_CONTENT_TO_UPLOAD = "SELECT cf.ContentFileID FileID, cf.ContentID ContentID, cf.ContentFileName FileName, " +
                                                         "cf.ContentFileUniqueName FileUniqueName, " +
                                                         "cf.ReadyToUse, cf.State, cf.LocalPath, " +
                                                         "cf.Hash " +
                                                         "FROM tblContentFiles cf " +
                                                         "INNER JOIN tblContent c ON cf.ContentID = c.ContentID " +
                                                         "INNER JOIN (SELECT DISTINCT ContentID, EntityTypeId FROM tblContentByEntity) cd ON cf.ContentID = cd.ContentID " +
                                                         "LEFT JOIN tblContentEntityTypePriorities cetp ON cetp.EntityTypeId = cd.EntityTypeId " +
                                                         "WHERE cf.ReadyToUse = 1 AND cf.Status = 2 AND cf.TransferDirection = 1 AND c.SyncStatus = 0" +
                                                         " ORDER BY CASE WHEN cetp.Priority = 0 THEN 1 ELSE 0 END ASC , cetp." +
                                                         "Priority ASC, cf.ContentFileName ";

    /**
     * Lists every known file once per ID, with earlier tables taking precedence. All rows of
     * tblContentFiles come first, then tblContentFiles_E rows whose ID is not in tblContentFiles,
     * then hContentFiles rows whose ID is in neither table, then non-folder file-manager items.
     */
    private static final String SQL_FILES_LIST = "SELECT ContentFileID FileID, ContentID ContentID, ContentFileName FileName," +
                                                 " ContentFileUniqueName FileUniqueName, ReadyToUse, State, LocalPath, Hash FROM tblContentFiles " +
                                                 "UNION ALL SELECT ContentFileID FileID, ContentID ContentID, ContentFileName FileName, ContentFileUniqueName FileUniqueName, " +
                                                 "ReadyToUse, State, LocalPath, Hash FROM tblContentFiles_E e " +
                                                 "WHERE NOT EXISTS(SELECT 1 FROM tblContentFiles c WHERE c.ContentFileId = e.ContentFileID) " +
                                                 "UNION ALL SELECT ContentFileID FileID, ContentID ContentID, ContentFileName FileName, ContentFileUniqueName FileUniqueName, " +
                                                 "ReadyToUse, State, LocalPath, Hash FROM hContentFiles e " +
                                                 "WHERE NOT EXISTS(SELECT 1 FROM tblContentFiles c WHERE c.ContentFileId = e.ContentFileID " +
                                                 "UNION ALL SELECT 1 FROM tblContentFiles_E c WHERE c.ContentFileId = e.ContentFileID)" +
                                                 "UNION ALL SELECT fm.Id FileID, '' ContentID, fm.Name FileName, fm.FileUniqueName FileUniqueName, " +
                                                 "fm.ReadyToUse ReadyToUse, fm.State State, fm.LocalPath LocalPath, fm.Hash Hash " +
                                                 "FROM tblFileManagerItems fm " +
                                                 "WHERE fm.IsFolder = 0 ";

    /**
     * Content file IDs go inside quotes and are escaped first, while FM IDs are inserted bare, so
     * callers of the FM methods must pass the ID's numeric text.
     */
    private static final String SQL_UPDATE_STATE = "UPDATE tblContentFiles SET State = %d WHERE ContentFileID = '%s' ";
    private static final String SQL_UPDATE_STATE_FM = "UPDATE tblFileManagerItems SET State = %d WHERE ID = %s ";

    private static final String SQL_UPDATE_READY_TO_USE = "UPDATE tblContentFiles SET ReadyToUse = %d WHERE ContentFileID = '%s' ";
    private static final String SQL_UPDATE_READY_TO_USE_FM = "UPDATE tblFileManagerItems SET ReadyToUse = %d WHERE ID = %s ";

    private static final String SQL_UPDATE_LOCAL_PATH = "UPDATE tblContentFiles SET LocalPath = '%s', ContentType = '%s' WHERE ContentFileID = '%s' ";
    private static final String SQL_UPDATE_LOCAL_PATH_FM = "UPDATE tblFileManagerItems SET LocalPath = '%s' WHERE ID = %s ";

    private static final String SQL_UPDATE = "UPDATE tblContentFiles SET " +
                                             " State = %d, ReadyToUse = %d, LocalPath = '%s' WHERE ContentFileID = '%s' ";

    private static final String SQL_UPDATE_FM = "UPDATE tblFileManagerItems SET " +
                                                " State = %d, ReadyToUse = %d, LocalPath = '%s' WHERE ID = %s ";

    /**
     * These two statements run together through executeBlock. The first marks content ready when
     * none of its files still has ReadyToUse 0, which also holds for content with no files at all.
     * The second clears the flag as soon as one file is pending. For example, content with files A
     * ready and B pending ends with 0, and once B turns ready it ends with 1. The two WHERE
     * clauses never match the same row, so their order does not change the outcome.
     */
    private static final String[] SQL_UPDATE_CONTENT_INFO = new String[]{
            "UPDATE tblContent SET ReadyToUse = 1 WHERE ReadyToUse = 0 AND NOT EXISTS ( " +
            "SELECT 1 FROM tblContentFiles cf WHERE cf.ContentID = tblContent.ContentID AND cf.ReadyToUse = 0 ) ",

            "UPDATE tblContent SET ReadyToUse = 0 WHERE ReadyToUse != 0 AND EXISTS ( " +
            "SELECT 1 FROM tblContentFiles cf2 WHERE cf2.ContentID = tblContent.ContentID AND cf2.ReadyToUse = 0 ) "
    };

    private static final String SQL_SET_UPLOAD_SUCCESS = "UPDATE tblContentFiles SET TransferDirection = 0 WHERE ContentFileID = '%s' ";

    private static final String SQL_GET_USER_ID_AND_PASSWORD = "SELECT MobileModuleUserID, Password FROM tblMobileModuleUser LIMIT 1";

    /**
     * Row shape shared by the list queries, which alias their columns to these names; readyToUse
     * holds the stored 0/1 value.
     */
    public static class Model {
        @Column(name = "FileID")
        public String fileId;

        @Column(name = "ContentID")
        public String contentId;

        @Column(name = "FileName")
        public String fileName;

        @Column(name = "FileUniqueName")
        public String fileUniqueName;

        @Column(name = "ReadyToUse")
        public boolean readyToUse;

        @Column(name = "State")
        public int State;

        @Column(name = "LocalPath")
        public String localPath;

        @Column(name = "Hash")
        public String hash;
    }

    /**
     * Status 2 with ReadyToUse 0 selects files that are still waiting to be fetched, plus
     * file-manager items in the same state.
     */
    public static Cursor createListToDownload() {
        return DbBase.open(
                SQL_CONTENT_TO_DOWNLOAD
                        .replace("[Status]", String.valueOf(2))
                        .replace("[ReadyToUse]",
                                String.valueOf(0)));
    }

    /**
     * The returned cursor stays open until the caller closes it.
     */
    public static Cursor createListToUpload() {
        return DbBase.open(SQL_CONTENT_TO_UPLOAD);
    }

    /**
     * Uses the same query as the download list but with ReadyToUse 1, so it returns the Status 2
     * files that are already available locally.
     */
    public static Cursor createCursorContentFilesListDownloaded() {
        return DbBase.open(
                SQL_CONTENT_TO_DOWNLOAD
                        .replace("[Status]", String.valueOf(2))
                        .replace("[ReadyToUse]",
                                String.valueOf(1)));
    }

    /**
     * Status 9 with ReadyToUse 0 selects the files that this list treats as due for removal; the
     * query still keeps only download-direction content files.
     */
    public static Cursor createCursorContentFilesListToRemove() {
        return DbBase.open(
                SQL_CONTENT_TO_DOWNLOAD
                        .replace("[Status]", String.valueOf(9))
                        .replace("[ReadyToUse]",
                                String.valueOf(0)));
    }

    /**
     * Returns rows from the history and extra tables as well, so it can include IDs that no longer
     * exist in tblContentFiles.
     */
    public static Cursor createCursorFileList() {
        return DbBase.open(SQL_FILES_LIST);
    }

    /**
     * Locale.ENGLISH keeps %d rendered as ASCII digits whatever the device locale is.
     */
    public static void updateState(final String fileId, final int state) {
        execute(new SqlCommand(
                String.format(Locale.ENGLISH,
                        SQL_UPDATE_STATE,
                        state, escape(fileId))));
    }

    public static void updateStateFM(final String fileId, final int state) {
        execute(new SqlCommand(
                String.format(Locale.ENGLISH,
                        SQL_UPDATE_STATE_FM,
                        state, fileId)));
    }

    /**
     * A true value is written as 1 and false as 0. The NOTIFICATION_TAGS are passed so that
     * listeners on tblContentFiles see this change, which the other content-file writes do not
     * signal.
     */
    public static void updateReadyToUse(final String fileId, final boolean readyToUse) {
        execute(new SqlCommand(
                String.format(Locale.ENGLISH,
                        SQL_UPDATE_READY_TO_USE,
                        (readyToUse ? 1 : 0), escape(fileId)), DbContentManager.NOTIFICATION_TAGS));

    }

    /**
     * Same as updateReadyToUse, but for tblFileManagerItems and signalled through
     * NOTIFICATION_FM_TAGS.
     */
    public static void updateReadyToUseFM(final String fileId, final boolean readyToUse) {
        execute(new SqlCommand(
                String.format(Locale.ENGLISH,
                        SQL_UPDATE_READY_TO_USE_FM,
                        (readyToUse ? 1 : 0), fileId), DbContentManager.NOTIFICATION_FM_TAGS));

    }

    /**
     * The format has only %s slots, so the default locale used here cannot alter any digits. All
     * three values are escaped, and a null becomes the text null inside quotes rather than SQL
     * NULL.
     */
    public static void updateLocalPath(final String fileId, final String localPath, String contentType) {
        execute(new SqlCommand(
                String.format(
                        SQL_UPDATE_LOCAL_PATH,
                         escape(localPath), escape(contentType),  escape(fileId))));
    }

    /**
     * Only localPath is escaped; fileId is inserted unquoted.
     */
    public static void updateLocalPathFM(final String fileId, final String localPath) {
        execute(new SqlCommand(
                String.format(
                        SQL_UPDATE_LOCAL_PATH_FM,
                        escape(localPath), fileId)));
    }

    /**
     * Sets state, readiness and path in one statement, so a reader never sees a half-applied
     * change on this row.
     */
    public static void update(String id, int state, boolean ready, String localPath) {
        execute(new SqlCommand(
                String.format(Locale.ENGLISH,
                        SQL_UPDATE,
                        state, (ready ? 1 : 0), escape(localPath), escape(id))));
    }

    public static void updateFM(String id, int state, boolean ready, String localPath) {
        execute(new SqlCommand(
                String.format(Locale.ENGLISH,
                        SQL_UPDATE_FM,
                        state, (ready ? 1 : 0), escape(localPath), id)));
    }

    /**
     * Recomputes the tblContent.ReadyToUse flags from their files; run it after per-file
     * ReadyToUse changes so that the content-level flag follows them.
     */
    public static void updateContentInfo() {
        executeBlock(new SqlCommand(SQL_UPDATE_CONTENT_INFO));
    }

    /**
     * Setting TransferDirection back to 0 takes the file out of the upload query and makes it
     * eligible for the download-direction lists.
     */
    public static void setContentUploadSuccess(final String contentFileId) {
        execute(new SqlCommand(String.format(SQL_SET_UPLOAD_SUCCESS, escape(contentFileId))));
    }

    /**
     * Reads only the first row; returns null when tblMobileModuleUser is empty.
     */
    public static String getUserId() {
        String result = null;
        Cursor c = DbBase.open(SQL_GET_USER_ID_AND_PASSWORD);
        if (c.moveToFirst()) {
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * Returns {userId, password} from the first row, or null when there is no user row.
     */
    public static String[] getUserCredentials() {
        String[] result = null;
        Cursor c = DbBase.open(SQL_GET_USER_ID_AND_PASSWORD);
        if (c.moveToFirst()) {
            result = new String[]{c.getString(0), c.getString(1)};
        }
        c.close();
        return result;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null stays null
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * When the provider returns no engine, the command is dropped without any error, so the caller
     * cannot tell that nothing was written.
     */
    private static void execute(SqlCommand sqlCommand) {
        DbEngine dbEngine = DbEngineProvider.getDbEngineWithoutConnect();
        if (dbEngine != null) {
            dbEngine.execute(sqlCommand);
        }
    }

    /**
     * Passes the whole statement array to the engine's executeBlock; like execute, it does nothing
     * when no engine is available.
     */
    private static void executeBlock(SqlCommand sqlCommand) {
        DbEngine dbEngine = DbEngineProvider.getDbEngineWithoutConnect();
        if (dbEngine != null) {
            dbEngine.executeBlock(sqlCommand);
        }
    }
}
