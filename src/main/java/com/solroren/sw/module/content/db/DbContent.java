/*
 * Builds SQLite statements by string-replacing bracketed placeholders in static templates, then
 * runs them through MainDbProvider or maps the rows with ContentDao. Two parallel table sets are
 * used: the base tables (tblContent, tblContentByEntity, tblContentFiles) and their _E
 * counterparts. Most reads merge both sets and let an _E row hide the base row with the same id.
 * Rows are removed by setting Status to 9, which the list and count queries filter out.
 * Multi-statement changes are passed as arrays to MainDbProvider.execBlock, and the [contentId]
 * placeholder is replaced last so that any placeholder inside an inserted fragment also gets
 * filled.
 */
package com.solroren.sw.module.content.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.content.ContentBindingModel;
import com.solroren.dbProviders.mainDb.content.ContentDao;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.content.ContentTypes;

import java.util.ArrayList;
import java.util.List;

public class DbContent {

    /**
     * Sentinel for createContentFileListCdbByEntityContent. When olId equals -1, the outlet id in
     * the viewed check is taken from a per-type subquery or literal instead of the argument.
     */
    public static long WITHOUT_OL_ID = -1;

    /**
     * Counts base-table links for a single entity type. The INNER JOIN skips links that have no
     * tblContent row. [entityId] is quoted in the SQL, while [entityTypeId] must be a bare number.
     */
    private static final String S_GET_CDB_CONTENT_COUNT = "SELECT COUNT(*) AS total FROM tblContentByEntity ce INNER JOIN tblContent c ON c.ContentID = ce.ContentID WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId = [entityTypeId] AND ce.Status!=9 ";

    /**
     * The LEFT JOIN to tblContentFiles yields one row per file, so this counts files rather than
     * contents. For example, a content with 3 files counts 3, and a linked content with no files
     * still counts 1.
     */
    private static final String S_GET_CDB_BY_ENTITY_CONTENT_COUNT = "SELECT COUNT(*) AS total FROM tblContentByEntity ce LEFT JOIN tblContent c ON c.ContentID = ce.ContentID LEFT JOIN tblContentFiles cf ON cf.ContentID=c.ContentID WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * The _E counterpart of the base count. It uses IN(...), so the single value that getMdbCount
     * passes works as a one-element list.
     */
    private static final String S_GET_MDB_CONTENT_COUNT = "SELECT COUNT(*) AS total FROM tblContentByEntity_E ce INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * Returns names from tblContent_E whose ids have a live _E link to the entity, sorted by
     * ContentName. The IN subquery yields each content at most once.
     */
    private static String sGET_CONTENT_NAMES_FROM_CONTENT_E = "SELECT ce.ContentName FROM tblContent_E ce WHERE ce.ContentID IN (SELECT cbe.ContentID FROM tblContentByEntity_E cbe WHERE cbe.EntityId = '[entityId]' AND cbe.EntityTypeId = [entityTypeId] AND cbe.Status!=9) ORDER BY ce.ContentName";

    /**
     * Sorted by ContentName like the names query. Because this one joins instead of using IN, a
     * content linked more than once to the same entity and type appears once per link.
     */
    private static String sGET_CONTENT_IDS_FROM_CONTENT_BY_ENTITY_E = "SELECT cbe.ContentID FROM tblContentByEntity_E cbe INNER join tblContent_E ce ON cbe.ContentID = ce.ContentID WHERE cbe.EntityId = '[entityId]' AND cbe.EntityTypeId = [entityTypeId] AND cbe.Status!=9 ORDER BY ce.ContentName";

    /**
     * Photo-report list built from two branches. The first takes base-table rows, but only when no
     * _E link exists for that content (cee.ContentID ISNULL), so an _E copy shadows the base one.
     * The second takes the _E rows. mFromTmp is 0 or 1 by branch, and the sort puts base rows
     * first. Deactivated becomes 1 only when the session's ProcessState is 9; a missing session
     * gives 0 through ifnull.
     */
    private static final String S_GET_IR_CONTENT_LIST = "SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, ifnull(irs.ProcessState, 0)=9 Deactivated, 0 mFromTmp FROM tblContentByEntity ce INNER JOIN tblContent c ON c.ContentID = ce.ContentID LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID LEFT JOIN tblContentByEntity_E cee ON ce.ContentID = cee.ContentID WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND c.Status!=9 AND cee.ContentID ISNULL UNION ALL SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, ifnull(irs.ProcessState, 0)=9 Deactivated, 1 mFromTmp FROM tblContentByEntity_E ce INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND c.Status!=9 ORDER BY mFromTmp ";

    /**
     * Single-content form of S_GET_IR_CONTENT_LIST, filtered by ContentID instead of entity. It
     * checks the link Status rather than the content Status.
     */
    private static final String S_GET_IR_CONTENT = "SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, ifnull(irs.ProcessState, 0)=9 Deactivated, 0 mFromTmp FROM tblContentByEntity ce INNER JOIN tblContent c ON c.ContentID = ce.ContentID LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID LEFT JOIN tblContentByEntity_E cee ON ce.ContentID = cee.ContentID WHERE c.ContentID = '[content_id]' AND ce.Status!=9 AND cee.ContentID ISNULL UNION ALL SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, ifnull(irs.ProcessState, 0)=9 Deactivated, 1 mFromTmp FROM tblContentByEntity_E ce INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID WHERE c.ContentID = '[content_id]' AND ce.Status!=9 ORDER BY mFromTmp ";

