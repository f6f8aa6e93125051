/*
 * Builds and runs the SQLite statements that track transfer of content files, kept in
 * tblContentFiles, and of file-manager items, kept in tblFileManagerItems. The create*Sql methods
 * only return SQL text for callers to run, while the update and complete methods write through
 * MainDbProvider.execSQL. State codes 0 to 4 describe downloads and 11 to 14 describe uploads, and
 * several queries filter on them. The static block fills the four public query constants once,
 * when the class is first loaded. updateContentInfo rolls the per-file ReadyToUse flags up into
 * tblContent.
 */
package com.solroren.sw.module.content.manager.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.List;

public class DbContentManager {
    /**
     * Declared without a value here; each of these four constants is assigned exactly once in the
     * static block at the end of the class.
     */
    public static final String SQL_CONTENT_FILES_INFO_LIST_DOWNLOAD;
    public static final String SQL_CONTENT_FILES_INFO_LIST_UPLOAD;
    public static final String SQL_COUNT_OF_READY_TO_USE_DOWNLOAD_FILES;
    public static final String SQL_COUNT_OF_READY_TO_USE_UPLOAD_FILES;

    /**
     * Run together by updateContentInfo. The first statement marks content ready when none of its
     * files has ReadyToUse = 0, so content with no file rows at all also becomes ready. The second
     * statement sets it back to 0 as soon as any file is not ready.
     */
    private static final String[] SQL_UPDATE_CONTENT_INFO = {
            "UPDATE tblContent SET ReadyToUse = 1 WHERE ReadyToUse = 0 AND NOT EXISTS (" +
                    " SELECT 1 FROM tblContentFiles cf WHERE cf.ContentID = tblContent.ContentID AND cf.ReadyToUse = 0" +
                    " ) ",
            "UPDATE tblContent SET ReadyToUse = 0 WHERE ReadyToUse != 0 AND EXISTS (" +
                    " SELECT 1 FROM tblContentFiles cf2 WHERE cf2.ContentID = tblContent.ContentID AND cf2.ReadyToUse = 0" +
                    " ) "};

    /**
     * Template with [ReadyToUse] and [Status] placeholders that the create methods replace. It
     * returns download-direction content files (TransferDirection = 0) and then non-folder
     * file-manager items, padded with '' ContentID and -1 EntityTypeId so the nine columns line up
     * for UNION ALL. In the inner ORDER BY, priority 0 maps to 1 and every other priority,
     * including a missing one, maps to 0. With priorities NULL, 2 and 0 the result is NULL, then
     * 2, then 0, because SQLite sorts NULL first in ascending order.
     */
    private static final String SQL_CONTENT_TO_DOWNLOAD =
            "SELECT " +
                    "content.FileID FileID," +
                    " content.ContentID ContentID," +
                    " content.FileName FileName," +
                    " content.FileUniqueName FileUniqueName," +
                    " content.ReadyToUse ReadyToUse," +
                    " content.State State," +
                    " content.LocalPath LocalPath," +
                    " content.Hash Hash," +
                    " -1 EntityTypeId" +
                    " FROM (" +
                    " SELECT cf.ContentFileID FileID," +
                    " cf.ContentID ContentID," +
                    " cf.ContentFileName FileName," +
                    " cf.ContentFileUniqueName FileUniqueName," +
                    " cf.ReadyToUse ReadyToUse," +
                    " cf.State State," +
                    " cf.LocalPath LocalPath," +
                    " cf.Hash Hash" +
                    " FROM tblContentFiles cf INNER JOIN (" +
                    "SELECT DISTINCT ContentID, EntityTypeId FROM tblContentByEntity" +
                    ") cd ON cf.ContentID = cd.ContentID" +
                    " LEFT JOIN tblContentEntityTypePriorities cetp ON cetp.EntityTypeId = cd.EntityTypeId" +
                    " WHERE cf.ReadyToUse = [ReadyToUse] AND cf.Status = [Status] AND cf.TransferDirection = 0" +
                    " ORDER BY CASE WHEN cetp.Priority = 0 THEN 1 ELSE 0 END ASC , cetp.Priority ASC, cf.ContentFileName" +
                    " ) content" +
                    " UNION ALL" +
                    " SELECT" +
                    " fm.Id FileID," +
                    " '' ContentID," +
                    " fm.Name FileName," +
                    " fm.FileUniqueName FileUniqueName," +
                    " fm.ReadyToUse ReadyToUse," +
                    " fm.State State," +
                    " fm.LocalPath LocalPath," +
                    " fm.Hash Hash," +
                    " -1 EntityTypeId" +
                    " FROM tblFileManagerItems fm" +
                    " WHERE fm.IsFolder = 0 AND fm.ReadyToUse = [ReadyToUse] AND fm.Status = [Status]" +
                    " ";

