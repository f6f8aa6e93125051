/*
 * Keeps an editable working copy of content records in SQLite: content rows, content-by-entity
 * links, content files, photo-type links and viewed marks. Init methods copy rows from the main
 * tables, or from the h* history tables, into the _E working tables. Register, unregister, mark
 * and update methods then change the working rows or the viewed tables. getSaveQueries merges the
 * working rows back into the main tables, getCancelQueries drops them, and backupWorkingSet and
 * restoreWorkingSet copy the working set to and from the _B tables. Most statements are string
 * templates: bracketed markers are filled with escaped values through replace, and the result runs
 * through MainDbProvider.
 */
package com.solroren.sw.module.content.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.controller.AbsCommonController;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, and the one nested class is the only type meant to be created. Static
 * fields are initialized in textual order at class load. A field whose value calls a DataBridge
 * getter is not a compile-time constant, so any field that reads it must be declared after it.
 */
public abstract class DbContentFiles {

    //region Repository initializing
    private static DataBridge sETransactions = ModuleManager.getInstance().getDataBridge("eTransactions");

    //clear temporary tables
    private static final String sDISCARD_CONTENT_FILE_CHANGES[] = new String[] {
            "DELETE FROM tblContentByEntity_E",
            "DELETE FROM tblContentFiles_E",
            "DELETE FROM tblContent_E",
            "DELETE FROM tblContentFilesByPhotoType_E",
            "DELETE FROM tblContentByEntity_B",
            "DELETE FROM tblContentFiles_B",
            "DELETE FROM tblContent_B"
    };

    /**
     * Entries 0 to 3 repeat the first four discard deletes, which empty the four _E tables; body
     * skips them unless a complete clear is asked for. The fourth union branch copies only the
     * links of the latest response (max DLM per document) of type-1 questionnaires. Each is
     * re-keyed to the tmpResponsesH response with its Status negated, and the response date must
     * fall inside the current cycle window. For cycle 2 on a Wednesday, '-7 day' gives last
     * Wednesday, 'weekday 0' moves forward to Sunday and '+1 day' gives Monday, ending on the
     * coming Sunday. Cycle 5 in August starts (8-1)/3*3 = 6 months past the year start.
     */
    private static final String sSTART_EDIT_CONTENT_FILES[] = new String[] {
            //clear working tables
            sDISCARD_CONTENT_FILE_CHANGES[0],
            sDISCARD_CONTENT_FILE_CHANGES[1],
            sDISCARD_CONTENT_FILE_CHANGES[2],
            sDISCARD_CONTENT_FILE_CHANGES[3],
            //copy content-by-entity records into working table
            "INSERT OR IGNORE INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
            "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
            "WHERE EntityTypeId=9 " +
            "AND substr(EntityId,39,38) IN(SELECT qr.Response_id FROM tblOutletCardH ch, tblQuestionnaireResponse qr WHERE ch.Edit=1 AND ch.OlCard_id=qr.Visit_Id) " +
            "UNION ALL " +
            "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
            "WHERE EntityTypeId=9 " +
            "AND substr(EntityId,39,38) IN(SELECT qr.Response_id FROM tblVisits_E v, tblQuestionnaireResponse qr WHERE v.BVisitID=qr.BVisitID) " +
            "UNION ALL " +
            "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
            "WHERE EntityTypeId=9 " +
            "AND substr(EntityId,39,38) IN(SELECT qr.Response_id FROM tblEventExecutionSessionH_E sh, tblQuestionnaireResponse qr WHERE sh.SessionId=qr.SessionId) " +
            "UNION ALL " +
            "SELECT ce.ContentID, ce.EntityTypeId, substr(ce.EntityId,1,38)||rn.Response_id, -ce.Status " +
            "FROM tblContentByEntity ce, tblResponsesH ro, tblQuestionnaireOnVisit q, tmpResponsesH rn " +
            "LEFT JOIN ( " +
                "SELECT max(s.DLM) DLM, s.Document_id FROM tblResponsesH s GROUP BY s.Document_Id " +
            ") dlm ON ro.Document_id = dlm.Document_id " +
            "WHERE ce.EntityTypeId=9 " +
            "AND substr(EntityId,39,38)=ro.Response_id " +
            "AND ro.Document_id=q.Document_id " +
            "AND q.Type=1 " +
            "AND ro.DLM=dlm.DLM " +  // for the last response
            "AND ro.Document_id=rn.Document_id " +
            "AND date(ro.DLM) BETWEEN CASE q.Cycle " +  // within the current cycle
            "WHEN 1 THEN date('now', 'localtime', 'start of day') " +
            "WHEN 2 THEN date('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
            "WHEN 3 THEN date('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
            "WHEN 4 THEN date('now', 'localtime', 'start of month') " +
            "WHEN 5 THEN date('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
            "ELSE date(q.ValidFromDate) END " +
            "AND CASE q.Cycle " +
            "WHEN 1 THEN date('now', 'localtime', 'start of day') " +
            "WHEN 2 THEN date('now', 'localtime', 'start of day', 'weekday 0') " +
            "WHEN 3 THEN date('now', 'localtime', 'start of day', 'weekday 0') " +
            "WHEN 4 THEN date('now', 'localtime', 'start of month', '+1 month','-1 day') " +
            "WHEN 5 THEN date('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
            "ELSE date(q.ValidToDate) END " +
            "UNION ALL " +
            "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
            "WHERE EntityTypeId=10 " +
            "AND EntityId IN (SELECT ts.TaskTemplateId FROM tblOutletTaskTemplates ts WHERE (ts.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OR ts.OrgStructureID IS NULL) " +
            "AND date('now','localtime') BETWEEN date(ts.StartDate) AND date(ts.EndDate) " +
            ")" +
            "UNION ALL " +
            "SELECT  ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status " +
            " FROM tblContentByEntity ce " +
            " INNER JOIN tblPOSInventoryItems pii ON pii.Inv_ID=ce.EntityId " +
            " INNER JOIN tblOutletCardH ch ON ch.OLCard_Id=pii.OlCard_id AND ch.Edit=1 " +
            "WHERE EntityTypeId=12 " +
            "UNION ALL " +
            "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status FROM tblContentByEntity ce " +
            " INNER JOIN tblEventExecutionSessionH_E esh ON ce.EntityId=esh.SessionId " +
            "WHERE ce.EntityTypeId = 26 " +
            "UNION ALL " +
            "SELECT  ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status " +
            " FROM tblEventExecutionSessionH_E h, tblPOSWarehouseInventoryItems i, tblContentByEntity ce " +
            "WHERE h.SessionId=i.SessionId " +
            "AND ce.EntityTypeId=27 " +
            "AND ce.EntityId=i.WI_ID " +
            "UNION ALL " +
            "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status FROM tblContentByEntity ce " +
            " INNER JOIN tblPOSRequestForInstall pri ON ce.EntityId=pri.RequestId AND pri.Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit<>0) " +
            "WHERE ce.EntityTypeId = 34 " +
            "UNION ALL " +
            "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status FROM tblContentByEntity ce " +
            " INNER JOIN tblPOSRequestForMovement prm ON ce.EntityId=prm.RequestId AND prm.Ol_IdFrom=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit<>0) " +
            "WHERE ce.EntityTypeId = 36 ",
            //copy content records into working table
            "INSERT OR IGNORE INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
            "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
            "FROM tblContent " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            //copy content files records into working table
            "INSERT OR IGNORE INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, " +
            "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
            "SELECT ContentFileID, ContentID, ContentFileName, " +
            "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath " +
            "FROM tblContentFiles " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            //copy content photo type links into working table
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E (ContentFileID, PhotoTypeId) " +
            "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId " +
            "FROM tblContentFilesByPhotoType AS cfpt " +
            "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID",
    };

    /**
     * Unlike the full edit set, this array has no delete entries, so it adds to whatever is
     * already in the working tables. Only the first statement holds the [OL_Id] marker, which is
     * why initEditVisitContentPosMovement substitutes into index 0 alone and runs the rest
     * unchanged.
     */
    private static final String sSTART_EDIT_CONTENT_FILES_POS_MOVEMENT[] = new String[] {
            //copy content-by-entity records into working table
            "INSERT OR IGNORE INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
            "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status FROM tblContentByEntity ce " +
            " INNER JOIN tblPOSRequestForInstall pri ON ce.EntityId=pri.RequestId AND pri.Ol_Id=[OL_Id] " +
            "WHERE ce.EntityTypeId = 34 " +
            "UNION ALL " +
            "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status FROM tblContentByEntity ce " +
            " INNER JOIN tblPOSRequestForMovement prm ON ce.EntityId=prm.RequestId AND prm.Ol_IdFrom=[OL_Id] " +
            "WHERE ce.EntityTypeId = 36 ",
            //copy content records into working table
            "INSERT OR IGNORE INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
            "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
            "FROM tblContent " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            //copy content files records into working table
            "INSERT OR IGNORE INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, " +
                    "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
                    "SELECT ContentFileID, ContentID, ContentFileName, " +
                    "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath " +
                    "FROM tblContentFiles " +
                    "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
    };