    /**
     * The edContent CTE collects _E rows for entity types between 34 and 45 and keeps their link
     * status as ceStatus. The first select drops rows with ceStatus 9. The base branch excludes
     * any content present in edContent whatever its ceStatus, so an _E link set to 9 hides the
     * base link as well. The final ORDER BY applies to the whole UNION and uses Android's
     * LOCALIZED collation.
     */
    private static final String S_GET_CDB_CONTENT_LIST = "WITH edContent AS (SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, 0 Deactivated, 1 mFromTmp,ce.Status ceStatus FROM tblContentByEntity_E ce, tblContent_E c WHERE ce.EntityId='[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.EntityTypeId BETWEEN 34 AND 45 AND c.ContentID=ce.ContentID ) SELECT ContentID, ContentName, Description, ReadyToUse, Status, SyncStatus, EntityTypeId, EntityId, Deactivated, mFromTmp FROM edContent WHERE ceStatus!=9 UNION ALL SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, ifnull(irs.ProcessState, 0)=9 Deactivated, 0 mFromTmp FROM tblContentByEntity ce INNER JOIN tblContent c ON c.ContentID = ce.ContentID LEFT JOIN edContent e ON e.ContentID = ce.ContentID LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID WHERE e.ContentID IS NULL AND ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ORDER BY ContentName COLLATE LOCALIZED ";

    /**
     * _E tables only, so mFromTmp is always 1. Deactivated still comes from the recognition
     * session state.
     */
    private static final String S_GET_MDB_CONTENT_LIST = "SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId, ifnull(irs.ProcessState, 0)=9 Deactivated, 1 mFromTmp FROM tblContentByEntity_E ce INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * Returns a path only for an _E file with Status 2 and a nonzero ReadyToUse.
     */
    private static final String S_GET_CONTENT_FILE_PATH_BY_FILE_ID = "SELECT LocalPath FROM tblContentFiles_E WHERE ContentFileID = '[contentFileId]' AND Status = 2 AND ReadyToUse";

    /**
     * Matches only _E files with Status 2. If a content has several such files, which one is
     * returned depends on MainDbProvider.queryForString.
     */
    private static final String S_GET_CONTENT_FILE_ID_BY_CONTENT_ID = "SELECT ContentFileID FROM tblContentFiles_E WHERE ContentID = '[contentID]' AND Status = 2";

    /**
     * Looks up the _E link with Status 2 for an exact entity and type.
     */
    private static final String S_GET_CONTENT_ID_BY_ENTITY_ID = "SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId = [entityTypeId] AND EntityId = '[entityId]' AND Status = 2";

    /**
     * A derived table used in place of [tables] in S_GET_CONTENT_FILE_LIST. It holds base files
     * that have no _E row with the same ContentFileID, plus _E files with status 2. Dlm and
     * DownloadDate are NULL for the _E rows so that both branches have the same 17 columns.
     */
    private static final String S_GET_CONTENT_TABLES = "(SELECT f.ContentFileID, f.ContentID, f.ContentFileName, f.ContentFileUniqueName, f.Hash, f.Status, f.Comment, f.Activity_ID, f.PhotoTypeId, f.Dlm, f.ReadyToUse, f.State, f.TransferDirection, f.ContentType, f.LocalPath, f.IsMain, f.DownloadDate FROM tblContentFiles f LEFT JOIN tblContentFiles_E fe ON fe.ContentFileID=f.ContentFileID WHERE fe.ContentFileID IS NULL UNION ALL SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, Activity_ID, PhotoTypeId, NULL, ReadyToUse, State, TransferDirection, ContentType, LocalPath, IsMain, NULL FROM tblContentFiles_E WHERE status=2)";
    /**
     * Ends in a LEFT JOIN with no ON clause. S_GET_CONTENT_MDB_FILE_LIST supplies "ON c.ContentID
     * = cf.ContentID" right after [tables].
     */
    private static final String S_GET_CONTENT_FILE_TABLES_E = "tblContentFiles_E cf LEFT JOIN tblContent_E c ";
    private static final String S_GET_CONTENT_FILE_TABLES = "tblContentFiles cf LEFT JOIN tblContent c ";

    /**
     * For each file, looks for a stitched file in the same content that replaced it and reads the
     * image status from tblContentFileImages for the stitched file if one exists, otherwise for
     * the file itself. The INNER JOIN to tblImgRecognitionSessions keeps only files whose content
     * has a session, so enabling this join can drop rows. It carries its own [contentId]
     * placeholder.
     */
    private static final String S_CONTENT_FILE_IMAGES_JOIN = "LEFT JOIN ( SELECT cfs_stitched.StitchedContentFileID, cfs_stitched.OriginalContentFileID FROM tblContentFilesStitched cfs_stitched INNER JOIN ( SELECT ContentFileID, ContentID, Status FROM tblContentFiles UNION ALL SELECT ContentFileID, ContentID, Status FROM tblContentFiles_E ) cf_stitched ON cf_stitched.ContentID = '[contentId]' AND cf_stitched.Status!=9 AND cf_stitched.ContentFileID=cfs_stitched.StitchedContentFileID ) cfs ON cfs.OriginalContentFileID=cf.ContentFileID LEFT JOIN tblContentFileImages cfi ON cfi.ContentFileId=ifnull(cfs.StitchedContentFileID, cf.ContentFileId) INNER JOIN tblImgRecognitionSessions irs ON cf.ContentID = irs.SessionId ";
    /**
     * PhotoStatus takes the stored image status when it exists. Otherwise it is 2 when the session
     * ProcessState is 4 or 5, 1 when TransferDirection is 0, and 0 in all other cases.
     */
    private static final String S_CONTENT_FILE_IMAGES_SELECTION = ", ifNull( cfi.Status, ( CASE WHEN irs.ProcessState IN (4,5) THEN 2 WHEN cf.TransferDirection = 0 THEN 1 ELSE 0 END ) ) PhotoStatus , cfi.Reason PhotoStatusReason";

