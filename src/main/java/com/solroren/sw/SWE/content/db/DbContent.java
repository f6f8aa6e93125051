/*
 * Builds and runs SQLite statements over two parallel sets of content tables. The Cdb methods use
 * tblContent, tblContentByEntity and tblContentFiles, and the Mdb methods use their _E
 * counterparts. Most methods copy a constant template and fill its bracketed placeholders with
 * String.replace, passing text values through escapeLiteral, while a few bind parameters through
 * DbBase.executeBind. Query methods either return a CursorOrder for the caller to open, or open a
 * cursor with DbBase.open, read the first row and close it. Removal is mostly an update to Status
 * 9, which the list and count queries filter out, so unregistered or unbound rows drop out of them
 * while staying in the tables.
 */
package com.solroren.sw.SWE.content.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * All members are static and no instance is used; each method works on a replaced copy of a
 * template, so the shared template strings are never changed by a call.
 */
public class DbContent {

    /**
     * Sentinel for the Ol_id argument of the first createContentFileListCdbByEntityContent: only
     * this value makes it pick an outlet expression by entity type instead of inserting the
     * number.
     */
    public static long WITHOUT_OL_ID = -1L;
    /**
     * Subquery expression spliced into the isViewed filter. LIMIT 1 takes the first row of the
     * UNION ALL, and the trailing SELECT 0 supplies a row of its own. The min() branch is an
     * aggregate that yields a NULL value when no session rows exist, so that row is filtered out.
     */
    private static String sGET_OUTLET_ID_FOR_VIEWED_CDB = "(SELECT Ol_id FROM " +
            "(SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1 " +
            "UNION ALL SELECT  BVisitID Ol_id FROM tblVisits_E " +
            "UNION ALL SELECT Ol_id FROM (SELECT min(cast(d.ItemId AS bigint)) Ol_id FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId) WHERE Ol_id IS NOT NULL " +
            "UNION ALL SELECT 0 Ol_id ) LIMIT 1)";

    /**
     * Used for OutletTaskContent: the outlet of the card with Edit = 1, else the smallest session
     * ItemId cast to a number; with neither present the expression is NULL, vc.Ol_id = NULL is
     * never true, and every file gets isViewed 0.
     */
    private static String sGET_OUTLET_ID_FOR_VIEWED_TASK_CONTENT = "ifnull(" +
            "( SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1), " +
            "(SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId)" +
            ")";

    /**
     * Counts joined rows, not content items: the LEFT JOIN to tblContentFiles yields one row per
     * file, so a link whose content has three files adds 3, one whose content has no files still
     * adds 1, and a link with no tblContent row also counts.
     */
    public static final String S_GET_CDB_BY_ENTITY_CONTENT_COUNT =
            "SELECT COUNT(*) AS total FROM tblContentByEntity ce " +
                    "LEFT JOIN tblContent c ON c.ContentID = ce.ContentID " +
                    "LEFT JOIN tblContentFiles cf ON cf.ContentID=c.ContentID " +
                    "WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * Compares EntityTypeId with = rather than IN, so exactly one type number fits; the INNER JOIN
     * leaves out links whose content row is missing.
     */
    public static final String S_GET_CDB_CONTENT_COUNT =
            "SELECT COUNT(*) AS total FROM tblContentByEntity ce " +
                    "INNER JOIN tblContent c ON c.ContentID = ce.ContentID " +
                    "WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId = [entityTypeId] AND ce.Status!=9 ";

    /**
     * Every row carries the constant type -2 and rows are sorted by name with the LOCALIZED
     * collation that Android registers on its SQLite databases.
     */
    public static final String S_GET_CDB_CONTENT_LIST =
            "SELECT c.ContentID ContentID, -2 type, c.ContentName ContentName, c.Description Description, " +
                    "c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId " +
                    "FROM tblContentByEntity ce " +
                    "INNER JOIN tblContent c ON c.ContentID = ce.ContentID " +
                    "WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 " +
                    "ORDER BY ContentName COLLATE LOCALIZED ";