    /**
     * Lists content files waiting for upload: ready, Status 2, TransferDirection 1, and parent
     * content with SyncStatus 0. The sort key puts EntityTypeId 31 last (2), then priority 0 (1),
     * then the rest (0). A type 31 row with priority 5 therefore comes after a row of another type
     * with priority 0.
     */
    private static final String SQL_CONTENT_TO_UPLOAD =
            "SELECT " +
                    "cf.ContentFileID FileID," +
                    " cf.ContentID ContentID," +
                    " cf.ContentFileName FileName," +
                    " cf.ContentFileUniqueName FileUniqueName, " +
                    "cf.ReadyToUse, " +
                    "cf.State, " +
                    "cf.LocalPath, " +
                    "cf.Hash, " +
                    "cd.EntityTypeId" +
                    " FROM tblContentFiles cf INNER JOIN tblContent c ON cf.ContentID = c.ContentID INNER JOIN (SELECT DISTINCT ContentID, EntityTypeId FROM tblContentByEntity) cd" +
                    " ON cf.ContentID = cd.ContentID" +
                    " LEFT JOIN tblContentEntityTypePriorities cetp ON cetp.EntityTypeId = cd.EntityTypeId" +
                    " WHERE cf.ReadyToUse = 1" +
                    " AND cf.Status = 2" +
                    " AND cf.TransferDirection = 1 AND c.SyncStatus = 0" +
                    " ORDER BY CASE WHEN cd.EntityTypeId = 31 THEN 2 WHEN cetp.Priority = 0 THEN 1 ELSE 0 END ASC , cetp.Priority ASC, cf.ContentFileName" +
                    " ";