    /**
     * Base-table file list limited to contents linked to the entity under any of [ENTITIES].
     * isViewed checks the viewed view against a separate type list, [ENTITIES_CHECK]. Files that
     * appear as a StitchedContentFileID are left out. Missing puzzle data defaults to row -1,
     * column -1 and stitch status 0. Rows sort by Glued first, then by localized file name.
     */
    private static final String S_GET_CONTENT_FILE_BY_ENTITY_LIST = "SELECT cf.ContentFileID ContentFileID, cf.ContentID ContentID, cf.ContentFileName ContentFileName, -2 type, cf.ContentFileUniqueName ContentFileUniqueName, cf.Hash Hash, cf.Status Status, c.SyncStatus SyncStatus, cf.ReadyToUse ReadyToUse, cf.ContentType ContentType, ifnull(cf.Comment,'') Comment, cf.LocalPath LocalPath, cf.IsMain IsMain, EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN ([ENTITIES_CHECK]) AND ContentFileID=cf.ContentFileID) isViewed, gfpcf.Glued Glued, ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow, ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn, ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus [photoStatusSelection] FROM tblContentFiles cf LEFT JOIN tblContent c ON c.ContentID = cf.ContentID LEFT JOIN tblContentByEntity cbe ON c.ContentID = cbe.ContentID LEFT JOIN tblGenericFacingPlacesContentFile gfpcf ON gfpcf.ContentFileID=cf.ContentFileID LEFT JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID [photoStatusJoin]WHERE cbe.EntityTypeId IN([ENTITIES]) AND cbe.EntityId = '[Item_id]' AND cf.ContentID = '[contentId]' AND cf.Status!=9 AND cf.ContentFileID NOT IN (SELECT StitchedContentFIleID FROM tblContentFilesStitched) ORDER BY Glued, ContentFileName COLLATE LOCALIZED ";
    /**
     * [tables] is either plain tblContentFiles or the merged S_GET_CONTENT_TABLES. [Ol_id] may be
     * a literal or a subquery; if that subquery yields NULL, the comparison fails and isViewed
     * falls back to 0 through ifnull.
     */
    private static final String S_GET_CONTENT_FILE_LIST = "SELECT cf.ContentFileID ContentFileID, cf.ContentID ContentID, -2 type, cf.ContentFileName ContentFileName, cf.ContentFileUniqueName ContentFileUniqueName, cf.Hash Hash, cf.Status Status, cf.ReadyToUse ReadyToUse, cf.ContentType ContentType, cf.Comment Comment, c.SyncStatus SyncStatus, cf.LocalPath LocalPath, cf.IsMain IsMain, ifnull((SELECT 1 FROM vwContentFilesViewed vc WHERE vc.ContentFileID = cf.ContentFileID AND vc.Item_id='[Item_id]' AND vc.EntityTypeId=[EntityTypeId] AND vc.Ol_id=[Ol_id] ),0) isViewed, gfpcf.Glued Glued, ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow, ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn, ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus [photoStatusSelection] FROM [tables] cf LEFT JOIN tblContent c ON c.ContentID = cf.ContentID LEFT JOIN tblGenericFacingPlacesContentFile gfpcf ON gfpcf.ContentFileID=cf.ContentFileID LEFT JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID [photoStatusJoin]WHERE cf.ContentID = '[contentId]' AND cf.ContentFileID NOT IN (SELECT StitchedContentFIleID FROM tblContentFilesStitched) ORDER BY Glued, ContentFileName COLLATE LOCALIZED ";
    private static final String S_GET_CONTENT_MDB_FILE_LIST = "/*[extraItem]*/ SELECT cf.ContentFileID ContentFileID, ifnull( cf.PhotoTypeId, 0) type, cf.ContentID ContentID, cf.ContentFileName ContentFileName, cf.ContentFileUniqueName ContentFileUniqueName, cf.Hash Hash, cf.Status Status, cf.ReadyToUse ReadyToUse, ifnull(cf.Comment,'') Comment, c.SyncStatus SyncStatus, cf.ContentType ContentType, cf.LocalPath LocalPath, cf.IsMain IsMain, vc.ContentFileID IS NOT NULL isViewed, 0 SortOrder, gfpcf.Glued Glued, ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow, ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn, ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus [photoStatusSelection] FROM [tables] ON c.ContentID = cf.ContentID LEFT JOIN tblGenericFacingPlacesContentFile gfpcf ON gfpcf.ContentFileID=cf.ContentFileID LEFT JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID LEFT JOIN vwContentFilesViewed vc ON vc.ContentFileID = cf.ContentFileID AND vc.EntityTypeId= '[entityId]' [photoStatusJoin]WHERE cf.ContentID = '[contentId]' AND cf.Status!=9 AND cf.ContentFileID NOT IN (SELECT StitchedContentFIleID FROM tblContentFilesStitched) ORDER BY SortOrder DESC, Glued, ContentFileName DESC";