    /**
     * isViewed is 1 when vwContentFilesViewed holds a row for the file with the same item, entity
     * type and outlet, else 0; [Ol_id] sits outside quotes, so it takes either a number or a whole
     * subquery expression.
     */
    public static final String S_GET_CONTENT_FILE_LIST =
            "SELECT cf.ContentFileID ContentFileID, cf.ContentID ContentID, -2 type, cf.ContentFileName ContentFileName, " +
                    "cf.ContentFileUniqueName ContentFileUniqueName, cf.Hash Hash, cf.Status Status, cf.ReadyToUse ReadyToUse, " +
                    "cf.ContentType ContentType, cf.Comment Comment, c.SyncStatus SyncStatus, cf.LocalPath LocalPath, " +
                    "ifnull((SELECT 1 FROM vwContentFilesViewed vc " +
                    "WHERE vc.ContentFileID = cf.ContentFileID AND vc.Item_id='[Item_id]' AND vc.EntityTypeId=[EntityTypeId] AND vc.Ol_id=[Ol_id] ),0) isViewed " +
                    "FROM tblContentFiles cf " +
                    "LEFT JOIN tblContent c ON c.ContentID = cf.ContentID " +
                    "WHERE cf.ContentID = '[contentId]' AND cf.Status!=9 " +
                    "ORDER BY ContentFileName COLLATE LOCALIZED ";

    /**
     * type takes the PhotoTypeId of a matching tblOutletCardStartEndImagesD row, else -2, and
     * isViewed is always 0; there is no ORDER BY, so row order is whatever SQLite returns.
     */
    public static final String S_GET_CONTENT_MDB_FILE_LIST =
            "SELECT cfe.ContentFileID ContentFileID, IFNULL( ocsei.PhotoTypeId, -2) type, cfe.ContentID ContentID, cfe.ContentFileName ContentFileName, " +
                    "cfe.ContentFileUniqueName ContentFileUniqueName, cfe.Hash Hash, " +
                    "cfe.Status Status, cfe.ReadyToUse ReadyToUse, cfe.Comment Comment, c.SyncStatus SyncStatus, " +
                    "cfe.ContentType ContentType, cfe.LocalPath LocalPath, "
                    + " 0 isViewed "
                    + "FROM  tblContentFiles_E cfe "
                    + "LEFT JOIN tblContent_E c ON c.ContentID = cfe.ContentID "
                    + "LEFT JOIN tblOutletCardStartEndImagesD ocsei ON cfe.ContentFileId = ocsei.ImageID "
                    + "WHERE cfe.ContentID = '[contentId]' AND cfe.Status!=9 ";

    /**
     * The WHERE conditions on cbe keep only files of content linked to the entity under a listed
     * type, and content linked under several listed types returns its files once per link.
     * isViewed ignores entity id and outlet and only asks whether any view of the file exists
     * under the check types.
     */
    public static final String S_GET_CONTENT_FILE_BY_ENTITY_LIST =
            "SELECT cf.ContentFileID ContentFileID, cf.ContentID ContentID, cf.ContentFileName ContentFileName, "
                    + "-2 type, cf.ContentFileUniqueName ContentFileUniqueName, cf.Hash Hash, cf.Status Status, c.SyncStatus SyncStatus, "
                    + "cf.ReadyToUse ReadyToUse, cf.ContentType ContentType, cf.Comment Comment, cf.LocalPath LocalPath, "
                    + "EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN ([ENTITIES_CHECK]) AND ContentFileID=cf.ContentFileID) isViewed "
                    + "FROM tblContentFiles cf "
                    + "LEFT JOIN tblContent c ON c.ContentID = cf.ContentID "
                    + "LEFT JOIN tblContentByEntity cbe ON c.ContentID = cbe.ContentID "
                    + "WHERE cbe.EntityTypeId IN([ENTITIES]) AND "
                    + "\tcbe.EntityId = '[Item_id]' AND cf.Status!=9 "
                    + "ORDER BY ContentFileName COLLATE LOCALIZED ";