    //content files whose content-by-entity records were copied with a negative status
    private static final String sGET_INVALID_IDS_QUERY = "SELECT ContentID, ContentFileID FROM tblContentFiles_E " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE Status<0) " +
            "ORDER BY ContentID, ContentFileID";

    /**
     * Both updates key on the old ContentID, so they must run before that id disappears from
     * tblContent_E. Status = (-Status) turns the negated status that the copy wrote back into its
     * positive value, and the content row is given SyncStatus 9.
     */
    private static final String sREPLACE_CONTENT_ID[] = new String[] {
            "UPDATE tblContent_E SET ContentID = '[newContentId]',SyncStatus = 9 WHERE ContentID='[oldContentId]'",
            "UPDATE tblContentByEntity_E SET ContentID = '[newContentId]',Status = (-Status) WHERE ContentID='[oldContentId]'"
    };

    /**
     * Gives one working file row a fresh ContentFileID, moves it under the new ContentID and sets
     * TransferDirection to 0. The WHERE uses only the old file id; the template has no
     * [oldContentId] marker, so that replace call leaves the string as it is.
     */
    private static final String sREPLACE_CONTENT_FILES_ID = "UPDATE tblContentFiles_E " +
            "SET ContentID = '[newContentId]',ContentFileID = '[newContentFileId]',TransferDirection = 0 " +
            "WHERE ContentFileID='[oldContentFileId]'";

    /**
     * Defaults to a partial init: the working tables are not emptied first, and the INSERT OR
     * IGNORE copies leave existing working rows and their edits in place.
     */
    public static void initWorkingSet() {
        initWorkingSet(false);
    }

    /**
     * Opens a transaction only when none is active. Inside a caller's transaction the copy, the id
     * remapping and the viewed-table cleanup commit or roll back together with the caller's work.
     */
    public static void initWorkingSet(boolean isCompleteClear) {
        if (!MainDbProvider.inTransaction())
            MainDbProvider.runInTransaction(() -> body(isCompleteClear));
        else
            body(isCompleteClear);
    }

    /**
     * Runs in four steps: copy rows into the working tables, re-key the copies that carry a
     * negative link status, empty the viewed working and backup tables, then notify observers of
     * the working tables. This overload takes a boolean; the other body takes an entity id.
     */
    private static void body(boolean isCompleteClear) {
        // copy temporary tables, clearing the working tables first only on complete clear
        int start = isCompleteClear ? 0 : 4;
        // Indices 0 to 3 are the four deletes, so a start of 4 begins at the first INSERT OR
        // IGNORE. copyOfRange with start 0 runs the whole array, deletes first.
        MainDbProvider.execBlock(Arrays.copyOfRange(sSTART_EDIT_CONTENT_FILES, start, sSTART_EDIT_CONTENT_FILES.length));

        //detect copied content files and give them new "ContentID" and "ContentFileID" values
        try (final Cursor c = MainDbProvider.query(sGET_INVALID_IDS_QUERY)) {
            // An empty result skips the loop, so no new GUIDs are made when nothing was copied
            // with a negative status.
            if (c.moveToFirst()) {
                // The query orders by ContentID, so all files of one content arrive one after
                // another and share the GUID made for the first of them. Rows (A,f1), (A,f2),
                // (B,f3) yield two new ContentIDs and three new ContentFileIDs.
                String lastContentId = "";
                String contentID = "";
                do {
                    // Both ids are escaped before they are compared and substituted, so
                    // lastContentId holds the escaped form as well and the comparison stays
                    // consistent.
                    String oldContentId = escapeQuotes(c.getString(0));
                    String oldContentFileId = escapeQuotes(c.getString(1));

                    // A new content GUID is made only when the old ContentID changes from the
                    // previous row. The content row and its links are then re-keyed once per
                    // content, not once per file.
                    if (!oldContentId.equals(lastContentId)) {
                        contentID = Commons.makeNewGuidForDB();
                        // The content row is updated first and the links second. Each statement
                        // filters on the old id, which stays valid until both have run.
                        String sql = sREPLACE_CONTENT_ID[0]
                                .replace("[oldContentId]", oldContentId)
                                .replace("[newContentId]", contentID);
                        MainDbProvider.execSQL(sql);
                        sql = sREPLACE_CONTENT_ID[1]
                                .replace("[oldContentId]", oldContentId)
                                .replace("[newContentId]", contentID);
                        MainDbProvider.execSQL(sql);
                        // Set after both updates, so the next row with the same old id reuses
                        // contentID and skips the re-keying.
                        lastContentId = oldContentId;
                    }

                    // Every file gets its own fresh GUID, but it takes the contentID made for its
                    // content, so the files stay grouped under the renamed content.
                    String sql = sREPLACE_CONTENT_FILES_ID.replace("[oldContentId]", oldContentId)
                            .replace("[newContentId]", contentID)
                            .replace("[oldContentFileId]", oldContentFileId)
                            .replace("[newContentFileId]", Commons.makeNewGuidForDB());
                    MainDbProvider.execSQL(sql);
                }
                while (c.moveToNext());
            }
        }

        //clear viewed info temporary tables
        MainDbProvider.execBlock(sDROP_TEMP_VIEWED_INFO_DATA);
        // Fired last, after the viewed working and backup tables are emptied, so listeners reload
        // from the finished working set.
        Notifier.fireEvents(NOTIFY_TEMP);
    }

    /**
     * The visitId value is written as a bare number where the SQL compares it with pri.Ol_Id and
     * prm.Ol_IdFrom. This method opens no transaction and fires no notifier, unlike
     * initWorkingSet, and it does not empty the working tables first.
     */
    public static void initEditVisitContentPosMovement(long visitId) {
        MainDbProvider.execSQL(sSTART_EDIT_CONTENT_FILES_POS_MOVEMENT[0].replace("[OL_Id]", String.valueOf(visitId)));
        // Starts at 1 because index 0 was already run with the marker filled in. The remaining
        // statements copy content and files for every ContentID now in tblContentByEntity_E.
        for(int i = 1; i < sSTART_EDIT_CONTENT_FILES_POS_MOVEMENT.length; ++i)
            MainDbProvider.execSQL(sSTART_EDIT_CONTENT_FILES_POS_MOVEMENT[i]);
    }

    /**
     * [InitCreationContent] becomes a literal 1 or 0 inside an AND. With 0, the EntityTypeId 46
     * alternative can never match, and only EntityTypeId 47 links for the identifier are copied.
     */
    private static final String sSTART_EDIT_CONTENT_FILES_PERSONAL_TASK[] = new String[] {
            //copy content-by-entity records into working table
            "INSERT OR IGNORE INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
                    "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status FROM tblContentByEntity ce " +
                    "WHERE ce.EntityId='[Identifier]' AND (ce.EntityTypeId = 47 OR ([InitCreationContent] AND ce.EntityTypeId = 46)) ",
            //copy content records into working table
            "INSERT OR IGNORE INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
                    "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
                    "FROM tblContent " +
                    "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            //copy content files records into working table
            "INSERT OR IGNORE INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, " +
                    "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
                    "SELECT ContentFileID, ContentID, ContentFileName, " +
                    "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath " +
                    "FROM tblContentFiles " +
                    "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
    };

    /**
     * Copies the links of one identifier and then the matching content and files into the working
     * tables, adding to what they already hold. No transaction or notifier is involved.
     */
    public static void initPersonalTaskContent(String identifier, boolean isPersonalTaskCreateEditRequest) {
        // identifier must be non-null, because escapeQuotes calls replace on it. The flag maps
        // true to 1 and false to 0, which SQLite reads as a boolean.
        MainDbProvider.execSQL(sSTART_EDIT_CONTENT_FILES_PERSONAL_TASK[0]
                .replace("[Identifier]", escapeQuotes(identifier))
                .replace("[InitCreationContent]", isPersonalTaskCreateEditRequest ? "1" : "0"));
        // The later statements select by ContentID from the whole of tblContentByEntity_E, so
        // content linked by rows copied earlier is picked up too.
        for(int i = 1; i < sSTART_EDIT_CONTENT_FILES_PERSONAL_TASK.length; ++i)
            MainDbProvider.execSQL(sSTART_EDIT_CONTENT_FILES_PERSONAL_TASK[i]);
    }

    //copy viewed info data
    private static final String sSAVE_VIEWED_INFO_DATA = "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
                                                          "SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID FROM tblContentFilesViewed_E";

    //drop viewed info data
    private static final String sDROP_TEMP_VIEWED_INFO_DATA[] = new String[] {
            "DELETE FROM tblContentFilesViewed_E",
            "DELETE FROM tblContentFilesViewed_B"
    };

    //drop content by entity or content or content files for empty entity
    public static final String sDROP_EMPTY_CONTENT[] = new String[] {
            "DELETE FROM tblContentFilesViewed_E WHERE ContentFileID NOT IN( SELECT ContentFileID FROM tblContentFiles_E);",
            "DELETE FROM tblContentFilesViewed_B WHERE ContentFileID NOT IN( SELECT ContentFileID FROM tblContentFiles_B);",
            "DELETE FROM tblContentByEntity_E WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_E)/*[irSessionsIdsCondition]*/;",
            "DELETE FROM tblContentByEntity_B WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_B);",
            "DELETE FROM tblContent_E WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_E)/*[irSessionsIdsCondition]*/;",
            "DELETE FROM tblContent_B WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_B);",
    };

    //drop viewed info data for merchandising
    private static final String sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA = "DELETE FROM tblContentFilesViewed " +
            "WHERE EntityTypeId IN(4,5,6) " +
            "AND Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=[visitId] " +
                "AND Transactions IN("+sETransactions.getInt("eTransactions.eVisit", 0)+","+sETransactions.getInt("eTransactions.eMerchandising", 0)+") LIMIT 1)";

    // mark content-by-entity references on vanished pos requests from ...ForInstall & ...ForMovement tables as deleted
    // mark content records of deleted references as deleted and not synced
    // mark content files of deleted references as deleted
    private static final String sDELETE_CONTENT_FOR_EMPTY_POS_REQUEST[] = new String[] {
            "UPDATE tblContentByEntity_E SET Status = 9" +
                    " WHERE EntityTypeId IN(34,36)" +
                    " AND EntityId NOT IN (SELECT RequestId FROM tblPOSRequestForInstall UNION ALL SELECT RequestId FROM tblPOSRequestForInstall_E " +
                        "UNION ALL SELECT RequestId FROM tblPOSRequestForMovement UNION ALL SELECT RequestId FROM tblPOSRequestForMovement_E)",
            "UPDATE tblContent_E SET Status = 9, SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
                    " WHERE ContentID IN (SELECT ContentID FROM tblContentByEntity_E WHERE Status = 9)",
            "UPDATE tblContentFiles_E SET Status = 9" +
                    " WHERE ContentID IN (SELECT ContentID FROM tblContentByEntity_E WHERE Status = 9)"
    };

    //register content files
    private static final String sREGISTER_CONTENT_FILE[] = new String[] {
            "INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath) " +
            "SELECT '[newContentFileId]', '[contentId]', '[name]', '[uniqueName]', '[hash]', 2, '', 1, [state], 1, '[contentType]', '[localPath]' ",
            "UPDATE tblContent_E SET SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE ContentID='[contentId]'"
    };

    //unregister content files
    private static final String sUNREGISTER_CONTENT_FILE[] = new String[] {
            // set photo as Unsynced in parent Content
            "UPDATE tblContent_E SET SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
                    " WHERE ContentID IN (SELECT ContentID FROM tblContentFiles_E WHERE ContentFileID IN('[contentFileIds]'))",
            //mark photo as deleted
            "UPDATE tblContentFiles_E SET Status=9 WHERE ContentFileID IN('[contentFileIds]')",
            "UPDATE tblContentFiles_E SET Status=9 WHERE ContentFileID IN('[contentFileIds]')",
            //mark stitched photo that connected to original photo as deleted
            "UPDATE tblContentFiles_E" +
                    " SET Status=9" +
                    " WHERE ContentFileID IN (" +
                    " SELECT original.StitchedContentFIleID" +
                    " FROM tblContentFilesStitched original" +
                    " WHERE original.OriginalContentFileID IN ('[contentFileIds]') ) ",
            //remove link to photo type
            "DELETE FROM tblContentFilesByPhotoType_E WHERE ContentFileID IN ('[contentFileIds]')",
    };

    /**
     * Marks the files deleted (Status 9) directly in the main table.
     * unregisterContentFilesPermanent pairs it with removal of the working rows, so the change
     * does not wait for a save.
     */
    private static final String sUNREGISTER_CONTENT_FILE_PERMANENT = "UPDATE tblContentFiles SET Status=9 WHERE ContentFileID IN('[contentFileIds]')";

    /**
     * Removes working file rows outright instead of marking them. Shared by
     * unregisterContentFilesPermanent and deleteContentFiles.
     */
    private static final String sDELETE_CONTENT_FILE = "DELETE FROM tblContentFiles_E WHERE ContentFileID IN('[contentFileIds]')";

    /**
     * Must stay above sPREPARE_OUTLET_TASK_COMPLETION_TABLE. That template reads NOT_EXECUTED and
     * UNKNOWN from this bridge at class load, with 1 and 0 used when the bridge has no value.
     */
    private static DataBridge sTaskCompletionModel = ModuleManager.getInstance().getDataBridge("TaskCompletionModel");

    /**
     * Empties the four _B tables and copies the viewed, file, content and link rows from the _E
     * tables. Photo-type links are not part of this copy. The deletes come first so rows from an
     * older backup do not mix with the new one.
     */
    private static final String sBACKUP_WORKING_SET[] = new String[] {
            "DELETE FROM tblContentFilesViewed_B",
            "DELETE FROM tblContentByEntity_B",
            "DELETE FROM tblContentFiles_B",
            "DELETE FROM tblContent_B",
            "INSERT INTO tblContentFilesViewed_B (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) " +
                    "SELECT EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id FROM tblContentFilesViewed_E",
            // copy content file records from working tables
            "INSERT INTO tblContentFiles_B (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath, Activity_Id) " +
                    "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath, Activity_Id FROM tblContentFiles_E",
            "INSERT INTO tblContent_B (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
                    "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus FROM tblContent_E",
            "INSERT INTO tblContentByEntity_B (ContentID, EntityTypeId, EntityId, Status) " +
                    "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity_E"
        };

    /**
     * The reverse of the backup: the _E tables are emptied and refilled from _B. A restore without
     * an earlier backup therefore leaves the working tables holding whatever _B contains.
     */
    private static final String sRESTORE_WORKING_SET[] = new String[] {
            "DELETE FROM tblContentFilesViewed_E",
            "DELETE FROM tblContentByEntity_E",
            "DELETE FROM tblContentFiles_E",
            "DELETE FROM tblContent_E",
            "INSERT INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) " +
                    "SELECT EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id FROM tblContentFilesViewed_B",
            "INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath, Activity_Id) " +
                    "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath, Activity_Id FROM tblContentFiles_B",
            "INSERT INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
                    "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus FROM tblContent_B",
            "INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
                    "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity_B"
    };

    //task completion record, inserted only if the task has none yet
    private static final String sPREPARE_OUTLET_TASK_COMPLETION_TABLE = "INSERT OR IGNORE INTO [insertTable] (TaskId, Ol_id, TaskTemplateId, Executed, ExecutorId, " +
            "ExecutionComment, ExecutionDate, Confirmed, ConfirmatorId, ConfirmationComment, " +
            "ConfirmationDate, ActualAmount, SyncStatus) " +
            "SELECT '[taskId]',[Ol_id], '[taskTemplateId]', " + sTaskCompletionModel.getInt("NOT_EXECUTED", 1) + ", (SELECT mm.OrgStructureId FROM tblMobileModuleUser mm), " +
            "NULL, julianday('now', 'localtime')," + sTaskCompletionModel.getInt("UNKNOWN", 0) + ", NULL, NULL, " +
            "NULL,NULL,1 " +
            "WHERE NOT EXISTS (SELECT 1 FROM tblOutletTaskCompletion WHERE TaskId='[taskId]') ";

    //task content query
    private static String sINIT_SPECIAL_CONTENT[] = new String[] {
        //copy content-by-entity records into working table
        "INSERT OR IGNORE INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
        "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
        "WHERE EntityTypeId=11 " +
        "AND  EntityId='[taskId]' ",
        //copy content records into working table
        "INSERT OR IGNORE INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
        "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
        "FROM tblContent " +
        "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
        //copy content files records into working table
        "INSERT OR IGNORE INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, " +
                "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
                "SELECT ContentFileID, ContentID, ContentFileName, " +
                "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath " +
                "FROM tblContentFiles " +
                "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
        //copy content photo type links into working table
        "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E (ContentFileID, PhotoTypeId) " +
        "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId " +
        "FROM tblContentFilesByPhotoType AS cfpt " +
        "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID",
        //prepare task completion record
         sPREPARE_OUTLET_TASK_COMPLETION_TABLE
    };

    /**
     * Copies the EntityTypeId 11 links of one task, with their content, files and photo-type
     * links, into the working tables. It then adds a completion row for the task if
     * tblOutletTaskCompletion has none. createIfNew picks the table that receives the row, but the
     * NOT EXISTS check always looks at tblOutletTaskCompletion.
     */
    public static void initSpecialContent(DataBridge taskCompletion, boolean createIfNew) {
        // Each template is filled with every marker; replace leaves a statement unchanged when its
        // marker is absent. Missing bridge values fall back to an empty taskId or taskTemplateId
        // and Ol_id 0.
        String queries[] = new String[sINIT_SPECIAL_CONTENT.length];
        for(int i = 0; i < queries.length; ++i)
            queries[i] =
                    sINIT_SPECIAL_CONTENT[i]
                            .replace("[taskId]", escapeQuotes(taskCompletion.getString("taskId", "")))
                            .replace("[taskTemplateId]", escapeQuotes(taskCompletion.getString("taskTemplateId", "")))
                            .replace("[Ol_id]", String.valueOf(taskCompletion.getLong("Ol_id", 0L)))
                            .replace("[insertTable]", createIfNew ? "tblOutletTaskCompletion" : "tblOutletTaskCompletion_E");
        // The statements run in array order, so content and files are copied only after the task
        // links are in tblContentByEntity_E.
        MainDbProvider.execBlock(queries);
        //fire notifiers stuff
        Notifier.fireEvents(NOTIFY_TEMP);
    }

    /**
     * Copies EntityTypeId 19 and 20 content of facing places into the working tables. Each step
     * first takes the h* history rows keyed by OL_Id/FP_Id, then the main rows keyed by
     * OLCard_Id/FP_Id, and uses REPLACE so a later row with the same key wins. The history branch
     * rebuilds EntityId as OLCard_Id plus EntityId from character 11 on: with a ten-character
     * OL_Id such as 1234567890/55 and card 777, the result is 777/55. Facing places count only
     * when linked to the edited outlet and to a standard that is active today.
     */
    private static final String sINIT_FP_REQUEST_CONTENT[] = new String[]{
            //copy content-by-entity records from hContent
            "REPLACE INTO tblContentByEntity_E ( ContentID, EntityTypeId, EntityId, Status ) " +
            "SELECT cbe_e.ContentID, " +
            "cbe_e.EntityTypeId, " +
            "oc.OLCard_Id || (substr(cbe_e.EntityId,11)) EntityId, " +
            "cbe_e.Status " +
            "FROM hContentByEntity cbe_e, " +
            "(SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, " +
		    "(SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND " +
			"EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN " +
			"(SELECT MS_ID  FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
		    ") AND fpl.FP_Id=fpmeul.FP_Id) " +
		    ") fp " +
            "WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId " +

            "UNION ALL " +

            "SELECT cbe.ContentID, cbe.EntityTypeId, cbe.EntityId EntityId, cbe.Status " +
            "FROM tblContentByEntity cbe, ( " +
                "SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1 " +
            ") oc, ( " +
                "SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN ( " +
                    "SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id = ( " +
                        "SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1" +
                ") " +
            ") " +
            "AND  EXISTS ( " +
                " SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN  ( " +
                    " SELECT MS_ID  FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
                " ) " +
                " AND  fpl.FP_Id=fpmeul.FP_Id " +
                " ) " +
            ") fp " +
            " WHERE (cbe.EntityTypeId = 19 OR cbe.EntityTypeId = 20) " +
            " AND  (oc.OLCard_Id || '/' || fp.FP_Id) = cbe.EntityId;",

            //copy content records from hContent
            "REPLACE INTO tblContent_E (ContentID, ContentName, Description, Status, " +
            "ReadyToUse, SyncStatus, SyncSessNo) " +
            "SELECT c_e.ContentID, " +
            "c_e.ContentName, " +
            "c_e.Description, " +
            "c_e.Status, " +
            "c_e.ReadyToUse, " +
            "c_e.SyncStatus, " +
            "c_e.SyncSessNo " +
            "FROM hContent c_e, " +
            "(SELECT cbe_e.ContentID " +
            "FROM hContentByEntity cbe_e, " +
            "(SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, " +
            "(SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND " +
            "EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN " +
            "(SELECT MS_ID FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) AND fpl.FP_Id=fpmeul.FP_Id)  " +
            ") fp " +
            "WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe " +
            "INNER JOIN (SELECT cbe_e.ContentID ContentID FROM tblContentByEntity_E cbe_e, " +
            "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc " +
            "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON " +
            "cb.ContentID = c_e.ContentID " +
            "WHERE c_e.ContentID = cbe.ContentID " +

            "UNION ALL " +

            "SELECT c.ContentID, c.ContentName, c.Description, c.Status, c.ReadyToUse, c.SyncStatus, c.SyncSessNo " +
            "FROM tblContent c, ( " +
                "SELECT cbe_e.ContentID FROM tblContentByEntity cbe_e, ( " +
                    "SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1 " +
                    " ) oc, ( " +
                        " SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN ( " +
                            " SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id = ( " +
                                " SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1" +
                            " ) " +
                        " ) " +
                        " AND EXISTS ( " +
                            " SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN ( " +
                                " SELECT MS_ID FROM tblMerchandisingStandards ms WHERE julianday('now', 'localtime', 'start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
                            " ) AND  fpl.FP_Id = fpmeul.FP_Id " +
                        " ) " +
                    " ) fp " +
                " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) " +
                " AND (oc.OLCard_Id || '/' || fp.FP_Id) = cbe_e.EntityId " +
            " ) cbe " +
            "INNER JOIN (" +
                " SELECT cbe_e.ContentID ContentID FROM tblContentByEntity cbe_e, ( " +
                    " SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1 " +
                " ) oc " +
                "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20 " +
            ") cb ON cb.ContentID = c.ContentID " +
            "WHERE c.ContentID = cbe.ContentID ",

            //copy content files records from hContent
            "REPLACE INTO tblContentFiles_E(ContentFileID, ContentID, ContentFileName, " +
            "ContentFileUniqueName, Hash, Status, Comment, ReadyToUSe, State, " +
            "TransferDirection, ContentType, PhotoTypeId, LocalPath, Activity_Id) " +
            "SELECT cf.ContentFileID, " +
            "cf.ContentID, " +
            "cf.ContentFileName, " +
            "cf.ContentFileUniqueName, " +
            "cf.Hash, " +
            "cf.Status, " +
            "cf.Comment, " +
            "cf.ReadyToUse, " +
            "cf.State, " +
            "cf.TransferDirection, " +
            "cf.ContentType, " +
            "cf.PhotoTypeId, " +
            "cf.LocalPath, " +
            "cf.Activity_Id " +
            "FROM hContentFiles cf, " +
            "(SELECT cbe_e.ContentID " +
            "FROM hContentByEntity cbe_e, " +
            "(SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, " +
            "(SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND " +
            "EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN " +
            "(SELECT MS_ID FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) AND fpl.FP_Id=fpmeul.FP_Id)  " +
            ") fp " +
            "WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe " +
            "INNER JOIN (SELECT cbe_e.ContentID ContentID FROM hContentByEntity cbe_e, " +
            "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc " +
            "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON " +
            "cf.ContentID = cb.ContentID " +
            "WHERE cf.ContentID = cbe.ContentID " +

            "UNION ALL " +

            "SELECT cf.ContentFileID, cf.ContentID, cf.ContentFileName, cf.ContentFileUniqueName, " +
                "cf.Hash, cf.Status, cf.Comment, cf.ReadyToUse, cf.State, cf.TransferDirection, " +
                "cf.ContentType, cf.PhotoTypeId, cf.LocalPath,cf.Activity_Id " +
                "FROM tblContentFiles cf," +
                " ( " +
                    "SELECT cbe_e.ContentID FROM tblContentByEntity cbe_e," +
                    " ( " +
                        "SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1" +
                    " ) oc," +
                    " ( " +
                        " SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN" +
                        " ( " +
                            "SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id = ( SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1)" +
                        " )  AND  EXISTS" +
                        " ( " +
                            "SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN" +
                            " (" +
                                "SELECT MS_ID FROM tblMerchandisingStandards ms WHERE julianday('now', 'localtime', 'start of day') BETWEEN ms.Begin_Time AND ms.End_Time" +
                            " )  AND  fpl.FP_Id = fpmeul.FP_Id" +
                        " )" +
                    " ) fp" +
                    " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20)" +
                    " AND (oc.OLCard_Id || '/' || fp.FP_Id) = cbe_e.EntityId" +
                " ) cbe" +
                " INNER JOIN" +
                " (" +
                "SELECT cbe_e.ContentID ContentID FROM tblContentByEntity cbe_e, ( SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc" +
                " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20" +
                " ) cb ON cf.ContentID = cb.ContentID" +
                " WHERE cf.ContentID = cbe.ContentID ",

            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E (ContentFileID, PhotoTypeId) " +
            "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId " +
            "FROM tblContentFilesByPhotoType AS cfpt " +
            "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };

    // Copy questionnaire content of the current visit into working tables
    private static final String sRESTORE_QUASTIONNAIRE_TEMPORARY_CONTENT_REQUESTS[] = new String[] {
        // Content by entity
        "WITH visitResponses AS ( " +
            "SELECT qr.Response_id " +
            "FROM tblOutletCardH ch, tblQuestionnaireResponse qr " +
            "WHERE ch.Edit = 1 " +
            "AND ch.OlCard_id = qr.Visit_Id " +
        ")" +
        "INSERT OR IGNORE INTO tblContentByEntity_E ( ContentID, EntityTypeId, EntityId, Status) " +
        "SELECT cbe.ContentID, cbe.EntityTypeId, cbe.EntityId, cbe.Status " +
        "FROM tblContentByEntity cbe " +
        "LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId = cbe.ContentId " +
                                                    "AND cbe.EntityTypeId = 31 " +
                                                    "AND irs.ProcessState > 1 " +
        "WHERE ( EntityTypeId = 9 " +
            "AND substr(EntityId, 39, 38) IN ( " +
                "SELECT Response_id " +
                "FROM visitResponses " +
            ")" +
        ") OR ( EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " " +
            "AND substr(EntityId, 39, 38) IN ( " +
                "SELECT Response_id " +
                "FROM visitResponses " +
            ")" +
            "AND irs.SessionId ISNULL" +
        ") ",
        // Content
        "INSERT OR IGNORE INTO tblContent_E ( ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus, SyncSessNo ) " +
        "SELECT c.ContentID, c.ContentName, c.Description, c.Status, c.ReadyToUse, c.SyncStatus, c.SyncSessNo " +
        "FROM tblContent c " +
        "WHERE ContentID IN ( " +
            "SELECT ContentID FROM tblContentByEntity_E " +
            "WHERE EntityTypeId IN (9, " + ContentTypes.QuestionnairePhotoReport.getValue() + ")" +
            ")",
        // Content files
        "INSERT OR IGNORE INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
        "SELECT cf.ContentFileID, cf.ContentID, cf.ContentFileName, cf.ContentFileUniqueName, cf.Hash, cf.Status, cf.Comment, cf.ReadyToUse, cf.State, cf.PhotoTypeId, cf.TransferDirection, cf.ContentType, cf.LocalPath " +
        "FROM tblContentFiles cf " +
        "WHERE ContentID IN ( " +
            "SELECT ContentID FROM tblContentByEntity_E " +
            "WHERE EntityTypeId IN (9, " + ContentTypes.QuestionnairePhotoReport.getValue() + ")" +
            ")",
    };

    // Delete questionnaire content of the current visit from main tables
    public static String[] sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS = new String[]{
        "DELETE FROM tblContentFiles " +
        "WHERE ContentID IN " +
            "(SELECT cbe.ContentID FROM  " +
                "(SELECT * FROM tblContentByEntity c WHERE c.EntityTypeId = 9) cbe,  " +
                "(SELECT qr.Response_Id ResponseId " +
                    "FROM tblQuestionnaireResponse qr, " +
                        "(SELECT OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) tt " +
                    "WHERE tt.OLCard_Id = qr.Visit_Id " +
                ") ri WHERE ri.ResponseId = substr(cbe.EntityId, 39, 38)  " +
            "); ",

        " DELETE FROM tblContent " +
        "WHERE ContentID IN" +
        " (SELECT cbe.ContentID FROM  " +
            "(SELECT * FROM tblContentByEntity c WHERE c.EntityTypeId = 9) cbe,  " +
            "(SELECT qr.Response_Id ResponseId " +
                "FROM tblQuestionnaireResponse qr, " +
                    "(SELECT OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) tt " +
                "WHERE tt.OLCard_Id = qr.Visit_Id " +
            ") ri WHERE ri.ResponseId = substr(cbe.EntityId, 39, 38)  " +
        "); ",

        "DELETE FROM tblContentByEntity " +
        "WHERE EntityId " +
        "IN " +
        "(SELECT cbe.EntityId FROM  " +
            " (SELECT * FROM tblContentByEntity c WHERE c.EntityTypeId = 9) cbe,  " +
            " (SELECT qr.Response_Id ResponseId " +
                " FROM tblQuestionnaireResponse qr, " +
                    "(SELECT OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) tt " +
                "WHERE tt.OLCard_Id = qr.Visit_Id " +
            ") ri WHERE ri.ResponseId = substr(cbe.EntityId, 39, 38)  " +
        "); ",
    };

    //generate outlet requests content

    private static final String sINIT_OUTLET_REQUEST_CONTENT[] = new String[]{
        //clear working tables
        sDISCARD_CONTENT_FILE_CHANGES[0],
        sDISCARD_CONTENT_FILE_CHANGES[1],
        sDISCARD_CONTENT_FILE_CHANGES[2],
        sDISCARD_CONTENT_FILE_CHANGES[3],
        //copy content-by-entity records into working table
        "INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
        "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
        "WHERE EntityTypeId = [entity_type_id] " +
        "AND substr(EntityId,1,38) = '[request_id]' ",
        //copy content records into working table
        "INSERT INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
        "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
        "FROM tblContent " +
        "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
        //copy content files records into working table
        "INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, " +
        "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
        "SELECT ContentFileID, ContentID, ContentFileName, " +
        "ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath " +
        "FROM tblContentFiles " +
        "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
        //copy content photo type links into working table
        "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E (ContentFileID, PhotoTypeId) " +
        "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId " +
        "FROM tblContentFilesByPhotoType AS cfpt " +
        "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };

    /**
     * Has no delete entries of its own; initVisitImagesContent prepends them. It copies links of
     * either the start or the end type whose EntityId equals the request id exactly, then their
     * content, files and photo-type links.
     */
    private static final String sINIT_OUTLET_START_VISIT_CONTENT[] = new String[]{
            //copy content-by-entity records into working table
            "INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) " +
            "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity ce " +
            "WHERE EntityTypeId IN ([entity_type_start_id], [entity_type_end_id]) " +
            "AND EntityId = '[request_id]' ",
            //copy content records into working table
            "INSERT INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
            "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
            "FROM tblContent " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            //copy content files records into working table
            "INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, " +
            "ContentFileUniqueName, Hash, Status, Comment, PhotoTypeId, ReadyToUse, State, TransferDirection, ContentType, LocalPath) " +
            "SELECT ContentFileID, ContentID, ContentFileName, " +
            "ContentFileUniqueName, Hash, Status, Comment, PhotoTypeId, ReadyToUse, State, TransferDirection, ContentType, LocalPath " +
            "FROM tblContentFiles " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            //copy content photo type links into working table
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E (ContentFileID, PhotoTypeId) " +
                    "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId " +
                    "FROM tblContentFilesByPhotoType AS cfpt " +
                    "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };

    /**
     * Content and files are deleted before the links, because both statements find their ContentID
     * through tblContentByEntity. The = comparison uses a scalar subquery, which in SQLite takes
     * only the first matching link, while the last statement removes every link of the request.
     */
    private static final String sDELETE_OUTLET_REQUEST_CONTENT[] = new String[]{
    	/*
    	 * remove request content from main tables
    	*/
    	"DELETE FROM tblContent WHERE ContentID = (SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]') ",
        "DELETE FROM tblContentFiles WHERE ContentID = (SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]') ",
        "DELETE FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]' "
    };

    /**
     * The marker in the target table name chooses the main or the _E table, but the SELECT always
     * reads the main tblContentByEntity. A duplicate into the working set therefore starts from
     * the committed link.
     */
    private static String sDUPLICATE_CONTENT_ENTITY =
            "REPLACE INTO [tblContentByEntity] (ContentID, EntityTypeId, EntityId, Status) SELECT '[ContentIdDst]', " +
            "EntityTypeId, '[EntityIdDst]', Status FROM tblContentByEntity WHERE ContentID='[ContentIdSrc]' AND EntityId='[EntityIdSrc]' ";

    /**
     * Copies one main content row under the new ContentID into the chosen table and keeps its
     * name, status and SyncStatus.
     */
    private static String sDUPLICATE_CONTENT =
            "REPLACE INTO [tblContent] (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
            "SELECT '[ContentIdDst]', ContentName, Description, Status, ReadyToUse, SyncStatus FROM tblContent WHERE ContentID='[ContentIdSrc]' ";

    /**
     * Copies one main file row under a new file id and content id. Name, unique name and local
     * path come from the caller; hash, status and the other columns are taken from the source.
     */
    private static String sDUPLICATE_CONTENT_FILES =
            "REPLACE INTO [tblContentFiles] (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, " +
            "PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath, Activity_Id) " +
            "SELECT '[ContentFileIdDst]', '[ContentIdDst]', '[ContentFileNameDst]', '[ContentFileUniqueNameDst]', Hash, " +
            "PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, '[LocalPathDst]', Activity_Id " +
            "FROM tblContentFiles WHERE ContentId='[ContentIdSrc]' AND ContentFileID='[ContentFileIdSrc]' ";

    /**
     * Runs the outlet request template with the OutletImages type value. The four working tables
     * are therefore emptied first, and only links whose first 38 EntityId characters equal
     * requestId are copied.
     */
    public static void initOutletImagesContent(String requestId) {
        String queries[] = new String[sINIT_OUTLET_REQUEST_CONTENT.length];
        for(int i = 0; i < queries.length; ++i)
            queries[i] = sINIT_OUTLET_REQUEST_CONTENT[i]
                            .replace("[entity_type_id]", String.valueOf(ContentTypes.OutletImages.getValue()))
                            .replace("[request_id]", escapeQuotes(requestId));
        MainDbProvider.execBlock(queries);
    }

    /**
     * subList(0, 4) takes exactly the first four discard deletes, one per _E table, because the
     * start-visit array has four statements. The _B deletes at indices 4 to 6 are not included, so
     * the backup is left untouched.
     */
    public static void initVisitImagesContent(String requestId) {
        ArrayList<String> queries = new ArrayList<>();
        // clear working tables
        queries.addAll(Arrays.asList(sDISCARD_CONTENT_FILE_CHANGES).subList(0, sINIT_OUTLET_START_VISIT_CONTENT.length));
        // Each start-visit statement gets both the start and the end type value along with the
        // escaped request id, so start and end content are loaded together.
        for(String query : sINIT_OUTLET_START_VISIT_CONTENT)
            queries.add(query.replace("[entity_type_start_id]", String.valueOf(ContentTypes.VisitStart.getValue())).replace("[entity_type_end_id]", String.valueOf(ContentTypes.VisitEnd.getValue())).replace("[request_id]", escapeQuotes(requestId)));

        MainDbProvider.execBlock(queries.toArray(new String[0]));
    }

    /**
     * Same flow as initOutletImagesContent, but with a caller-chosen entity type. The working
     * tables are emptied and refilled with plain INSERTs, which only meet the rows of this one
     * copy.
     */
    public static void initOutletRequestContent(int entityTypeId, String requestId) {
        String queries[] = new String[sINIT_OUTLET_REQUEST_CONTENT.length];
        for(int i = 0; i < queries.length; ++i)
            queries[i] = sINIT_OUTLET_REQUEST_CONTENT[i]
                            .replace("[entity_type_id]", String.valueOf(entityTypeId))
                            .replace("[request_id]", escapeQuotes(requestId));
        MainDbProvider.execBlock(queries);
    }

    /**
     * Removes the request's content from the main tables right away, with no working-set step and
     * no notifier.
     */
    public static void deleteOutletRequestContent(int entityTypeId, String requestId) {
        String queries[] = new String[sDELETE_OUTLET_REQUEST_CONTENT.length];
        for(int i = 0; i < queries.length; ++i)
            queries[i] = sDELETE_OUTLET_REQUEST_CONTENT[i]
                            .replace("[entity_type_id]", String.valueOf(entityTypeId))
                            .replace("[request_id]", escapeQuotes(requestId));
        MainDbProvider.execBlock(queries);
    }

    // Removes all the content by entity in all tables: Content, ContentByEntity, ContentFile
    public static void deleteContent ( String entityId)
    {
        if (!MainDbProvider.inTransaction())
            MainDbProvider.runInTransaction( () -> body( entityId) );
        else
            MainDbProvider.runInTransaction( () -> body( entityId) );
    }

    /**
     * The file and content deletes locate ContentIDs through tblContentByEntity, so the link rows
     * must be removed last. Reversing the order would leave the file and content rows behind.
     */
    private static void body (String entityId) {
        MainDbProvider.execSQL(sDELETE_CONTENT_BY_ENTITY[0].replace("[EntityId]", escapeQuotes(entityId)));
        MainDbProvider.execSQL(sDELETE_CONTENT_BY_ENTITY[1].replace("[EntityId]", escapeQuotes(entityId)));
        MainDbProvider.execSQL(sDELETE_CONTENT_BY_ENTITY[2].replace("[EntityId]", escapeQuotes(entityId)));
    }

    /**
     * Matches EntityId for any entity type, so content linked to the same id under several types
     * is removed from all three main tables.
     */
    private static String[] sDELETE_CONTENT_BY_ENTITY = new String[] {
    	"DELETE FROM tblContentFiles WHERE ContentId IN( SELECT c.ContentId FROM tblContent c, tblContentByEntity cbe WHERE c.ContentId=cbe.ContentId AND cbe.EntityId='[EntityId]')",
        "DELETE FROM tblContent WHERE ContentId IN( SELECT cbe.ContentId FROM tblContentByEntity cbe WHERE cbe.EntityId='[EntityId]')",
        "DELETE FROM tblContentByEntity WHERE EntityId='[EntityId]'"
    };

    /**
     * Only the merchandising viewed rows (EntityTypeId 4, 5 or 6) are copied into the main table,
     * so these marks persist even when an edit is cancelled.
     */
    private static final String sSAVE_VIEWED_INFO_FOR_MERCHANDISING_DATA = "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID FROM tblContentFilesViewed_E WHERE EntityTypeId IN(4,5,6)";

    public static ArrayList<String> getSaveQueries(Long modifiedVisit) {
        // The list is returned rather than run, so a caller can combine it with its own statements
        // in a single execBlock.
        ArrayList<String> saveQueries = new ArrayList<>();
        // First removes rows that no longer have a file: viewed marks for absent files, then links
        // and content whose ContentID has no row in the matching _E or _B file table. A file with
        // Status 9 still counts as present here. The irSessionsIdsCondition marker sits inside an
        // SQL comment, so unless it is replaced it adds no condition.
        saveQueries.addAll(Arrays.asList(sDROP_EMPTY_CONTENT));
        // REPLACE copies every working viewed mark into the main table, and the next two
        // statements then empty the working and backup viewed tables.
        saveQueries.add(sSAVE_VIEWED_INFO_DATA);
        saveQueries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
        saveQueries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
        // Added only when a visit id is given, and it runs after the viewed copy. Merchandising
        // marks for that visit's outlet, including any just copied, are removed from the main
        // table when the card's Transactions value is one of the two bridge values.
        if (modifiedVisit != null)
            saveQueries.add(sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA.replace("[visitId]", Long.toString(modifiedVisit)));
        // Links of EntityTypeId 34 or 36 whose request id appears in none of the four request
        // tables get Status 9. Content and files of every link with Status 9 are then marked 9,
        // and the content is also set not synced. These run before the save statements, so the
        // marks reach the main tables.
        saveQueries.addAll(Arrays.asList(sDELETE_CONTENT_FOR_EMPTY_POS_REQUEST));
        // In the first two save deletes the inner NOT EXISTS does not refer to the outer row. That
        // alternative holds only when no row in tblContentFiles_E has a Status other than 9. Files
        // are written back only when State is not 0.
        saveQueries.addAll(Arrays.asList(sSAVE_CONTENT_FILE_CHANGES));

        //clear working tables unless a supervisor session is still unfinished
        ModuleRequest request = new ModuleRequest("SalesWorks.Supervisor.hasUnfinishedSession");
        ModuleManager.getInstance().sendRequest(request);
        // Only the four _E tables are discarded, in the same order as the init arrays; the _B
        // tables stay for a later restore.
        if (request.hasResponse() && !request.getBoolean("hasSession"))
            saveQueries.addAll(Arrays.asList(sDISCARD_CONTENT_FILE_CHANGES[0],
                    sDISCARD_CONTENT_FILE_CHANGES[1],
                    sDISCARD_CONTENT_FILE_CHANGES[2],
                    sDISCARD_CONTENT_FILE_CHANGES[3]));

        // The image recognition cleanup is appended last, after the content rows are saved and the
        // working tables discarded. The IR app queries are added only when both settings are on.
        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            saveQueries.addAll(new ArrayList<>(Arrays.asList(DbPhotoReportContentHelper.getCleanEmptySessionsQuery())));
            if(IrAppHelper.useIrMobileApp()){
                saveQueries.add(DbIrApp.getCleanContentFileImagesQuery());
                saveQueries.addAll(Arrays.asList(DbIrApp.getCleanImgRecognitionResultsQueries()));
            }
        }
        return saveQueries;
    }

    /**
     * Runs the save queries of the working set; visitId may be null (see getSaveQueries).
     */
    public static void saveWorkingSet(Long visitId) {
        // visitId is passed on unchanged, so null skips the merchandising viewed cleanup. All
        // statements run through one execBlock call.
        ArrayList<String> saveQueries = getSaveQueries(visitId);
        MainDbProvider.execBlock(saveQueries.toArray(new String[saveQueries.size()]));
    }

    /**
     * Defaults to the full cancel, which also empties the four _E tables.
     */
    public static void cancelWorkingSet() {
        cancelWorkingSet(true);
    }

    public static void cancelWorkingSet(boolean clearMainTables) {
        // Despite its name, clearMainTables only controls whether the _E working tables, and with
        // the IR app its image tables, are emptied. The viewed and facing-place steps always run.
        ArrayList<String> cancelQueries = getCancelQueries(clearMainTables);
        MainDbProvider.execBlock(cancelQueries.toArray(new String[cancelQueries.size()]));
    }

    /**
     * Empties the viewed tables and the four _E tables without saving merchandising marks or
     * backing up facing-place content first. The _B content tables are left as they are.
     */
    public static void cancelWorkingCacheTables() {
        ArrayList<String> cancelQueries = new ArrayList<>();
        cancelQueries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
        cancelQueries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
        cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[0]);
        cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[1]);
        cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[2]);
        cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[3]);

        MainDbProvider.execBlock(cancelQueries.toArray(new String[cancelQueries.size()]));
    }

    /**
     * Runs all seven discard deletes, so both the _E and the _B content tables end up empty, while
     * the viewed tables keep their rows.
     */
    public static void cleanTmpContent() {
        MainDbProvider.execBlock(sDISCARD_CONTENT_FILE_CHANGES);
    }

    public static ArrayList<String> getCancelQueries() {
        return getCancelQueries(true);
    }

    /**
     * Merchandising viewed marks are copied into the main table before the viewed working tables
     * are emptied. The facing-place working rows are then copied into the h* tables before the _E
     * tables are cleared, so a later initFpContent can bring those edits back.
     */
    public static ArrayList<String> getCancelQueries(boolean clearMainTables) {
        ArrayList<String> cancelQueries = new ArrayList<>();
        cancelQueries.add(sSAVE_VIEWED_INFO_FOR_MERCHANDISING_DATA);
        cancelQueries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
        cancelQueries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
        // The three backup statements write history links first, then content and then files. The
        // content and file copies find their ContentIDs in tblContentByEntity_E, so they must run
        // before the discard deletes below.
        cancelQueries.add(sBACKUP_CONTENT_FILE_CHANGES[0]);
        cancelQueries.add(sBACKUP_CONTENT_FILE_CHANGES[1]);
        cancelQueries.add(sBACKUP_CONTENT_FILE_CHANGES[2]);
        if(clearMainTables) {
            cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[0]);
            cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[1]);
            cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[2]);
            cancelQueries.add(sDISCARD_CONTENT_FILE_CHANGES[3]);
            // Read at call time on every cancel, so a change to the IR app setting affects the
            // next cancel without reloading the class.
            if (IrAppHelper.useIrMobileApp()) {
                cancelQueries.add(DbIrApp.getCleanContentFileImagesQuery());
                cancelQueries.addAll(Arrays.asList(DbIrApp.getCleanImgRecognitionResultsQueries()));
            }
        }
        return cancelQueries;
    }

    /**
     * Overwrites any earlier backup; no transaction is opened here.
     */
    public static void backupWorkingSet() {
        MainDbProvider.execBlock(sBACKUP_WORKING_SET);
    }

    /**
     * Replaces the working rows with the backup, so any edit made since backupWorkingSet is lost.
     */
    public static void restoreWorkingSet() {
        MainDbProvider.execBlock(sRESTORE_WORKING_SET);
    }

    //main notifiers

    private static final Notifier NOTIFY_ALL[] = new Notifier[] {
        Notifier.tblContentFilesViewed,
        Notifier.tblContentFilesViewed_E,
        Notifier.vwContentFilesViewed,
        Notifier.tblContentFiles_E,
        Notifier.tblContent_E,
        Notifier.tblContentByEntity_E,
        Notifier.tblContentFiles,
        Notifier.tblContent,
        Notifier.tblContentByEntity,
        Notifier.tblContentFilesByPhotoType_E,
        Notifier.tblContentFilesByPhotoType
    };

    /**
     * Only working tables and the viewed view, for changes that touch no main table. NOTIFY_ALL
     * adds the main tables and is fired only after a direct main-table write.
     */
    private static final Notifier NOTIFY_TEMP[] = new Notifier[] {
        Notifier.tblContentFilesViewed_E,
        Notifier.vwContentFilesViewed,
        Notifier.tblContentFiles_E,
        Notifier.tblContent_E,
        Notifier.tblContentByEntity_E
    };

    /**
     * The narrowest set, fired by the mark-as-viewed paths and by unregisterContentFiles.
     */
    private static final Notifier NOTIFY_VIEW_STATE_TEMP[] = new Notifier[] {
        Notifier.tblContentFilesViewed_E,
        Notifier.vwContentFilesViewed,
    };

    //endregion

    //region Interfaces

    /**
     * Provides the save and cancel queries of the content working tables.
     */
    public static class ContentController extends AbsCommonController {

        /**
         * contentValues is ignored. The save list is built with a null visit, so the merchandising
         * viewed delete is never included.
         */
        @Override
        public List<String> getSQLtoSave(ContentValues contentValues) {
            return DbContentFiles.getSaveQueries(null);
        }

        @Override
        public List<String> getSQLtoCancel(ContentValues contentValues) {
            // Always the full cancel, which empties the _E tables.
            return DbContentFiles.getCancelQueries();
        }
    }

    /**
     * Marks a content file as viewed according to its entity type
     * @param contentType - type of entity (e.g. Information)
     * @param entityId - entity identifier the content file belongs to
     * @param contentFileId - id of the content file
     */
    public static void markContentFileAsViewed(ContentTypes contentType, String entityId, String contentFileId) {
        // A null contentType makes the enum switch throw NullPointerException. Most cases write
        // into tblContentFilesViewed_E and fire NOTIFY_VIEW_STATE_TEMP.
        switch (contentType) {
            case Products:
                markProductContentAsViewed(contentFileId);
                break;
            case FacingPlaces:
            case GeneralFacingPlaces:
            case MerchStandards:
                markMerchandisingContentAsViewed(contentFileId);
                break;
            // Information marks go straight into the main tblContentFilesViewed table, so a
            // working-set cancel does not undo them. The module event is sent after the write.
            case Information:
                markInformationContentAsViewed(entityId, contentFileId);
                ModuleManager.getInstance().notifyEvent(new ModuleEvent(
                        "SalesWorks.Mobile.MarkInformationViewed"));
                break;
            case CdbContent:
                markSurveyContentAsViewed(entityId, contentFileId);
                break;
            case OutletTaskContent:
                markTaskContentAsViewed(entityId, contentFileId);
                break;
            case EventVisit:
                markVisitPhotoAsViewed(entityId, contentFileId);
                break;
            // These types have no viewed tracking: the call returns without touching the database
            // or firing any notifier.
            case OutletTaskCompletionContent:
            case OutletImages:
            case VisitStart:
            case VisitEnd:
            case QuestionnairePhotoReport:
            case PromoContent:
            case MdbContent:
            case OutletCreateEditRequest:
            case ContragentCreateEditRequest:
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
            case PersonalTaskContent:
            case PersonalTaskCompletionContent:
                break;
            // Written to the main viewed table, like Information, with EntityTypeId 1 and Ol_id 0.
            case ApplicationOutletCreate:
            case ApplicationOutletEdit:
            case ApplicationOutletDeActivation:
                markOutletRequestContentAsViewed(entityId, contentFileId);
                break;
            // Reached only by constants not listed above, which fail with an
            // IllegalArgumentException naming the type.
            default:
                throw new IllegalArgumentException("Unsupported type of entity: " + contentType.toString());
        }
    }

    /**
     * Marks a content file as viewed either directly in the main table
     * ({@link #markContentFileInMainTable(int, String, String, long)}) or through the working tables.
     */
    public static void correctedMarkContentFileAsViewed(int typeId, String entityId, String contentFileId, long olId, boolean markInDb) {
        // With markInDb the given olId and typeId go straight into the main viewed table and
        // NOTIFY_ALL fires. Otherwise olId is ignored and the type-specific path chooses the
        // outlet.
        if (markInDb) {
            markContentFileInMainTable(typeId, entityId, contentFileId, olId);
        } else {
            // ContentTypes.fromInt maps typeId to an enum constant; a constant outside the switch
            // cases throws.
            markContentFileAsViewed(ContentTypes.fromInt(typeId), entityId, contentFileId);
        }
    }

    //endregion

    private static final String sCONTENT_COUNT_BY_TYPE = "SELECT count(*) FROM tblContentFiles_E f, tblContentByEntity_E e " +
            "WHERE f.ContentID=e.ContentID AND f.Status!=9 And e.EntityTypeId=[type_id]";

    /**
     * Counts working files with Status other than 9 under links of one type and one entity, so
     * deleted-but-unsaved files are left out.
     */
    private static final String sCONTENT_COUNT_BY_ENTITY = "SELECT count(*) FROM tblContentFiles_E f, tblContentByEntity_E e " +
            "WHERE f.ContentID=e.ContentID AND f.Status!=9 And e.EntityTypeId=[type_id] AND e.EntityId='[entityId]'";

    /**
     * Sums three counts of files with Status 2 under EntityTypeId 31 links of the edited visit's
     * responses: main links with main files, working links with working files, and main links with
     * working files. Each branch returns one count row, so the sum is a number even with no
     * matches.
     */
    private static final String sCONTENT_PHOTO_REPORT_COUNT = "WITH qr AS ( SELECT qr.Response_Id Response_Id FROM tblOutletCardH och " +
            "INNER JOIN tmpQuestionnaireResponse qr ON och.OLCard_Id = qr.Visit_Id WHERE och.Edit = 1 ) " +
            "SELECT sum(contentCount) FROM ( " +
            "SELECT count(cf.ContentFileID) contentCount FROM qr " +
            "INNER JOIN tblContentByEntity cbe ON cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = qr.Response_Id " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID WHERE cf.Status = 2 " +
            "UNION ALL " +
            "SELECT count(cf.ContentFileID) FROM qr " +
            "INNER JOIN tblContentByEntity_E cbe ON cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = qr.Response_Id " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID WHERE cf.Status = 2 " +
            "UNION ALL " +
            "SELECT count(cf.ContentFileID) FROM qr " +
            "INNER JOIN tblContentByEntity cbe ON cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = qr.Response_Id " +
            "INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID WHERE cf.Status = 2 )";

    /**
     * @param typeId - specific data type, available data types see in {@link ContentTypes}
     * @return count the number of items that has been found by contentType
     */
    public static int getContentCountByType(int typeId) {
        // Counts across every entity of the type, using only working rows.
        String query = sCONTENT_COUNT_BY_TYPE.replace("[type_id]", String.valueOf(typeId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     *
     * @param typeId - specific data type, available data types see in {@link ContentTypes}
     * @param entityId - entityId
     * @return count the number of items that has been found by contentType and entityId
     */
    public static int getContentCountByEntity(int typeId, String entityId) {
        // entityId must be non-null, since escapeQuotes calls replace on it.
        String query = sCONTENT_COUNT_BY_ENTITY
                .replace("[type_id]", String.valueOf(typeId))
                .replace("[entityId]", escapeQuotes(entityId));
        return MainDbProvider.queryForInt(query);
    }

    /**
     * Reads both the main and the working tables, so it can run whether or not a working set has
     * been loaded.
     */
    public static int getPhotoReportContentCount() {
        return MainDbProvider.queryForInt(sCONTENT_PHOTO_REPORT_COUNT);
    }

    /**
     * Register a new photo into database
     *
     * @param model - ContentFileModel which has set required fields for registration
     */
    public static void registerContentFile(ContentFileModel model) {
        // Both templates get every marker. The first inserts the file with Status 2, ReadyToUse 1
        // and TransferDirection 1, and leaves PhotoTypeId unset. The second marks the parent
        // working content as not synced, so a save writes it back. Every id field, the hash and
        // the local path must be non-null.
        String queries[] = new String[sREGISTER_CONTENT_FILE.length];
        for (int i = 0; i < queries.length; ++i) {
            // The name goes through Utils.fixField instead of escapeQuotes, while a null
            // contentType becomes an empty literal.
            queries[i] = sREGISTER_CONTENT_FILE[i].replace("[newContentFileId]", escapeQuotes(model.contentFileId))
                                                  .replace("[contentId]", escapeQuotes(model.contentId))
                                                  .replace("[state]", Integer.toString(model.state))
                                                  .replace("[name]", Utils.fixField(model.name))
                                                  .replace("[uniqueName]", escapeQuotes(model.uniqueName))
                                                  .replace("[hash]", escapeQuotes(model.hash))
                                                  .replace("[contentType]", model.contentType == null ? "" : escapeQuotes(model.contentType))
                                                  .replace("[localPath]", escapeQuotes(model.localPath));
        }
        // The insert and the parent update run in one block, and working-table listeners are
        // notified after both.
        MainDbProvider.execBlock(queries);
        //fire stuff
        Notifier.fireEvents(NOTIFY_TEMP);
    }

    /**
     * The parent content is marked not synced first, while the file rows can still be joined by
     * id. The files and the stitched files made from them are then marked Status 9, and their
     * photo-type links are deleted.
     */
    public static void unregisterContentFiles(List<String> contentFileIds) {
        String queries[] = new String[sUNREGISTER_CONTENT_FILE.length];

        // joinIds produces a','b, and the template wraps it as IN('a','b').
        String ids = joinIds(contentFileIds);
        for (int i = 0; i < queries.length; ++i) {
            queries[i] = sUNREGISTER_CONTENT_FILE[i].replace("[contentFileIds]", ids);
        }
        MainDbProvider.execBlock(queries);
        // Only the viewed-state notifiers fire here, not the full working set.
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Marks the files deleted in the main table and then removes their working rows, without
     * waiting for a save.
     */
    public static void unregisterContentFilesPermanent(List<String> contentFileIds) {
        String ids = joinIds(contentFileIds);
        MainDbProvider.execSQL(sUNREGISTER_CONTENT_FILE_PERMANENT.replace("[contentFileIds]", ids));
        MainDbProvider.execSQL(sDELETE_CONTENT_FILE.replace("[contentFileIds]", ids));
    }

    /**
     * Removes only the working rows; any main rows stay as they are until a save.
     */
    public static void deleteContentFiles(List<String> contentFileIds) {
        String ids = joinIds(contentFileIds);
        MainDbProvider.execSQL(sDELETE_CONTENT_FILE.replace("[contentFileIds]", ids));
    }

    /**
     * GROUP BY file gives one row, and min picks the lowest of types 4, 5 and 6 linked to the
     * file. With no such link no row is inserted. Ol_id falls back to 0 when no card is being
     * edited.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_MERCHANDISING = "REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, ContentFileID) " +
            "SELECT min(e.EntityTypeId),'9999-99-99', ifnull((SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1),0),f.ContentFileID " +
            "FROM  tblContentFiles f, tblContentByEntity e " +
            "WHERE f.ContentFileID='[contentFileId]' AND f.ContentID=e.ContentID AND e.EntityTypeId IN(4,5,6) " +
            "GROUP BY f.ContentFileID";

    /**
     * Inserts at most one row, and none when no card is being edited. DateTo is the card date.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRODUCT = "REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, ContentFileID) " +
            "SELECT 0,date(OlCardDate),Ol_id,'[contentFileId]' FROM tblOutletCardH WHERE Edit=1 LIMIT 1";

    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_INFORMATION = "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) " +
            "VALUES (1, '9999-99-99', '[informationId]', '[contentFileId]', 0)";

    /**
     * The first branch's c subquery ends in LIMIT 1, which applies to the whole union, so it gives
     * at most one outlet or session row. The type-1 branches use the visit row when tblVisits_E
     * has one. Otherwise they use Ol_id 0 and a DateTo at the end of the current cycle, where
     * cycle 3 ends a week after the coming Sunday.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_SURVEY = "REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
            "SELECT 8,c.DateTo,c.Ol_id,di.Item_Id,'[contentFileId]' " +
            "FROM tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, tblQuestionnaireOnVisit q, " +
            "(SELECT date(OlCardDate) DateTo, Ol_id FROM tblOutletCardH WHERE Edit=1 " +
            "UNION ALL " +
            "SELECT date(h.BeginDate), min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId LIMIT 1) c " +
            "WHERE di.Item_Id='[surveyItemId]' AND di.Section_Id=ds.Section_Id AND ds.Document_Id=q.Document_Id AND rh.Document_Id=q.Document_Id AND q.Type=0 " +
            "UNION ALL " +
            "SELECT 8,date(CASE q.Cycle " +
            "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
            "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
            "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0', '+7 days') " +
            "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
            "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
            "ELSE q.ValidToDate END) DateTo,0,di.Item_Id,'[contentFileId]' " +
            "FROM tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, tblQuestionnaireOnVisit q " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblVisits_E) AND di.Item_Id='[surveyItemId]' AND di.Section_Id=ds.Section_Id AND ds.Document_Id=q.Document_Id AND rh.Document_Id=q.Document_Id AND q.Type=1 " +
            "UNION ALL " +
            "SELECT 8,v.DateTo,v.BVisitID,di.Item_Id,'[contentFileId]' " +
            "FROM (SELECT date(StartTime) DateTo, BVisitID FROM tblVisits_E LIMIT 1) v,tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, tblQuestionnaireOnVisit q " +
            "WHERE di.Item_Id='[surveyItemId]' AND di.Section_Id=ds.Section_Id AND ds.Document_Id=q.Document_Id AND rh.Document_Id=q.Document_Id AND q.Type=1";

    /**
     * Ol_id comes from the edited card, else from the smallest session item id cast to bigint.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_TASK = "REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
            "SELECT 10,'9999-99-99',ifnull((SELECT och.Ol_id FROM tblOutletCardH och WHERE och.Edit = 1 LIMIT 1), " +
            "(SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d  WHERE h.SessionId=d.SessionId)), " +
            "'[taskTemplateId]','[contentFileId]' ";

    /**
     * The [taskTemplateId] marker holds the item id passed in by markVisitPhotoAsViewed. The row
     * is stored with EntityTypeId 11.
     */
    private static final String sMARK_AS_VIEWED_PHOTO_FOR_VISIT = "REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Item_id, ContentFileId, Ol_id) " +
            "SELECT 11, '9999-99-99', '[taskTemplateId]', '[contentFileId]', " +
            "ifnull((SELECT och.Ol_id FROM tblOutletCardH och WHERE och.Edit = 1 LIMIT 1), " +
            "(SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId))";

    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_OUTLET_REQUEST = "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) " +
            "VALUES (1, '9999-99-99', '[requestId]', '[contentFileId]', 0)";

    /**
     * typeId 7 stores DateTo as a local julianday number. Any other type stores date() with no
     * modifiers, which SQLite returns as the UTC date text.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_IN_MAIN_TABLE = "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
            "SELECT [typeId],CASE WHEN [typeId]!=7 THEN date() ELSE julianday('now','localtime') END,[Ol_id],'[entityId]','[contentFileId]' ";

    private static void markMerchandisingContentAsViewed(String contentFileId) {
        // contentFileId must be non-null. The insert finds the entity type through the main link
        // tables, not the working ones.
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_FOR_MERCHANDISING.replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    private static void markProductContentAsViewed(String contentFileId) {
        // Writes nothing when no outlet card is being edited, though the notifier still fires.
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRODUCT.replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    private static void markInformationContentAsViewed(String informationId, String contentFileId) {
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_FOR_INFORMATION
                .replace("[informationId]", escapeQuotes(informationId))
                .replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    private static void markSurveyContentAsViewed(String surveyItemId, String contentFileId) {
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_FOR_SURVEY
                .replace("[surveyItemId]", escapeQuotes(surveyItemId))
                .replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    private static void markTaskContentAsViewed(String taskTemplateId, String contentFileId) {
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_FOR_TASK
                .replace("[taskTemplateId]", escapeQuotes(taskTemplateId))
                .replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    private static void markVisitPhotoAsViewed(String itemId, String contentFileId) {
        // itemId fills the [taskTemplateId] marker of the visit template.
        MainDbProvider.execSQL(sMARK_AS_VIEWED_PHOTO_FOR_VISIT
                .replace("[taskTemplateId]", escapeQuotes(itemId))
                .replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    private static void markOutletRequestContentAsViewed(String requestId, String contentFileId) {
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_FOR_OUTLET_REQUEST
                .replace("[requestId]", escapeQuotes(requestId))
                .replace("[contentFileId]", escapeQuotes(contentFileId)));
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Unlike the other mark methods, this writes to the main table and fires NOTIFY_ALL.
     */
    public static void markContentFileInMainTable(int typeId, String entityId, String contentFileId, long olId) {
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_IN_MAIN_TABLE
                .replace("[typeId]", String.valueOf(typeId))
                .replace("[entityId]", escapeQuotes(entityId))
                .replace("[contentFileId]", escapeQuotes(contentFileId))
                .replace("[Ol_id]", String.valueOf(olId)));
        Notifier.fireEvents(NOTIFY_ALL);
    }

    /**
     * The statements depend on their order. Main rows of edited ContentIDs are first cleared or
     * marked, then working rows are written back with REPLACE, and last the working files now
     * present in main are deleted. The content REPLACE reads tblContentFiles after the file
     * REPLACE has run. A content row is written back only if it then owns a file whose Status is
     * not 9, or when DenyAccessToEditSavedVisits is 1 and the content is linked with EntityTypeId
     * 9, 17 or 18.
     */
    public static final String sSAVE_CONTENT_FILE_CHANGES[] = new String[] {
            "DELETE FROM tblContent " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContent_E) " +
            "AND (SyncStatus=9 OR ContentID IN (SELECT ContentID FROM tblContentFiles_E WHERE NOT EXISTS (SELECT DISTINCT ContentID FROM tblContentFiles_E WHERE Status!=9))) /*[irSessionsIdsCondition]*/",

            "DELETE FROM tblContentByEntity " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContent_E) " +
            "AND (NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentByEntity.ContentID) " +
            "OR ContentID IN (SELECT ContentID FROM tblContentFiles_E WHERE NOT EXISTS (SELECT DISTINCT ContentID FROM tblContentFiles_E WHERE Status!=9))) /*[irSessionsIdsCondition]*/",

            "DELETE FROM tblContentFilesByPhotoType " +
            "WHERE ContentFileID IN (SELECT ContentFileId FROM tblContentFiles_E) ",

            "DELETE FROM tblContentFiles " +
            "WHERE ContentID IN(SELECT ContentID FROM tblContent_E) " +
            "AND NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentFiles.ContentID) /*[irSessionsIdsCondition]*/",

            "UPDATE tblContentFiles SET Status=9 WHERE ContentID IN(SELECT ContentID FROM tblContent_E) " +
            "AND ContentFileID IN(SELECT ContentFileID FROM tblContentFiles_E WHERE Status=9) /*[irSessionsIdsCondition]*/",

            "REPLACE INTO tblContentFiles (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, " +
            "Hash, PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath, Activity_Id) " +
            "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, " +
            "PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath, Activity_Id " +
            "FROM tblContentFiles_E " +
            "WHERE State!=0 AND (NOT (Status=9 AND ContentID IN(SELECT ContentID FROM tblContent_E WHERE SyncStatus=9)) " +
            "OR ((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DenyAccessToEditSavedVisits')=1 AND ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)))) /*[irSessionsIdsCondition]*/",

            "REPLACE INTO tblContentFilesByPhotoType(ContentFileID, PhotoTypeId) " +
            "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId " +
            "FROM tblContentFilesByPhotoType_E cfpt",

            "REPLACE INTO tblContent (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
            "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus " +
            "FROM tblContent_E " +
            "WHERE ((NOT (Status=9 AND SyncStatus=9) AND ContentID IN(SELECT ContentID FROM tblContentFiles WHERE Status!=9)) " +
            "OR ((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DenyAccessToEditSavedVisits')=1 " +
            "AND ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)) AND " +
            "ContentID IN(SELECT ContentID FROM tblContentFiles))) /*[irSessionsIdsCondition]*/",

            "REPLACE INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) " +
            "SELECT ContentID, EntityTypeId, EntityId, Status " +
            "FROM tblContentByEntity_E " +
            "WHERE ((NOT (Status=9 AND ContentID IN (SELECT ContentID FROM tblContent_E WHERE SyncStatus=9)) AND ContentID IN(SELECT ContentID FROM tblContentFiles))" +
            "OR ((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DenyAccessToEditSavedVisits')=1 " +
            "AND EntityTypeId IN(9,17,18) AND ContentID IN(SELECT ContentID FROM tblContentFiles))) /*[irSessionsIdsCondition]*/",

            "DELETE FROM tblContentFiles_E " +
            "WHERE EXISTS (SELECT 1 FROM tblContentFiles cf WHERE cf.ContentFileID=tblContentFiles_E.ContentFileID) ",

    };

    /**
     * Copies working EntityTypeId 19 and 20 links, content and files into the h* tables with
     * REPLACE. Link EntityIds are rebuilt as OL_Id plus EntityId from character 12 on, the reverse
     * of the key rewrite in sINIT_FP_REQUEST_CONTENT.
     */
    private static final String sBACKUP_CONTENT_FILE_CHANGES[] = new String[] {
            "REPLACE INTO hContentByEntity (ContentID, EntityTypeId, EntityId, Status ) " +
            "SELECT cbe_e.ContentID, " +
            "cbe_e.EntityTypeId, " +
            "oc.OL_Id || (substr(cbe_e.EntityId, 12)) EntityId, " +
            "cbe_e.Status " +
            "FROM tblContentByEntity_E cbe_e, " +
            "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc " +
            "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20 ",

            //copy content records from tblContent_E into hContent
            "REPLACE INTO hContent (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus, SyncSessNo) " +
            "SELECT c_e.ContentID, c_e.ContentName, c_e.Description, c_e.Status, c_e.ReadyToUse, c_e.SyncStatus, c_e.SyncSessNo " +
            "FROM tblContent_E c_e " +
            "INNER JOIN (SELECT cbe_e.ContentID ContentID FROM tblContentByEntity_E cbe_e, " +
            "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc " +
            "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON " +
            "cb.ContentID = c_e.ContentID ",

            //copy content files records from tblContentFiles_E into hContentFiles
            "REPLACE INTO hContentFiles(ContentFileID, ContentID, ContentFileName, " +
            "ContentFileUniqueName, Hash, Status, Comment, ReadyToUSe, State, " +
            "TransferDirection, ContentType, PhotoTypeId, LocalPath, Activity_Id) " +
            "SELECT cf_e.ContentFileID, " +
            "cf_e.ContentID, " +
            "cf_e.ContentFileName, " +
            "cf_e.ContentFileUniqueName, " +
            "cf_e.Hash, " +
            "cf_e.Status, " +
            "cf_e.Comment, " +
            "cf_e.ReadyToUse, " +
            "cf_e.State, " +
            "cf_e.TransferDirection, " +
            "cf_e.ContentType, " +
            "cf_e.PhotoTypeId, " +
            "cf_e.LocalPath, " +
            "cf_e.Activity_Id " +
            "FROM tblContentFiles_E cf_e " +
            "INNER JOIN (SELECT cbe_e.ContentID ContentID FROM tblContentByEntity_E cbe_e, " +
            "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.OLCard_Id = ch.Edit = 1) oc " +
            "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON " +
            "cf_e.ContentID = cb.ContentID "
    };

    /**
     * Files, then content, then links: the first two find their ContentIDs through
     * hContentByEntity, so its rows must be removed last. Only the history rows of facing places
     * linked to the edited outlet and to a standard active today are deleted.
     */
    private static final String sDISCARD_FP_CONTENT_CHANGES[] = new String[] {
            //delete content files records from hContent
            "DELETE FROM hContentFiles " +
                "WHERE ContentID IN " +
                    "(SELECT cf.ContentID FROM hContentFiles cf," +
                    " (SELECT cbe_e.ContentID FROM " +
                    " hContentByEntity cbe_e," +
                    " (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc," +
                    " (SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND " +
                        "EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN " +
                        "(SELECT MS_ID FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) AND fpl.FP_Id=fpmeul.FP_Id) " +
                    ") fp" +
                    " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId" +
                    " ) cbe" +
                " INNER JOIN" +
                " (SELECT cbe_e.ContentID ContentID FROM hContentByEntity cbe_e, " +
                    "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc " +
                " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON " +
                " cf.ContentID = cb.ContentID" +
                " WHERE cf.ContentID = cbe.ContentID) ",

            //delete content records from hContent
            "DELETE FROM hContent " +
                "WHERE ContentID IN " +
                    "(SELECT c_e.ContentID FROM hContent c_e," +
                    " (SELECT cbe_e.ContentID FROM " +
                    " hContentByEntity cbe_e," +
                    " (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc," +
                    " (SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND " +
                        "EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN " +
                        "(SELECT MS_ID FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) AND fpl.FP_Id=fpmeul.FP_Id) " +
                    ") fp" +
                    " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId" +
                    " ) cbe" +
                " INNER JOIN" +
                " (SELECT cbe_e.ContentID ContentID FROM tblContentByEntity_E cbe_e, " +
                    "(SELECT OL_Id FROM tblOutletCardH ch WHERE ch.OLCard_Id = ch.Edit = 1) oc " +
                " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON " +
                " cb.ContentID = c_e.ContentID" +
                " WHERE c_e.ContentID = cbe.ContentID) ",

            //delete all existing links to temporary content from hContentByEntity
            "DELETE FROM hContentByEntity " +
                "WHERE EntityId IN " +
                    "(SELECT cbe_e.EntityId FROM " +
                    "hContentByEntity cbe_e, " +
                    "(SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, " +
                    "(SELECT FP_Id FROM tblFacingPlaces fpl WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND " +
                    "EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul WHERE fpmeul.MS_ID IN " +
                    "(SELECT MS_ID  FROM tblMerchandisingStandards ms WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
                    "AND fpl.FP_Id=fpmeul.FP_Id) " +
                    ") fp " +
                    "WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) "
    };

    /**
     * The history rows are copied into the working tables first and deleted afterwards. Swapping
     * the two blocks would lose them, and running it twice leaves only the main-table rows to copy
     * the second time.
     */
    public static void initFpContent() {
        MainDbProvider.execBlock(sINIT_FP_REQUEST_CONTENT);

        MainDbProvider.execBlock(sDISCARD_FP_CONTENT_CHANGES);
    }

    /**
     * Adds to the working tables without clearing them. Photo-report links are skipped when an
     * image recognition session with the same id has ProcessState above 1.
     */
    public static void restoreTemporaryQuestionnaireContent() {
        MainDbProvider.execBlock(sRESTORE_QUASTIONNAIRE_TEMPORARY_CONTENT_REQUESTS);
    }

    /**
     * Writes into the main or the working link table, but always reads the source link from the
     * main table. It joins the caller's transaction when one is open.
     */
    public static void duplicateContentEntity(boolean isMain, String entityIdSrc, String entityIdDst, String contentIdSrc, String contentIdDst) {
        final String sql = sDUPLICATE_CONTENT_ENTITY
                .replace("[tblContentByEntity]", isMain ? "tblContentByEntity" : "tblContentByEntity_E")
                .replace("[EntityIdSrc]", escapeQuotes(entityIdSrc))
                .replace("[EntityIdDst]", escapeQuotes(entityIdDst))
                .replace("[ContentIdSrc]", escapeQuotes(contentIdSrc))
                .replace("[ContentIdDst]", escapeQuotes(contentIdDst));
        if (!MainDbProvider.inTransaction())
            MainDbProvider.runInTransaction(() -> MainDbProvider.execSQL(sql));
        else
            MainDbProvider.execSQL(sql);
    }

    public static void duplicateContent(boolean isMain, String contentIdSrc, String contentIdDst) {
        final String sql = sDUPLICATE_CONTENT
                .replace("[tblContent]", isMain ? "tblContent" : "tblContent_E")
                .replace("[ContentIdSrc]", escapeQuotes(contentIdSrc))
                .replace("[ContentIdDst]", escapeQuotes(contentIdDst));
        if (!MainDbProvider.inTransaction())
            MainDbProvider.runInTransaction(() -> MainDbProvider.execSQL(sql));
        else
            MainDbProvider.execSQL(sql);
    }

    /**
     * A null localPathDst becomes the literal SQL null rather than a quoted string. All other text
     * arguments must be non-null.
     */
    public static void duplicateContentFile(boolean isMain, String contentIdSrc, String contentIdDst, String contentFileIdSrc, String contentFileIdDst, String contentFileNameDst, String contentFileUniqueNameDst, String localPathDst) {
        final String sql = sDUPLICATE_CONTENT_FILES
                .replace("[tblContentFiles]", isMain ? "tblContentFiles" : "tblContentFiles_E")
                .replace("[ContentIdSrc]", escapeQuotes(contentIdSrc))
                .replace("[ContentIdDst]", escapeQuotes(contentIdDst))
                .replace("[ContentFileIdSrc]", escapeQuotes(contentFileIdSrc))
                .replace("[ContentFileIdDst]", escapeQuotes(contentFileIdDst))
                .replace("[ContentFileNameDst]", escapeQuotes(contentFileNameDst))
                .replace("[ContentFileUniqueNameDst]", escapeQuotes(contentFileUniqueNameDst))
                .replace("[LocalPathDst]", localPathDst == null ? "null" : escapeQuotes(localPathDst));
        if (!MainDbProvider.inTransaction())
            MainDbProvider.runInTransaction(() -> MainDbProvider.execSQL(sql));
        else
            MainDbProvider.execSQL(sql);
    }

    /**
     * The whole duplication runs in one transaction, so the helper methods see one open and run
     * their statements directly.
     */
    public static void duplicate(boolean isMain, int type, String srcEntityId, String dstEntityId, String duplicateDir) {
        if (!MainDbProvider.inTransaction())
            MainDbProvider.runInTransaction(() -> duplicateBody(isMain, type, srcEntityId, dstEntityId, duplicateDir));
        else
            duplicateBody(isMain, type, srcEntityId, dstEntityId, duplicateDir);
    }

    private static void duplicateBody(boolean isMain, int type, String srcEntityId, String dstEntityId, String duplicateDir) {
        // Source links are read only from the main table, even when isMain is false and the copies
        // go into the working tables.
        final String selectContentIdQuery = "SELECT ContentId FROM tblContentByEntity WHERE EntityTypeId=" + type + " AND EntityId='" + escapeQuotes(srcEntityId) + "'";
        try(final Cursor c = MainDbProvider.query(selectContentIdQuery)) {
            if (c.moveToFirst()) {
                do {
                    final String contentIdSrc = c.getString(0);
                    // Each source content gets its own GUID, so one source entity with two
                    // contents gives two new contents linked to dstEntityId.
                    final String contentIdDst = Commons.makeNewGuidForDB();
                    duplicateContentEntity(isMain, srcEntityId, dstEntityId, contentIdSrc, contentIdDst);
                    duplicateContent(isMain, contentIdSrc, contentIdDst);

                    final String selectContentFileIdQuery = "SELECT ContentFileId, ContentFileName, ContentFileUniqueName, LocalPath FROM tblContentFiles WHERE ContentId='" + escapeQuotes(contentIdSrc) + "'";
                    try (final Cursor cc = MainDbProvider.query(selectContentFileIdQuery)) {
                        if(cc.moveToFirst()) {
                            do {
                                final String contentFileIdSrc = cc.getString(0);
                                final String contentFileNameSrc = cc.getString(1);
                                final String contentFileUniqueNameSrc = cc.getString(2);
                                final String localPathSrc = cc.getString(3);
                                // Names and local paths are copied unchanged, so the duplicate
                                // rows point at the same stored file as the source.
                                final String contentFileNameDst = contentFileNameSrc;
                                final String contentFileUniqueNameDst = contentFileUniqueNameSrc;
                                final String localPathDst = localPathSrc;
                                // Only ids are new: the link, content and file rows keep every
                                // other column of the source.
                                final String contentFileIdDst = Commons.makeNewGuidForDB();
                                duplicateContentFile(isMain, contentIdSrc, contentIdDst, contentFileIdSrc, contentFileIdDst, contentFileNameDst, contentFileUniqueNameDst, localPathDst);
                            } while(cc.moveToNext());
                        }
                    }
                }
                while (c.moveToNext());
            }
        }
    }

    /**
     * True when tblPhotosTypes has at least one row.
     */
    public static boolean isTypeAvailable() {
        final String query =
                "SELECT 1 " +
                "FROM tblPhotosTypes";
        return MainDbProvider.hasRows(query);
    }

    private static final String UPDATE_COMMENT_FOR_LIST =
            "UPDATE tblContentFiles_E " +
            "SET Comment = [COMMENT] " +
            "WHERE ContentFileID IN ([IDS]);";

    /**
     * ids goes into the IN list as is, so the caller must pass a list already quoted, such as
     * 'a','b'. sqlEscapeString adds the surrounding quotes to the comment itself, which is why
     * [COMMENT] has none in the template.
     */
    public static void updateComment(String comment, String ids){
        final String query =
                UPDATE_COMMENT_FOR_LIST
                        .replace("[IDS]",ids)
                        .replace("[COMMENT]", DatabaseUtils.sqlEscapeString(comment));
        MainDbProvider.execSQL(query);
    }

    private final static String UPDATE_CONTENT_ID =
            "UPDATE tblContentFiles_E " +
            "SET ContentID = '[ContentID]' " +
            "WHERE ContentFileID = '[ContentFileID]';";

    /**
     * Moves one working file under another content; no notifier fires.
     */
    public static void updateContentId(String contentFileID, String contentID){
        final String query =
                UPDATE_CONTENT_ID
                        .replace("[ContentID]",escapeQuotes(contentID))
                        .replace("[ContentFileID]",escapeQuotes(contentFileID));
        MainDbProvider.execSQL(query);
    }

    public static List<String> getPhotosTypes(String contentFileId) {
        final String selectPhotosTypesQuery =
                "SELECT pt.PhotoTypeName " +
                "FROM tblPhotosTypes pt " +
                "LEFT JOIN tblContentFilesByPhotoType_E cfpt ON pt.PhotoTypeId = cfpt.PhotoTypeId " +
                "WHERE cfpt.ContentFileID = '[ContentFileID]' " +
                "ORDER BY pt.PhotoTypeId";
        // The WHERE on cfpt.ContentFileID drops the unmatched rows of the left join, so only photo
        // types linked to this working file are returned, ordered by PhotoTypeId.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), selectPhotosTypesQuery.replace("[ContentFileID]", escapeQuotes(contentFileId)));
    }

    /**
     * Doubles single quotes so a value fits inside a '...' SQL literal: O'Neil becomes O''Neil. A
     * null value throws NullPointerException.
     */
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    /**
     * Each id is escaped and then joined with ',' between items. The templates supply the outer
     * quotes, so ["a", "b'c"] becomes a','b''c and IN('a','b''c').
     */
    private static String joinIds(List<String> ids) {
        List<String> escaped = new ArrayList<>(ids.size());
        for (String id : ids)
            escaped.add(escapeQuotes(id));
        return TextUtils.join("','", escaped);
    }
}