    /**
     * Has a row only when the content's session has ProcessState 4 or 5.
     */
    private static final String S_SESSIONS_PHOTOS_SENT = "SELECT 1 FROM tblImgRecognitionSessions WHERE SessionId = '[content_id]' AND ProcessState IN (4,5)";

    /**
     * ContentType value that marks the synthetic placeholder row in the MDB file list.
     */
    private static final String CONTENT_TYPE_ADD_IMAGE = "ADD_PHOTO_IMAGE";

    // Placeholder row for the "add photo" item shown at the top of the list
    private static final String sGET_EXTRA_ITEM_FOR_LIST = "SELECT '' ContentFileID, '' type, '' ContentID, '' ContentFileName, '' ContentFileUniqueName, '' Hash, '' Status, '' ReadyToUse, '' Comment, '' SyncStatus, '" + CONTENT_TYPE_ADD_IMAGE + "' ContentType, '' LocalPath, 0 IsMain, '' isViewed, 1 SortOrder, NULL Glued, -1 PhotoPuzzleRow, -1 PhotoPuzzleColumn, 0 PhotoPuzzleStitchStatus, 0 PhotoStatus, '' PhotoStatusReason UNION ALL ";

    /**
     * Sets every _E file of the content to Status 9, whatever its current status.
     */
    private static final String S_UNREGISTER_OLD_CONTENT_FILE = "UPDATE tblContentFiles_E SET Status = 9 WHERE ContentID = '[contentID]'";

    /**
     * Takes the first row produced by the union: an outlet card with Edit = 1, then a visit, then
     * the smallest event session ItemId cast to bigint, and finally the literal 0. The trailing 0
     * branch guarantees at least one row, so this subquery never yields NULL.
     */
    private static String sGET_OUTLET_ID_FOR_VIEWED_CDB = "(SELECT Ol_id FROM (" +
            "SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1 " +
            "UNION ALL " +
            "SELECT  BVisitID Ol_id FROM tblVisits_E " +
            "UNION ALL " +
            "SELECT Ol_id FROM (SELECT min(cast(d.ItemId AS bigint)) Ol_id FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId) WHERE Ol_id IS NOT NULL " +
            "UNION ALL " +
            "SELECT 0 Ol_id " +
            ") LIMIT 1)";

    /**
     * Uses the edited outlet card if there is one, otherwise the smallest event session ItemId.
     * With no fallback to 0, it yields NULL when neither exists; then vc.Ol_id = NULL never
     * matches and isViewed is 0.
     */
    private static final String sGET_OUTLET_ID_FOR_VIEWED_TASK_CONTENT = "ifnull(( SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1), (SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId))";

    /**
     * Fills one UPDATE per file for the execBlock batch. All text values are placed inside quotes,
     * so the caller escapes single quotes before substituting.
     */
    private static String sUPDATE_CONTENT_FILE_NAMES_AND_CONTENT_ID = "UPDATE tblContentFiles_E SET ContentID = '[ContentID]', ContentFileName = '[ContentFileName]', ContentFileUniqueName = '[ContentFileUniqueName]', LocalPath = '[LocalPath]', State = [State] WHERE ContentFileID = '[ContentFileID]'; ";

    /**
     * Has a row when any file with Status other than 9 exists for the entity in either table pair.
     * The entity type is not checked.
     */
    private static final String s_IS_CONTENT_EXIST = "SELECT 1 FROM tblContentFiles cf INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID WHERE ce.EntityId='[entityId]' AND cf.Status!=9 UNION ALL SELECT 1 FROM tblContentFiles_E cf INNER JOIN tblContentByEntity_E ce ON ce.ContentID=cf.ContentID WHERE ce.EntityId='[entityId]' AND cf.Status!=9";

    /**
     * Sets Status 9 on the content, its links and its files in the _E tables, and sets the
     * content's SyncStatus through SyncStatusFlag.qrySetNotSynced. [contentIds] is pasted into
     * IN(...) as it is, so the caller must pass ids that are already quoted and comma-separated.
     */
    private static String sUNREGISTER_CONTENT_FROM_MDB[] = {
            "UPDATE tblContent_E SET Status = 9, SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE ContentID IN ([contentIds])",
            "UPDATE tblContentByEntity_E SET Status = 9 WHERE ContentID IN ([contentIds])",
            "UPDATE tblContentFiles_E SET Status = 9 WHERE ContentID IN ([contentIds])"};

    /**
     * Both inserts share [newContentId]. The link and the content start with Status 2; the content
     * also gets ReadyToUse 1, SyncStatus 9 and an empty Description.
     */
    private static String sREGISTER_CONTENT_FOR_MDB[] = {
            "INSERT INTO tblContentByEntity_E ( ContentId, EntityTypeId, EntityId, Status) VALUES ('[newContentId]', [entityTypeId], '[entityId]', 2)",
            "INSERT INTO tblContent_E (ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus) VALUES ('[newContentId]', '[newContentName]', '', 2, 1,9)"
    };

    /**
     * A content counts as empty only when tblContent_E holds no file row for it at all. A content
     * whose only files have Status 9 is therefore not returned.
     */
    private static String sGET_EMPTY_CONTENT = "SELECT ce.ContentID FROM tblContent_E ce WHERE ce.Status != 9 AND ContentID NOT IN (SELECT ContentId FROM tblContentFiles_E) ";