    /**
     * Counts active MDB links for the entity whose tblContent_E row exists; unlike the CDB
     * single-type count it accepts a comma list.
     */
    public static final String S_GET_MDB_CONTENT_COUNT =
            "SELECT COUNT(*) AS total FROM tblContentByEntity_E ce "
                    + "INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID "
                    + "WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * Reads the MDB tables with the same filters as the CDB list, but without the type column and
     * without ORDER BY.
     */
    public static final String S_GET_MDB_CONTENT_LIST =
            "SELECT c.ContentID ContentID, c.ContentName ContentName, c.Description Description, "
                    + "c.ReadyToUse ReadyToUse, c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId, ce.EntityId EntityId "
                    + "FROM tblContentByEntity_E ce "
                    + "INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID "
                    + "WHERE ce.EntityId = '[entityId]' AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";
    /**
     * The file id is placed inside quotes, so callers pass it through escapeLiteral first.
     */
    private static final String S_FECTH_CURRENT_COMMENT_MBD = "SELECT Comment FROM tblContentFiles_E WHERE ContentFileID ='[CONTENT_FILE]' ";
    /**
     * Parameters bind in order: the comment first, then the file id; updateComment and
     * removeComment both use it.
     */
    private static final String S_UPDATE_CURRENT_COMMENT_MBD = "UPDATE tblContentFiles_E "
            + "SET  Comment=? "
            + "WHERE ContentFileID=?";

    /**
     * Same lookup as the MDB one, against tblContentFiles.
     */
    private static final String S_FECTH_CURRENT_COMMENT_CBD = "SELECT Comment FROM tblContentFiles WHERE ContentFileID='[CONTENT_FILE]'";

    /**
     * Run together by registerNewContentForMdb with one generated id, one statement for the link
     * and one for the content row; both write Status 2, which passes the Status!=9 filters of the
     * list and count queries.
     */
    private static String[] sREGISTER_CONTENT_FOR_MDB = new String[]{
            "INSERT INTO tblContentByEntity_E ( ContentId, EntityTypeId, EntityId, Status)"
                    + " VALUES ('[newContentId]', [entityTypeId], '[entityId]', 2)",
            "INSERT INTO tblContent_E (ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus)"
                    + " VALUES ('[newContentId]', '[newContentName]', '', 2, 1,9)",
    };
    /**
     * Marks the content, its links and its files with Status 9 by ContentID; the SyncStatus
     * expression comes from SyncStatusFlag.qrySetNotSynced and is built once when the class loads.
     */
    private static String[] sUNREGISTER_CONTENT_FROM_MDB = new String[]{
            "UPDATE tblContent_E "
                    + "SET Status = 9, SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " "
                    + "WHERE ContentID= '[contentId]'",
            "UPDATE tblContentByEntity_E "
                    + "SET Status = 9 "
                    + "WHERE ContentID= '[contentId]'",
            "UPDATE tblContentFiles_E "
                    + "SET Status = 9 "
                    + "WHERE ContentID= '[contentId]'"
    };