    /**
     * Merges every known file: all of tblContentFiles, then tblContentFiles_E rows whose ID is not
     * already in it, then hContentFiles rows found in neither table, then non-folder file-manager
     * items. Each content file ID is taken from the first table that holds it.
     */
    private static final String SQL_FILES_LIST =
            "SELECT ContentFileID FileID, ContentID ContentID," +
                    " ContentFileName FileName, " +
                    "ContentFileUniqueName FileUniqueName," +
                    " ReadyToUse, State, LocalPath, Hash, -1 EntityTypeId FROM tblContentFiles" +
                    " UNION ALL " +
                    "SELECT ContentFileID FileID, ContentID ContentID, ContentFileName FileName, " +
                    "ContentFileUniqueName FileUniqueName, ReadyToUse, State, LocalPath, Hash, -1 FROM tblContentFiles_E e " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblContentFiles c WHERE c.ContentFileId = e.ContentFileID) " +
                    "UNION ALL " +
                    "SELECT ContentFileID FileID, ContentID ContentID, ContentFileName FileName, " +
                    "ContentFileUniqueName FileUniqueName, ReadyToUse, State, LocalPath, Hash, -1 FROM hContentFiles e " +
                    "WHERE NOT EXISTS(SELECT 1 FROM tblContentFiles c WHERE c.ContentFileId = e.ContentFileID " +
                    "UNION ALL " +
                    "SELECT 1 FROM tblContentFiles_E c WHERE c.ContentFileId = e.ContentFileID" +
                    ")" +
                    "UNION ALL " +
                    "SELECT" +
                    " fm.Id FileID," +
                    " '' ContentID," +
                    " fm.Name FileName," +
                    " fm.FileUniqueName FileUniqueName," +
                    " fm.ReadyToUse ReadyToUse," +
                    " fm.State State," +
                    " fm.LocalPath LocalPath," +
                    " fm.Hash Hash," +
                    " -1 EntityTypeId" +
                    " FROM tblFileManagerItems fm" +
                    " WHERE fm.IsFolder = 0" +
                    " ";

    /**
     * Parameter order is state, readyToUse, localPath, ID, which update() follows.
     */
    private static final String SQL_UPDATE = "UPDATE tblContentFiles SET " +
            " State = ?, " +
            "ReadyToUse = ?, " +
            "LocalPath = ? " +
            "WHERE ContentFileID = ? ";

    private static final String SQL_UPDATE_LOCAL_PATH = "UPDATE tblContentFiles SET " +
            "LocalPath = ?, " +
            "ContentType = ? " +
            "WHERE ContentFileID = ? ";


    /**
     * DownloadDate is stored as a local-time Julian day number. The strftime calls in the static
     * block format this value.
     */
    private static final String SQL_COMPLETE_DOWNLOAD = "UPDATE tblContentFiles SET" +
            " State = ?, " +
            "LocalPath = ?, " +
            "ContentType = ?, " +
            "ReadyToUse = ?," +
            "DownloadDate = julianday('now', 'localtime') " +
            "WHERE ContentFileID = ? ";

    private static final String SQL_COMPLETE_DOWNLOAD_FM = "UPDATE tblFileManagerItems SET" +
            " State = ?, " +
            "LocalPath = ?, " +
            "ReadyToUse = ?," +
            "DownloadDate = julianday('now', 'localtime') " +
            "WHERE ID = ? ";

    private static final String SQL_UPDATE_FM = "UPDATE tblFileManagerItems SET " +
            " State = ?, " +
            "ReadyToUse = ?, " +
            "LocalPath = ? " +
            "WHERE ID = ? ";

    private static final String SQL_UPDATE_STATE = "UPDATE tblContentFiles SET State = ? WHERE ContentFileID = ? ";
    private static final String SQL_UPDATE_STATE_FM = "UPDATE tblFileManagerItems SET State = ? WHERE ID = ? ";
    private static final String SQL_UPDATE_READY_TO_USE = "UPDATE tblContentFiles SET ReadyToUse = ? WHERE ContentFileID = ? ";
    private static final String SQL_UPDATE_READY_TO_USE_FM = "UPDATE tblFileManagerItems SET ReadyToUse = ? WHERE ID = ? ";
    private static final String SQL_UPDATE_LOCAL_PATH_FM = "UPDATE tblFileManagerItems SET LocalPath = ? WHERE ID = ? ";
    private static final String SQL_UPDATE_HASH = "UPDATE tblContentFiles SET Hash = ? WHERE ContentFileID = ? ";
    private static final String SQL_UPDATE_SYNC_STATUS = "UPDATE tblContent SET SyncStatus = 1 WHERE ContentID = ? ";

    private static final String SQL_GET_USER_ID_AND_PASSWORD = "SELECT MobileModuleUserID, Password FROM tblMobileModuleUser LIMIT 1";

    private static final String SQL_GET_ACTIVE_VISIT = "SELECT 1 FROM tblOutletCardH WHERE Edit=1";
    private static final String SQL_GET_CONTENT_SCREEN_STATE = "SELECT 1 FROM tblMobileModuleUserProfilesScreenDetails d WHERE DetailName = 'ContentDelivery' AND d.Value <> 0";

    /**
     * Finishes an upload. TransferDirection 0 turns the row into a download-direction file, and
     * the literal 13 equals STATE_UPLOADED.
     */
    private static final String SQL_SET_UPLOAD_SUCCESS = "UPDATE tblContentFiles " +
            "SET TransferDirection = 0, " +
            "DownloadDate = julianday('now', 'localtime'), " +
            "State= 13 " +
            "WHERE ContentFileID = ? ";

    /**
     * UNION ALL keeps duplicates, so a unique name that appears in both tables is returned twice.
     */
    public static final String SQL_UNIC_FILE_NAMES = "SELECT ContentFileUniqueName FROM tblContentFiles WHERE Status = 2 " +
            "UNION ALL " +
            "SELECT ContentFileUniqueName FROM tblContentFiles_E WHERE Status = 2";

    /**
     * Codes 0 to 4 belong to the download flow and 11 to 14 to the upload flow. The info and count
     * queries in the static block filter on these same numbers.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_NEED_TO_DOWNLOAD = 1;
    public static final int STATE_NEED_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_DOWNLOADING_FAIL = 4;
    public static final int STATE_NEED_TO_UPLOAD = 11;
    public static final int STATE_UPLOADING = 12;
    public static final int STATE_UPLOADED = 13;
    public static final int STATE_UPLOADING_FAIL = 14;


    /**
     * Fills the template with ReadyToUse 0 and Status 2, which selects files that are not yet
     * ready.
     */
    public static String createListToDownloadSql() {
        return SQL_CONTENT_TO_DOWNLOAD
                .replace("[ReadyToUse]", String.valueOf(0))
                .replace("[Status]", String.valueOf(2));
    }

    public static String createListToUploadSql() {
        return SQL_CONTENT_TO_UPLOAD;
    }


    /**
     * Same template with ReadyToUse 1, so it returns files and items already marked ready.
     */
    public static String createCursorContentFilesListDownloadedSql() {
        return SQL_CONTENT_TO_DOWNLOAD
                .replace("[ReadyToUse]", String.valueOf(1))
                .replace("[Status]", String.valueOf(2));

    }

    /**
     * Same template with Status 9 and ReadyToUse 0.
     */
    public static String createCursorContentFilesListToRemoveSql() {
        return SQL_CONTENT_TO_DOWNLOAD
                .replace("[ReadyToUse]", String.valueOf(0))
                .replace("[Status]", String.valueOf(9));
    }

    /**
     * Maps column 0 of each row, the unique file name, into the returned list.
     */
    public static List<String> getActiveFileList() {
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), SQL_UNIC_FILE_NAMES);
    }

    public static String createCursorFileListSql() {
        return SQL_FILES_LIST;
    }

    /**
     * Arguments follow the placeholders in SQL_COMPLETE_DOWNLOAD, with fileId bound last to
     * ContentFileID. No Notifier event is fired here, unlike in updateReadyToUse.
     */
    public static void completeDownload(String fileId, int state, String localPath, String contentType, boolean hasDownload) {
        MainDbProvider.execSQL(SQL_COMPLETE_DOWNLOAD,
                state,
                localPath,
                contentType,
                hasDownload,
                fileId);
    }

    /**
     * Same as completeDownload but for tblFileManagerItems, which has no ContentType column.
     */
    public static void completeDownloadFM(String fileId, int state, String localPath, boolean hasDownload) {
        MainDbProvider.execSQL(SQL_COMPLETE_DOWNLOAD_FM,
                state,
                localPath,
                hasDownload,
                fileId);
    }

    public static void updateState(String contentFileId, int state) {
        MainDbProvider.execSQL(SQL_UPDATE_STATE, state, contentFileId);
    }

    /**
     * Runs two separate statements. After the second sets SyncStatus = 1, the parent content no
     * longer matches SQL_CONTENT_TO_UPLOAD, which requires SyncStatus = 0.
     */
    public static void updateHash(String contentFileId, String hash, String contentId) {
        MainDbProvider.execSQL(SQL_UPDATE_HASH, hash, contentFileId);
        MainDbProvider.execSQL(SQL_UPDATE_SYNC_STATUS, contentId);
    }

    @Deprecated
    public static void updateStateFM(String id, int state) {
        MainDbProvider.execSQL(SQL_UPDATE_STATE_FM, state, id);
    }
    @Deprecated
    public static void updateReadyToUse(String fileId, boolean state) {
        // The boolean is bound as 1 or 0, and then the tblContentFiles event is fired so listeners
        // can reload.
        MainDbProvider.execSQL(SQL_UPDATE_READY_TO_USE, state ? 1 : 0, fileId);
        Notifier.tblContentFiles.fireEvent();
    }

    @Deprecated
    public static void updateReadyToUseFM(String fileId, boolean state) {
        // Same as updateReadyToUse, but it fires the tblFileManagerItems event.
        MainDbProvider.execSQL(SQL_UPDATE_READY_TO_USE_FM, state ? 1 : 0, fileId);
        Notifier.tblFileManagerItems.fireEvent();
    }

    @Deprecated
    public static void updateLocalPath(String fileId, String localPath, String contentType) {
        MainDbProvider.execSQL(SQL_UPDATE_LOCAL_PATH, localPath, contentType, fileId);
    }

    @Deprecated
    public static void updateLocalPathFM(String id, String localPath) {
        MainDbProvider.execSQL(SQL_UPDATE_LOCAL_PATH_FM, localPath, id);
    }

    @Deprecated
    public static void update(String fileId, int state, boolean readyToUse, String absolutePath) {
        // Writes state, ready flag and path in one statement, with the flag turned into 1 or 0
        // before binding.
        MainDbProvider.execSQL(SQL_UPDATE, state, readyToUse ? 1 : 0, absolutePath, fileId);
    }

    @Deprecated
    public static void updateFM(String fileId, int state, boolean readyToUse, String absolutePath) {
        MainDbProvider.execSQL(SQL_UPDATE_FM, state, readyToUse ? 1 : 0, absolutePath, fileId);
    }

    /**
     * Call after changing file ReadyToUse values so that tblContent agrees. The reset statement
     * runs second, so any content with an unready file ends at 0.
     */
    public static void updateContentInfo() {
        MainDbProvider.execBlock(SQL_UPDATE_CONTENT_INFO);
    }

    public static void setContentUploadSuccess(String url) {
        // The single argument is bound to ContentFileID in SQL_SET_UPLOAD_SUCCESS.
        MainDbProvider.execSQL(SQL_SET_UPLOAD_SUCCESS, url);
    }

    /**
     * Returns {MobileModuleUserID, Password} from the first row, or null when the table is empty.
     * try-with-resources closes the cursor on both paths.
     */
    public static String[] getUserCredentials() {
        try (Cursor c = MainDbProvider.query(SQL_GET_USER_ID_AND_PASSWORD)) {
            if (c.moveToFirst()) {
                return new String[]{c.getString(0), c.getString(1)};
            } else {
                return null;
            }
        }
    }

    public static boolean isVisit() {
        // True when at least one tblOutletCardH row has Edit = 1.
        return MainDbProvider.hasRows(SQL_GET_ACTIVE_VISIT);
    }

    public static boolean isContentActivityAvailable() {
        // The && short-circuit means hasRows only runs when isOpened returns true.
        return MainDbProvider.isOpened() && MainDbProvider.hasRows(SQL_GET_CONTENT_SCREEN_STATE);
    }


    static {
        // Fills the placeholders once. Download-side states 0 to 4 are listed with not-ready rows
        // first (ReadyToUse ascending), then higher states, then the newest DownloadDate, then
        // name.
        SQL_CONTENT_FILES_INFO_LIST_DOWNLOAD = ("SELECT cf.ContentId ContentId, cf.ContentFileId ContentFileId, cf.ContentFileName ContentFileName, " +
                "cf.ReadyToUse ReadyToUse, cf.TransferDirection TransferDirection, " +
                "strftime('%Y-%m-%d %H:%M:%S', cf.Dlm) Dlm, cf.State State, strftime('%Y-%m-%d %H:%M:%S', cf.DownloadDate) DownloadDate " +
                "FROM tblContentFiles cf " +
                "WHERE 1=1 [conditionWhere] " +
                "ORDER BY [conditionOrderBy] ")
                .replace("[conditionWhere]", "AND State in(0,3,2, 4, 1)")
                .replace("[conditionOrderBy]", "ReadyToUse, State DESC, DownloadDate DESC, ContentFileName ");

        // Upload-side states 11 to 14 with Status 2. TransferDirection DESC puts rows still marked
        // for upload (1) before finished ones (0).
        SQL_CONTENT_FILES_INFO_LIST_UPLOAD = ("SELECT cf.ContentId ContentId, cf.ContentFileId ContentFileId, cf.ContentFileName ContentFileName, " +
                "cf.ReadyToUse ReadyToUse, cf.TransferDirection TransferDirection, " +
                "strftime('%Y-%m-%d %H:%M:%S', cf.Dlm) Dlm, cf.State State, strftime('%Y-%m-%d %H:%M:%S', cf.DownloadDate) DownloadDate " +
                "FROM tblContentFiles cf " +
                "WHERE 1=1 [conditionWhere] " +
                "ORDER BY [conditionOrderBy] ")
                .replace("[conditionWhere]", " AND Status=2 AND State in(13,12, 14, 11)")
                .replace("[conditionOrderBy]", "TransferDirection DESC, State DESC, DownloadDate DESC, ContentFileName ");


        // Counts files in STATE_DOWNLOADED, so the query reads State = 3.
        SQL_COUNT_OF_READY_TO_USE_DOWNLOAD_FILES = "SELECT count(*) Count FROM tblContentFiles cf WHERE 1=1 AND State = [state] ".
                replace("[state]", String.valueOf(DbContentManager.STATE_DOWNLOADED));

        // Counts files in STATE_UPLOADED, so the query reads State = 13, the same value that
        // setContentUploadSuccess writes.
        SQL_COUNT_OF_READY_TO_USE_UPLOAD_FILES = "SELECT count(*) Count FROM tblContentFiles cf WHERE 1=1 AND State = [state] "
                .replace("[state]", String.valueOf(DbContentManager.STATE_UPLOADED));
    }
}