    /**
     * Works on the base tables rather than _E. Setting ProcessState to 9 here is what makes the
     * Deactivated column 1 in the photo-report and CDB list queries.
     */
    private static String sDEACTIVATE_CONTENT_FROM_MDB[] = {
            "UPDATE tblImgRecognitionSessions SET ProcessState = 9, SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE SessionId IN ([content_id]) ",
            "UPDATE tblContent SET Status = 9, SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE ContentID IN ([content_id]) ",
            "UPDATE tblContentByEntity SET Status = 9 WHERE ContentID IN ([content_id]) ",
            "UPDATE tblContentFiles SET Status = 9 WHERE ContentID IN ([content_id]) "
    };

    /**
     * Sets the session back to ProcessState 1 and marks both the session and the content through
     * SyncStatusFlag.qrySetNotSynced.
     */
    private static String sSESSION_EDIT[] = {
            "UPDATE tblImgRecognitionSessions SET ProcessState = 1, SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE SessionId='[content_id]' ",
            "UPDATE tblContent SET SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE ContentID='[content_id]' "
    };
    /**
     * Lists every content attached to the entity type in tblContentByEntityType. isBinding is 1
     * when an _E link with Status other than 9 exists for this entity; that check does not filter
     * by entity type.
     */
    private static String S_GET_CONTENT_FOR_BINDING = "SELECT cet.ContentID ContentID, '[entityId]' EntityId, [entityTypeId] EntityTypeId, c.ContentName ContentName, c.Description Description, ifnull((SELECT 1 FROM tblContentByEntity_E ce WHERE cet.ContentID = ce.ContentID AND ce.EntityId='[entityId]' AND ce.Status!=9 ),0) isBinding FROM tblContentByEntityType cet INNER JOIN tblContent c ON c.ContentID=cet.ContentID AND cet.EntityTypeId=[entityTypeId] ORDER BY c.ContentName COLLATE LOCALIZED ";
    /**
     * REPLACE makes a repeated bind overwrite any row that conflicts on the table's key instead of
     * failing, and Status is set back to 2.
     */
    private static String S_BIND_CONTENT_TO_ENTITY = "REPLACE INTO tblContentByEntity_E ( ContentID, EntityTypeId, EntityId, Status ) SELECT  '[contentId]' ContentID,[entityTypeId] EntityTypeId,'[entityId]' EntityId,2 Status";
    private static String S_UNBIND_CONTENT_FROM_ENTITY = "UPDATE tblContentByEntity_E SET Status=9 WHERE ContentID='[contentId]' AND EntityTypeId=[entityTypeId] AND EntityId='[entityId]'";
    /**
     * Copies the base content row into tblContent_E with SyncStatus 1, replacing any conflicting
     * _E row. If the content has no base row, the SELECT is empty and nothing is written.
     */
    private static String S_MARK_CONTENT_AS_MODIFY = "REPLACE INTO tblContent_E(ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus) SELECT c.ContentId, c.ContentName, c.Description, c.Status, c.ReadyToUse, 1 FROM tblContent c WHERE c.ContentId='[contentId]'";

    /**
     * Uses bound ? parameters, so the name needs no quote escaping, unlike the placeholder
     * templates.
     */
    private static final String S_UPDATE_CONTENT_NAME_MDB = "UPDATE tblContent_E SET ContentName=? WHERE ContentID=?";
    private static final String S_UPDATE_CURRENT_COMMENT_MBD = "UPDATE tblContentFiles_E SET  Comment=? WHERE ContentFileID=?";

    /**
     * Bound parameters: the comment, then the file id. Only tblContentFiles_E rows are affected.
     */
    public static void updateComment(String comment, String contentFileId) {
        MainDbProvider.execSQL(S_UPDATE_CURRENT_COMMENT_MBD, comment, contentFileId);
    }