    /**
     * Both tables may return a row. The MDB row sorts first, and getContentName reads only the
     * first row.
     */
    public static final String GET_CONTENT_NAME =
            "SELECT  ContentName, 1 src "
                    + "FROM  tblContent "
                    + "WHERE  ContentID = '[contentId]' "
                    + "UNION ALL "
                    + "SELECT  ContentName, 0 src "
                    + "FROM  tblContent_E "
                    + "WHERE  ContentID = '[contentId]' "
                    + "ORDER BY src";
    /**
     * Lists every content assigned to the entity type in tblContentByEntityType, echoing entity id
     * and type as columns; isBinding is 1 when an MDB link with this entity id and Status other
     * than 9 exists, matched on entity id only.
     */
    private static String S_GET_CONTENT_FOR_BINDING =
            "SELECT cet.ContentID ContentID, '[entityId]' EntityId, [entityTypeId] EntityTypeId, "
                    + "c.ContentName ContentName, c.Description Description, "
                    + "ifnull((SELECT 1 FROM tblContentByEntity_E ce WHERE cet.ContentID = ce.ContentID AND ce.EntityId='[entityId]' AND ce.Status!=9 ),0) isBinding "
                    + "FROM tblContentByEntityType cet "
                    + "INNER JOIN tblContent c ON c.ContentID=cet.ContentID AND cet.EntityTypeId=[entityTypeId] "
                    + "ORDER BY c.ContentName COLLATE LOCALIZED ";
    /**
     * REPLACE INTO lets SQLite delete a row that clashes on a unique or primary key before
     * inserting, so a repeated bind writes the link again with Status 2 when the table's keys make
     * the rows clash.
     */
    private static String S_BIND_CONTENT_TO_ENTITY = "REPLACE INTO tblContentByEntity_E "
            + "( ContentID, EntityTypeId, EntityId, Status ) "
            + "SELECT  "
            + "'[contentId]' ContentID,"
            + "[entityTypeId] EntityTypeId,"
            + "'[entityId]' EntityId,"
            + "2 Status";
    /**
     * Only the matching link gets Status 9; content and file rows are left as they are.
     */
    private static String S_UNBIND_CONTENT_FROM_ENTITY = "UPDATE tblContentByEntity_E "
            + "SET Status=9 "
            + "WHERE ContentID='[contentId]' AND EntityTypeId=[entityTypeId] AND EntityId='[entityId]'";
    /**
     * Copies the tblContent row into tblContent_E with SyncStatus 1, replacing a clashing copy; if
     * tblContent has no row for the id, the SELECT yields nothing and no row is written.
     */
    private static String S_MARK_CONTENT_AS_MODIFY = "REPLACE INTO tblContent_E("
            + "ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus) "
            + "SELECT "
            + "c.ContentId, c.ContentName, c.Description, c.Status, c.ReadyToUse, 1 "
            + "FROM tblContent c "
            + "WHERE c.ContentId='[contentId]'";
    /**
     * Any row means true; no Status column is checked.
     */
    private static String S_IS_HAS_CONTENT_FOR_BINDING =
            "SELECT 1 "
                    + "FROM tblContentByEntityType cet "
                    + "WHERE cet.EntityTypeId=[entityTypeId] ";
    /**
     * Bound parameters in order: new name, then content id.
     */
    private static final String S_UPDATE_CONTENT_NAME_MDB = "UPDATE tblContent_E SET ContentName=? WHERE ContentID=?";
    /**
     * Filled as text, so saveContentNameCdb doubles the quotes in the name itself.
     */
    private static final String S_UPDATE_CONTENT_NAME_CDB = "UPDATE tblContent SET ContentName='[CONTENT_NAME]' WHERE ContentID='[CONTENT_ID]'";
    /**
     * Unions the CDB and MDB tables: a row appears when either side has a file with Status other
     * than 9 whose content is linked to the entity; link Status and entity type are not checked.
     */
    private static final String s_IS_CONTENT_EXIST = "SELECT 1 "
            + "FROM tblContentFiles cf "
            + "INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID "
            + "WHERE ce.EntityId='[entityId]' AND cf.Status!=9 "
            + "UNION ALL SELECT 1 "
            + "FROM tblContentFiles_E cf "
            + "INNER JOIN tblContentByEntity_E ce ON ce.ContentID=cf.ContentID "
            + "WHERE ce.EntityId='[entityId]' AND cf.Status!=9";
    /**
     * Deletes the row outright, unlike the Status 9 updates elsewhere.
     */
    private static final String S_DELETE_CONTENT_FILE_MDB = "DELETE FROM tblContentFiles_E WHERE ContentFileID='[CONTENT_FILE_ID]';";

    /**
     * Returns "" when no tblContentFiles_E row matches; a NULL Comment column is returned as
     * Cursor.getString gives it.
     */
    public static String getCurrentCommentMbd(String fileId) {
        String comment = "";
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(S_FECTH_CURRENT_COMMENT_MBD.replace("[CONTENT_FILE]", escapeLiteral(fileId)))));
        if (data.moveToFirst()) {
            comment = data.getString(0);
        }
        data.close();
        return comment;
    }

    /**
     * Same as getCurrentCommentMbd but reads tblContentFiles.
     */
    public static String getCurrentCommentCbd(String fileId) {
        String comment = "";
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(S_FECTH_CURRENT_COMMENT_CBD.replace("[CONTENT_FILE]", escapeLiteral(fileId)))));
        if (data.moveToFirst()) {
            comment = data.getString(0);
        }
        data.close();
        return comment;
    }

    /**
     * Writes only tblContentFiles_E; the values are bound, so quotes in the comment need no
     * doubling.
     */
    public static void updateComment(String comment, String fileId) {
        DbBase.executeBind(S_UPDATE_CURRENT_COMMENT_MBD, new Object[]{comment, fileId});

    }

    /**
     * Get cursor order for CDB entity content
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID
     * @return cursor order
     */
    public static CursorOrder createCdbContentList(String entityId, int entityType) {
        // A single type becomes one number in the list, so type 5 gives IN(5).
        String s_Query = S_GET_CDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityType));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Get cursor order for CDB entity content
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID Array
     * @return cursor order
     */
    public static CursorOrder createCdbContentList(String entityId, Integer[] entityType) {
        // TextUtils.join turns {3, 7} into "3,7", so the filter reads IN(3,7).
        String s_Query = S_GET_CDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", TextUtils.join(",", entityType));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Get cursor order for MDB entity content
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID
     * @return cursor order
     */
    public static CursorOrder createMdbContentList(String entityId, int entityType) {
        // Single type number goes into the IN list, as in the CDB variant.
        String s_Query = S_GET_MDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityType));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Get cursor order for MDB entity content
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID Array
     * @return cursor order
     */
    public static CursorOrder createMdbContentList(String entityId, Integer[] entityType) {
        // Array joined with commas for the IN list, as in the CDB variant.
        String s_Query = S_GET_MDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", TextUtils.join(",", entityType));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Gets count of content for MDB entity
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID
     * @return Content count
     */
    public static int getMdbCount(String entityId, int entityType) {
        // COUNT(*) always yields one row, so the initial 0 is kept only if the cursor comes back
        // empty.
        int count = 0;
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(
                S_GET_MDB_CONTENT_COUNT
                        .replace("[entityId]", escapeLiteral(entityId))
                        .replace("[entityTypeId]", String.valueOf(entityType)))));
        if (data.moveToFirst()) {
            count = data.getInt(0);
        }
        data.close();
        return count;
    }

    /**
     * Gets count of content for CDB entity
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID
     * @return Content count
     */
    public static int getCdbCount(String entityId, int entityType) {
        // Uses the single-type CDB count, which leaves out links without a content row.
        int count = 0;
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(
                S_GET_CDB_CONTENT_COUNT
                        .replace("[entityId]", escapeLiteral(entityId))
                        .replace("[entityTypeId]", String.valueOf(entityType)))));
        if (data.moveToFirst()) {
            count = data.getInt(0);
        }
        data.close();
        return count;
    }

    /**
     * Gets count of content rows joined with files for CDB entity
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type ID Array
     * @return Row count
     */
    public static int getCdbCount(String entityId, Integer[] entityType) {
        // Uses the LEFT JOIN count, so the result is per joined file row, not per content item.
        int count = 0;
        Cursor data = DbBase.open(new CursorOrder(new SqlCommand(
                S_GET_CDB_BY_ENTITY_CONTENT_COUNT
                        .replace("[entityId]", escapeLiteral(entityId))
                        .replace("[entityTypeId]",
                                TextUtils.join(",", entityType)))));
        if (data.moveToFirst()) {
            count = data.getInt(0);
        }
        data.close();
        return count;
    }


    /**
     * Get cursor order for CBD content file
     *
     * @param contentId  Content Id
     * @param entityId   Entity Id
     * @param entityType Entity Type
     * @param Ol_id      Outlet Id, or WITHOUT_OL_ID to resolve it by entity type
     * @return content file list
     */
    public static CursorOrder createContentFileListCdbByEntityContent(String contentId, String entityId, ContentTypes entityType, long Ol_id) {
        // Stays "0" for Information and OutletTaskCompletionContent under WITHOUT_OL_ID, so only
        // views recorded with Ol_id 0 match.
        String outletId = "0";
        if (Ol_id == WITHOUT_OL_ID) {
            switch (entityType) {
                case Products:
                    // No ifnull here: without a card having Edit = 1 the comparison is with NULL
                    // and every file gets isViewed 0.
                    outletId = "(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";
                    break;
                case FacingPlaces:
                case GeneralFacingPlaces:
                case MerchStandards:
                    // Falls back to outlet 0 when no card has Edit = 1.
                    outletId = "ifnull((SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1),0)";
                    break;
                case Information:
                case OutletTaskCompletionContent:
                    break;
                case CdbContent:
                    outletId = sGET_OUTLET_ID_FOR_VIEWED_CDB;
                    break;
                case OutletTaskContent:
                    outletId = sGET_OUTLET_ID_FOR_VIEWED_TASK_CONTENT;
                    break;
                case OutletImages:
                case VisitStart:
                case VisitEnd:
                    // Reached only under WITHOUT_OL_ID, so the query compares with -1.
                    outletId = String.valueOf(Ol_id);
                    break;

                // Any other type throws, but only when Ol_id is WITHOUT_OL_ID; an explicit id
                // skips the switch.
                default:
                    throw new IllegalArgumentException("Unsupported type of entity: " + entityType.toString());
            }
        } else {
            // An explicit id is inserted as a bare number whatever the entity type.
            outletId = String.valueOf(Ol_id);
        }
        // entityType.getValue() supplies the numeric type, and outletId is inserted unquoted,
        // either as a number or as a subquery.
        String s_Query = S_GET_CONTENT_FILE_LIST
                .replace("[IS_VIEWED]", "ifnull((SELECT 1 FROM vwContentFilesViewed vc WHERE vc.ContentFileID = cf.ContentFileID AND vc.Item_id='[Item_id]' AND vc.EntityTypeId=[EntityTypeId] AND vc.Ol_id=[Ol_id] ),0)")
                .replace("[contentId]", escapeLiteral(contentId))
                .replace("[Item_id]", escapeLiteral(entityId))
                .replace("[EntityTypeId]", String.valueOf(entityType.getValue()))
                .replace("[Ol_id]", outletId);
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Get cursor order for CBD content file
     *
     * @param entityId       Entity Id
     * @param entityType     Entity Type ID Array
     * @param entitesToCheck Entity Type ID Array
     * @return cursor order
     */
    public static CursorOrder createContentFileListCdbByEntityContent(String entityId, Integer[] entityType, Integer[] entitesToCheck) {
        // The entity id is escaped into quotes, and each array is joined with commas for its own
        // IN list.
        String s_Query = S_GET_CONTENT_FILE_BY_ENTITY_LIST
                .replace("[Item_id]", escapeLiteral(entityId))
                .replace("[ENTITIES_CHECK]", TextUtils.join(",", entitesToCheck))
                .replace("[ENTITIES]", TextUtils.join(",", entityType));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Get cursor order for MDB content file
     *
     * @param contentId Content Id
     * @param entityId  Entity Id
     * @param typeId    Type Id
     * @return content file list
     */
    public static CursorOrder createContentFileListMdbContent(String contentId, String entityId, int typeId) {
        // contentId is quoted through escapeLiteral; typeId is inserted as a decimal number.
        String s_Query = S_GET_CONTENT_MDB_FILE_LIST
                .replace("[contentId]", escapeLiteral(contentId)).replace("[entityId]", escapeLiteral(entityId)).replace("[typeId]", String.valueOf(typeId));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Generates unique ID and register content and content link
     *
     * @param name       New content name
     * @param entityId   Entity ID
     * @param entityType Entity Type ID
     */
    public static void registerNewContentForMdb(String name, String entityId, int entityType) {
        // One built statement per template, in the same order.
        String[] builtExpr = new String[sREGISTER_CONTENT_FOR_MDB.length];
        // The new id is shared by both statements, so the link and the content row carry the same
        // ContentId; it is inserted without escaping.
        String contentId = Commons.makeNewGuidForDB();

        for (int i = 0; i < builtExpr.length; ++i) {
            // The name's quotes are doubled the same way escapeLiteral does; the description is
            // fixed to an empty string.
            builtExpr[i] = sREGISTER_CONTENT_FOR_MDB[i]
                    .replace("[entityTypeId]", Integer.toString(entityType))
                    .replace("[entityId]", escapeLiteral(entityId))
                    .replace("[newContentName]", name.replace("'", "''"))
                    .replace("[newContentId]", contentId);
        }
        // Both statements go to DbBase.executeBlock in array order, link first, then content row.
        DbBase.executeBlock(builtExpr);
    }

    /**
     * Unregister content
     *
     * @param contentId Content ID
     */
    public static void unregisterContentFromMdb(String contentId) {
        // Every statement gets the same escaped id.
        String[] builtExpr = new String[sUNREGISTER_CONTENT_FROM_MDB.length];

        for (int i = 0; i < builtExpr.length; ++i) {
            builtExpr[i] = sUNREGISTER_CONTENT_FROM_MDB[i].replace("[contentId]", escapeLiteral(contentId));
        }
        // The three updates go to DbBase.executeBlock in array order.
        DbBase.executeBlock(builtExpr);
    }

    /**
     * Gets name of content
     *
     * @param contentId Content Id
     * @return Content name
     */
    public static String getContentName(String contentId) {
        // Returns null when the cursor is null or both tables lack the id; this DbBase.open
        // overload takes the SQL string directly.
        String name = null;
        Cursor cursor = DbBase.open(GET_CONTENT_NAME.replace("[contentId]", escapeLiteral(contentId)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Gets all content which available for binding for current entity
     *
     * @param entityId   Entity Id
     * @param entityType Entity Type
     * @return cursor order
     */
    public static CursorOrder getContentForBinding(String entityId, int entityType) {
        String s_Query = S_GET_CONTENT_FOR_BINDING
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityType));
        return new CursorOrder(new SqlCommand(s_Query));
    }

    /**
     * Binds content to entity
     *
     * @param contentId  Content Id
     * @param entityId   Entity Id
     * @param entityType Entity Type
     */
    public static void bindContentToEntity(String contentId, String entityId, int entityType) {
        // Writes the link first; S_MARK_CONTENT_AS_MODIFY then copies the content row into
        // tblContent_E with SyncStatus 1.
        DbBase.execute(S_BIND_CONTENT_TO_ENTITY
                .replace("[contentId]", escapeLiteral(contentId))
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityType)));
        DbBase.execute(S_MARK_CONTENT_AS_MODIFY
                .replace("[contentId]", escapeLiteral(contentId)));
    }

    /**
     * Unbinds content from entity
     *
     * @param contentId  Content Id
     * @param entityId   Entity Id
     * @param entityType Entity Type
     */
    public static void unBindContentFromEntity(String contentId, String entityId, int entityType) {
        // Marks the link, then copies the content row with SyncStatus 1, in the same order as
        // bindContentToEntity.
        DbBase.execute(S_UNBIND_CONTENT_FROM_ENTITY
                .replace("[contentId]", escapeLiteral(contentId))
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityType)));
        DbBase.execute(S_MARK_CONTENT_AS_MODIFY
                .replace("[contentId]", escapeLiteral(contentId)));
    }

    /**
     * Updates MDB content name
     *
     * @param contentId  Content Id
     * @param newName    New name
     */
    public static void saveContentNameMdb(String contentId, String newName) {
        // Bound parameters, so quotes in the name need no doubling.
        DbBase.executeBind(S_UPDATE_CONTENT_NAME_MDB, new Object[]{newName, contentId});
    }

    /**
     * Updates CDB content name
     *
     * @param contentId  Content Id
     * @param newName    New name
     */
    public static void saveContentNameCdb(String contentId, String newName) {
        // Quotes are doubled by hand, matching escapeLiteral, because this statement is built as
        // text.
        String replacedName = newName.replace("'", "''");
        String s_Query = S_UPDATE_CONTENT_NAME_CDB
                .replace("[CONTENT_ID]", escapeLiteral(contentId))
                .replace("[CONTENT_NAME]", replacedName);
        DbBase.execute(s_Query);
    }

    /**
     * Checks if there is content that can be attached to the entity type
     *
     * @param entityType Entity Type
     * @return true if has content for binding
     */
    public static boolean isHasContentForBinding(int entityType) {
        // A null cursor counts as no content.
        Cursor cursor = DbBase.open(S_IS_HAS_CONTENT_FOR_BINDING
                .replace("[entityTypeId]", String.valueOf(entityType)));
        if (cursor != null) {
            boolean isHas = cursor.getCount() > 0;
            cursor.close();
            return isHas;
        }
        return false;
    }

    /**
     * Is content files exist? For current entity
     *
     * @param entityId Entity Id
     * @return True if content exist
     */
    public static boolean isContentFileExisting(String entityId) {
        // A row from either half of the union counts; a null cursor returns false.
        Cursor cursor = DbBase.open(s_IS_CONTENT_EXIST
                .replace("[entityId]", escapeLiteral(entityId)));
        if (cursor != null) {
            boolean isExist = cursor.getCount() != 0;
            cursor.close();
            return isExist;
        }

        return false;
    }

    public static void removeContentFile(String contentFile) {
        // The escaped id goes inside quotes; the trailing semicolon is part of the template.
        String s_Query = S_DELETE_CONTENT_FILE_MDB.replace("[CONTENT_FILE_ID]", escapeLiteral(contentFile));
        DbBase.execute(s_Query);
    }

    /**
     * Clears by writing an empty string, not NULL; the argument is matched against ContentFileID.
     */
    public static void removeComment(String contentId) {
        String comment = "";
        DbBase.executeBind(S_UPDATE_CURRENT_COMMENT_MBD, new Object[]{comment, contentId});
    }

    /**
     * Doubles each single quote so the value stays one SQL string literal: a'b becomes a''b; a
     * null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