    /**
     * Substitutes a single type into the IN list. The result holds the _E rows for types 34 to 45
     * plus the base rows those do not shadow.
     */
    public static List<ContentModel> createCdbContentList(String entityId, int entityTypeId) {
        String query = S_GET_CDB_CONTENT_LIST.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Runs the full list query and reports only whether any row comes back.
     */
    public static boolean hasCdbContentRows(String entityId, int entityTypeId) {
        String query = S_GET_CDB_CONTENT_LIST.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return MainDbProvider.hasRows(query);
    }

    /**
     * TextUtils.join turns {3,7} into "3,7" for the IN(...) list.
     */
    public static List<ContentModel> createCdbContentList(String entityId, Integer[] entityTypeId) {
        String query = S_GET_CDB_CONTENT_LIST.replace("[entityId]", entityId)
                .replace("[entityTypeId]", TextUtils.join(",", entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Returns the _E links only, with mFromTmp 1 on every row.
     */
    public static List<ContentModel> createMdbContentList(String entityId, int entityTypeId) {
        String query = S_GET_MDB_CONTENT_LIST.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    public static List<ContentModel> createMdbContentList(String entityId, Integer[] entityTypeId) {
        String query = S_GET_MDB_CONTENT_LIST.replace("[entityId]", entityId)
                .replace("[entityTypeId]", TextUtils.join(",", entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Merged photo-report list in which base rows come before _E rows.
     */
    public static List<ContentModel> createPhotoReportList(String entityId, int entityTypeId) {
        String query = S_GET_IR_CONTENT_LIST.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Lookup by content id alone. ContentDao maps the result into a single model.
     */
    public static ContentModel createPhotoReport(String contentId) {
        String query = S_GET_IR_CONTENT.replace("[content_id]", contentId);
        return ContentDao.get().getContentModel(query);
    }

    /**
     * Counts _E links with Status other than 9 that have a content row.
     */
    public static int getMdbCount(String entityId, int entityTypeId) {
        String query = S_GET_MDB_CONTENT_COUNT.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * Counts base-table links for one type; each content is counted once per link.
     */
    public static int getCdbCount(String entityId, int entityTypeId) {
        String query = S_GET_CDB_CONTENT_COUNT.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * Uses the file-joined count, so the total grows by one for each file of each linked content.
     */
    public static int getCdbCount(String entityId, Integer[] entityTypeIds) {
        String query = S_GET_CDB_BY_ENTITY_CONTENT_COUNT.replace("[entityId]", entityId)
                .replace("[entityTypeId]", TextUtils.join(",", entityTypeIds));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * The Cursor is closed by try-with-resources even if reading fails. No rows gives an empty
     * list.
     */
    public static ArrayList<String> getContentNamesByEntity(String entityId, int entityTypeId) {
        String query = sGET_CONTENT_NAMES_FROM_CONTENT_E
                .replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        ArrayList<String> contentNames = new ArrayList<String>();
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                contentNames.add(cursor.getString(0));
            }
        }
        return contentNames;
    }

    /**
     * Reads column 0 of each row into the list. A content linked twice appears twice.
     */
    public static ArrayList<String> getContentIdsByEntity(String entityId, int entityTypeId) {
        String query = sGET_CONTENT_IDS_FROM_CONTENT_BY_ENTITY_E
                .replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        ArrayList<String> contentNames = new ArrayList<String>();
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                contentNames.add(cursor.getString(0));
            }
        }
        return contentNames;
    }

    /**
     * Builds one UPDATE per model and escapes single quotes in every text field by doubling them.
     * State is always set to 11. A null field throws NullPointerException at its replace call. An
     * empty list sends an empty array to execBlock.
     */
    public static void updateContentFileNamesAndContentId(ArrayList<ContentFileModel> contentList) {
        String[] query = new String[contentList.size()];

        for (int i = 0; i < contentList.size(); i++) {
            ContentFileModel content = contentList.get(i);
            query[i] = sUPDATE_CONTENT_FILE_NAMES_AND_CONTENT_ID
                    .replace("[ContentID]", content.contentId.replace("'", "''"))
                    .replace("[ContentFileID]", content.contentFileId.replace("'", "''"))
                    .replace("[ContentFileName]", content.name.replace("'", "''"))
                    .replace("[ContentFileUniqueName]", content.uniqueName.replace("'", "''"))
                    .replace("[LocalPath]", content.localPath.replace("'", "''"))
                    .replace("[State]", Integer.toString(11));
        }

        MainDbProvider.execBlock(query);
    }

    /**
     * [Item_id] and [EntityTypeId] are filled first, then [Ol_id], [tables] and the photo-status
     * parts. [contentId] goes last so that the placeholder inside S_CONTENT_FILE_IMAGES_JOIN is
     * replaced too. For example, olId 123 gives "vc.Ol_id=123", and olId -1 switches on the type.
     */
    public static List<ContentFileModel> createContentFileListCdbByEntityContent(String contentId, String itemId, ContentTypes type, long olId, boolean existInvalidPhotos) {
        int isPosRequestFile = 0;
        String query = S_GET_CONTENT_FILE_LIST.replace("[IS_VIEWED]", "ifnull((SELECT 1 FROM vwContentFilesViewed vc WHERE vc.ContentFileID = cf.ContentFileID AND vc.Item_id='[Item_id]' AND vc.EntityTypeId=[EntityTypeId] AND vc.Ol_id=[Ol_id] ),0)")
                .replace("[Item_id]", itemId)
                .replace("[EntityTypeId]", String.valueOf(type.getValue()));

        String oId;
        // Every type that reaches this switch keeps the "0" default unless its case changes it.
        // Types not listed throw IllegalArgumentException.
        if (olId == WITHOUT_OL_ID) {
            oId = "0";
            switch (type) {
                case Products:
                    oId = "(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";
                    break;
                case CdbContent:
                    oId = sGET_OUTLET_ID_FOR_VIEWED_CDB;
                    break;
                case OutletTaskContent:
                    oId = sGET_OUTLET_ID_FOR_VIEWED_TASK_CONTENT;
                    break;
                case QuestionnairePhotoReport:
                case MdbContent:
                case VisitStart:
                case VisitEnd:
                case OutletImages:
                    // olId is -1 on this path, so these types compare against Ol_id -1.
                    oId = String.valueOf(olId);
                    break;
                case FacingPlaces:
                case MerchStandards:
                case GeneralFacingPlaces:
                    oId = "ifnull((SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1),0)";
                    break;
                case PosInstallRequest:
                case PosMovementRequest:
                case PosDeinstallRequest:
                case PosRepairRequest:
                case PosInstallRequestExecution:
                case PosMovementRequestExecution:
                case PosDeinstallRequestExecution:
                case PosRepairRequestExecution:
                case PosInstallRequestExecConfirm:
                case PosMovementRequestExecConfirm:
                case PosDeinstallRequestExecConfirm:
                case PosRepairRequestExecConfirm:
                    // POS request types keep Ol_id 0 but read from the merged base and _E file
                    // tables even when existInvalidPhotos is false.
                    isPosRequestFile = 1;
                    break;
                case PromoContent:
                case PersonalTaskContent:
                case PersonalTaskCompletionContent:
                case OutletTaskCompletionContent:
                case Information:
                case ApplicationOutletCreate:
                case ApplicationOutletEdit:
                case ApplicationOutletDeActivation:
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type of entity: "+type.toString());
            }
        }else
            oId = String.valueOf(olId);

        query = query.replace("[Ol_id]", oId)
                .replace("[tables]",  existInvalidPhotos || isPosRequestFile == 1 ? S_GET_CONTENT_TABLES : "tblContentFiles")
                .replace("[photoStatusSelection]", existInvalidPhotos ? ", ifNull( cfi.Status, ( CASE WHEN irs.ProcessState IN (4,5) THEN 2 WHEN cf.TransferDirection = 0 THEN 1 ELSE 0 END ) ) PhotoStatus , cfi.Reason PhotoStatusReason" : ", 0 PhotoStatus, '' PhotoStatusReason ")
                .replace("[photoStatusJoin]", existInvalidPhotos ? S_CONTENT_FILE_IMAGES_JOIN : "")
                .replace("[contentId]", contentId);

        return ContentDao.get().getContentFileModels(query);
    }

    /**
     * Both type arrays become comma lists. [ENTITIES] limits the entity links, and
     * [ENTITIES_CHECK] limits which viewed records count. [contentId] is replaced last so the one
     * inside the photo-status join is filled as well.
     */
    public static List<ContentFileModel> createContentFileListCdbByEntityContent(String entityId, Integer[] entityTypeId, Integer[] entityTypeIdsCheck, String contentId, boolean existInvalidPhotos) {
        String query = S_GET_CONTENT_FILE_BY_ENTITY_LIST.replace("[Item_id]", entityId)
                .replace("[ENTITIES_CHECK]", TextUtils.join(",", entityTypeIdsCheck))
                .replace("[ENTITIES]", TextUtils.join(",", entityTypeId))
                .replace("[photoStatusSelection]", existInvalidPhotos ? ", ifNull( cfi.Status, ( CASE WHEN irs.ProcessState IN (4,5) THEN 2 WHEN cf.TransferDirection = 0 THEN 1 ELSE 0 END ) ) PhotoStatus , cfi.Reason PhotoStatusReason" : ", 0 PhotoStatus, '' PhotoStatusReason ")
                .replace("[photoStatusJoin]", existInvalidPhotos ? S_CONTENT_FILE_IMAGES_JOIN : "")
                .replace("[contentId]", contentId);

        return ContentDao.get().getContentFileModels(query);
    }

    /**
     * createCdbContent reads base files; otherwise _E files are read. [entityId] is compared
     * against vc.EntityTypeId in the template.
     */
    public static List<ContentFileModel> createContentFileListMdbContent(String contentId, String entityId, int typeId, boolean createCdbContent, boolean isAddPhotoMdb, boolean isReadOnly, boolean canAddPhoto, boolean existInvalidPhotos, boolean isExtraItemShown) {
        String query = S_GET_CONTENT_MDB_FILE_LIST.replace("[tables]",
                createCdbContent ? S_GET_CONTENT_FILE_TABLES : S_GET_CONTENT_FILE_TABLES_E)
                .replace("[entityId]", entityId)
                .replace("[photoStatusSelection]", existInvalidPhotos ? ", ifNull( cfi.Status, ( CASE WHEN irs.ProcessState IN (4,5) THEN 2 WHEN cf.TransferDirection = 0 THEN 1 ELSE 0 END ) ) PhotoStatus , cfi.Reason PhotoStatusReason" : ", 0 PhotoStatus, '' PhotoStatusReason ")
                .replace("[photoStatusJoin]", existInvalidPhotos ? S_CONTENT_FILE_IMAGES_JOIN : "")
                .replace("[contentId]", contentId);
        String extraItem;

        // The add-photo row is added only when it is not already shown, the list is not read-only,
        // isAddPhotoMdb and canAddPhoto are both true, and either the PHOTO_FOR_OUTLET preference
        // is on or the type is not OutletImages. For example, an OutletImages list with the
        // preference off gets no placeholder row.
        if (!isExtraItemShown && !isReadOnly && isAddPhotoMdb &&
                canAddPhoto && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get() || typeId != ContentTypes.OutletImages.getValue()))
            extraItem = sGET_EXTRA_ITEM_FOR_LIST;
        else
            extraItem = "";

        // The substitution puts the placeholder SELECT in front of the main query, joined by UNION
        // ALL.
        query = query.replace("/*[extraItem]*/", extraItem);

        return ContentDao.get().getContentFileModels(query);
    }

    /**
     * True when the session is in ProcessState 4 or 5.
     */
    public static boolean checkWhetherAllScenePhotosSent(String contentId) {
        String query = S_SESSIONS_PHOTOS_SENT.replace("[content_id]", contentId);
        return MainDbProvider.hasRows(query);
    }

    /**
     * Generates one GUID and uses it in both inserts, so the link row and the content row share
     * the id that is returned. The name is quote-escaped; the entity id is not.
     */
    public static String registerNewContentForMdb(String contentName, String entityId, int entityTypeId) {
        int queryLength = sREGISTER_CONTENT_FOR_MDB.length;
        String query[] = new String[queryLength];

        String newContentId = Commons.makeNewGuidForDB();
        for (int i = 0; i < queryLength; i++) {
            query[i] = sREGISTER_CONTENT_FOR_MDB[i].replace("[entityTypeId]", Integer.toString(entityTypeId))
                    .replace("[entityId]", entityId)
                    .replace("[newContentName]", contentName.replace("'", "''"))
                    .replace("[newContentId]", newContentId);
        }
        MainDbProvider.execBlock(query);

        return newContentId;
    }

    /**
     * Takes a ready-made IN list and runs the three Status 9 updates as a single execBlock batch.
     */
    public static void unregisterContentsFromMdb(String contentsId) {
        int queryLength = sUNREGISTER_CONTENT_FROM_MDB.length;
        String query[] = new String[queryLength];

        for (int i = 0; i < queryLength; i++)
            query[i] = sUNREGISTER_CONTENT_FROM_MDB[i].replace("[contentIds]", contentsId);

        MainDbProvider.execBlock(query);
    }

    public static void unregisterEmptyContentsFromMdb() {
        // Collects ids from column 0 of every _E content that has no file rows, then hands them to
        // the unregister batch as a single list string.
        List<String> contentIds = MainDbProvider.queryForList((c) -> c.getString(0), sGET_EMPTY_CONTENT);
        String emptyContents = DBVisitPhotosClassification.generateStringFromListForQuery(contentIds);

        unregisterContentsFromMdb(emptyContents);
    }

    /**
     * Runs the four base-table updates, including session ProcessState 9, as one batch on the
     * given id or ids.
     */
    public static void deactivateContentFromMdb(String contentId) {
        int queryLength = sDEACTIVATE_CONTENT_FROM_MDB.length;
        String query[] = new String[queryLength];

        for (int i = 0; i < queryLength; i++)
            query[i] = sDEACTIVATE_CONTENT_FROM_MDB[i].replace("[content_id]", contentId);

        MainDbProvider.execBlock(query);
    }

    /**
     * Resets the session state and marks the session and the content as not synced in one batch.
     */
    public static void sessionEdit(String contentId) {
        int queryLength = sSESSION_EDIT.length;
        String query[] = new String[queryLength];

        for (int i = 0; i < queryLength; i++)
            query[i] = sSESSION_EDIT[i].replace("[content_id]", contentId);

        MainDbProvider.execBlock(query);
    }

    /**
     * One row per content of the entity type, with isBinding showing whether the entity already
     * has a live _E link.
     */
    public static List<ContentBindingModel> getContentForBinding(String entityId, int entityTypeId) {
        String query = S_GET_CONTENT_FOR_BINDING.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));

        return ContentDao.get().getContentBindingModels(query);
    }

    /**
     * The bind is written first, then the base content is copied into tblContent_E with SyncStatus
     * 1 so the change is recorded at the content level.
     */
    public static void bindContentToEntity(String contentId, String entityId, int entityTypeId) {
        String query = S_BIND_CONTENT_TO_ENTITY.replace("[contentId]", contentId)
                .replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));

        MainDbProvider.execSQL(query);

        query = S_MARK_CONTENT_AS_MODIFY.replace("[contentId]", contentId);
        MainDbProvider.execSQL(query);
    }

    /**
     * Sets the _E link to Status 9 and then copies the content into tblContent_E. The Status 9
     * link still shadows the base link in S_GET_CDB_CONTENT_LIST for types 34 to 45.
     */
    public static void unBindContentFromEntity(String contentId, String entityId, int entityTypeId) {
        String query = S_UNBIND_CONTENT_FROM_ENTITY.replace("[contentId]", contentId)
                .replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));

        MainDbProvider.execSQL(query);

        query = S_MARK_CONTENT_AS_MODIFY.replace("[contentId]", contentId);
        MainDbProvider.execSQL(query);
    }

    /**
     * Bound parameters are given in ? order: the new name first, then the id.
     */
    public static void saveContentNameMdb(String contentId, String newContentName) {
        MainDbProvider.execSQL(S_UPDATE_CONTENT_NAME_MDB, newContentName, contentId);
    }

    /**
     * The first row of the query holds 1 when any matching file exists; no row is treated as 0 by
     * queryForLong.
     */
    public static boolean isContentFileExisting(String entityId) {
        String query = s_IS_CONTENT_EXIST.replace("[entityId]", entityId);
        return MainDbProvider.queryForLong(query) != 0;
    }

    /**
     * Stores an empty string rather than NULL, so the list queries' ifnull(cf.Comment,'') and
     * direct reads see the same value.
     */
    public static void removeComment(String contentFileId) {
        MainDbProvider.execSQL(S_UPDATE_CURRENT_COMMENT_MBD, "", contentFileId);
    }

    /**
     * Returns the _E link with Status 2 for this exact entity and type.
     */
    public static String getContentId(String entityId, int entityTypeId) {
        String query = S_GET_CONTENT_ID_BY_ENTITY_ID.replace("[entityId]", entityId)
                .replace("[entityTypeId]", String.valueOf(entityTypeId));

        return MainDbProvider.queryForString(query);
    }

    /**
     * Returns an _E file id for the content, limited to Status 2.
     */
    public static String getContentFileId(String contentId) {
        String query = S_GET_CONTENT_FILE_ID_BY_CONTENT_ID.replace("[contentID]", contentId);

        return MainDbProvider.queryForString(query);
    }

    /**
     * Returns the stored LocalPath of a ready _E file with Status 2.
     */
    public static String getFilePath(String contentFileId) {
        String query = S_GET_CONTENT_FILE_PATH_BY_FILE_ID.replace("[contentFileId]", contentFileId);

        return MainDbProvider.queryForString(query);
    }

    /**
     * Sets every _E file of the content to Status 9, so the content has no live files before new
     * ones are registered.
     */
    public static void unregisterContentFileFromMdb(String contentId) {
        String query = S_UNREGISTER_OLD_CONTENT_FILE.replace("[contentID]", contentId);
        MainDbProvider.execSQL(query);
    }
}
