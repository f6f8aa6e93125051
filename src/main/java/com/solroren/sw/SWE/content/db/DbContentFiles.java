/*
 * Keeps attached content in SQLite: content records, their files, their links to business
 * entities, and the log of which files were viewed. It uses a working set that mirrors the main
 * tables: the _E tables hold edits in progress, the _B tables hold a snapshot, and the h tables
 * keep facing-place content from one edit to the next. Each public operation fills string
 * templates with values, doubling single quotes through escapeSqlString, and runs the statements
 * through DbBase, mostly as one block. A session usually calls an init method to copy the relevant
 * main rows into _E, then registers or unregisters files and records views against those copies,
 * and ends with saveWorkingSet or cancelWorkingSet. ContentController hands the same save and
 * cancel statement lists to a generic controller. Many statements find the current outlet through
 * the outlet card row with Edit=1, so their results depend on that row existing when they run.
 */
package com.solroren.sw.SWE.content.db;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.controller.AbsCommonController;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.outlets_task.journal.db.TaskCompletionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ra.dbengine.SqlCommand;

/**
 * Holds only static members and one nested controller class, so no state is kept in Java; all
 * state lives in the tables the statements change.
 */
public abstract class DbContentFiles {

	/**
	 * Table and view names handed to SqlCommand with statements that may change any content table,
	 * main or working copy; saveWorkingSet and markContentFileInMainTable use it.
	 */
	private static final String[] NOTIFY_ALL = new String[]{
		"tblContentFilesViewed",
		"tblContentFilesViewed_E",
		"vwContentFilesViewed",
		"tblContentFiles_E",
		"tblContent_E",
		"tblContentByEntity_E",
		"tblContentFiles",
		"tblContent",
		"tblContentByEntity",
	};
	/**
	 * Names of the _E working tables plus the viewed view, given with statements that change only
	 * the working set, such as registration, initWorkingSet's view cleanup and the task content
	 * copy.
	 */
	private static final String[] NOTIFY_TEMP = new String[]{
		"tblContentFilesViewed_E",
		"vwContentFilesViewed",
		"tblContentFiles_E",
		"tblContent_E",
		"tblContentByEntity_E"
	};
	/**
	 * Narrowest list, given with statements that record a view or change a file's status: every
	 * mark-as-viewed helper and unregisterContentFile.
	 */
	private static final String[] NOTIFY_VIEW_STATE_TEMP = new String[] {
		"tblContentFilesViewed_E",
		"vwContentFilesViewed",
	};


	/**
	 * Finds working files whose content has a link with negative Status in tblContentByEntity_E.
	 * The fourth branch of sSTART_EDIT_CONTENT_FILES produces such links when it copies an earlier
	 * response's links. Ordering by ContentID puts the files of one content next to each other,
	 * and initWorkingSet relies on that to create just one new content ID per group.
	 */
	private static final String sGET_INVALID_IDS_QUERY = "SELECT ContentID, ContentFileID " +
                                                             "FROM tblContentFiles_E " +
                                                             "WHERE ContentID IN(SELECT ContentID " +
                                                                                       "FROM tblContentByEntity_E " +
                                                                                       "WHERE Status<0) " +
                                                             "ORDER BY ContentID, ContentFileID";

	/**
	 * Gives one working file a new file ID and the regenerated content ID, and sets
	 * TransferDirection to 0. The row is matched by its old file ID alone.
	 */
	private static final String sREPLACE_CONTENT_FILES_ID =
		"UPDATE tblContentFiles_E " +
		"SET ContentID = '[newContentId]'," +
			"ContentFileID = '[newContentFileId]'," +
			"TransferDirection = 0 " +
		"WHERE ContentFileID='[oldContentFileId]'";

	/**
	 * Runs once per distinct old content ID. The content row takes the new ID with SyncStatus 9,
	 * and its links take the new ID while Status is negated. A link copied from Status 2 as -2
	 * therefore returns to 2, and a later run of sGET_INVALID_IDS_QUERY no longer picks it up.
	 */
	private static final String[] sREPLACE_CONTENT_ID = new String[] {
		"UPDATE tblContent_E " +
		"SET ContentID = '[newContentId]'," +
			"SyncStatus = 9 " +
		"WHERE ContentID='[oldContentId]'",
		"UPDATE tblContentByEntity_E " +
		"SET ContentID = '[newContentId]'," +
			"Status = (-Status) " +
		"WHERE ContentID='[oldContentId]'"
	};

	/**
	 * Records a product file view (entity type 0), dated to the edited outlet card's OlCardDate,
	 * for that card's outlet. With no card at Edit=1 the SELECT yields no row and nothing is
	 * recorded.
	 */
	private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRODUCT =
		"REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, ContentFileID) " +
		"SELECT 0,date(OlCardDate),Ol_id,'[contentFileId]' FROM tblOutletCardH WHERE Edit=1 LIMIT 1";
	
	/**
	 * Records one merchandising view per file. It takes the lowest linked entity type among 4, 5
	 * and 6, the open-ended date '9999-99-99', and the edited outlet, or 0 when none exists. The
	 * file is looked up in the main tblContentFiles, not in _E, so a file that exists only in the
	 * working set, or has no link of those types, records nothing.
	 */
	private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_MERCHANDISING =
		"REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, ContentFileID) " +
		"SELECT min(e.EntityTypeId),'9999-99-99', " +
			"ifnull((SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1),0)," +
			"f.ContentFileID FROM  tblContentFiles f, tblContentByEntity e " +
		"WHERE f.ContentFileID='[contentFileId]' AND f.ContentID=e.ContentID AND e.EntityTypeId IN(4,5,6) " +
		"GROUP BY f.ContentFileID";

	/**
	 * Writes straight into the main viewed table, not the _E copy, so an information view persists
	 * without saveWorkingSet. It uses entity type 1, outlet 0 and an open-ended date.
	 */
	private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_INFORMATION =
		"REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) " +
		"VALUES (1, '9999-99-99', '[informationId]', '[contentFileId]', 0)";

    /**
     * Same row shape as the information template: entity type 1, with the request ID in Item_id,
     * also written straight to the main table.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_OUTLET_REQUEST =
        "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) " +
            "VALUES (1, '9999-99-99', '[requestId]', '[contentFileId]', 0)";

	/**
	 * Survey view (entity type 8) built from three UNION ALL branches; each needs the item's
	 * questionnaire to have a row in tmpResponsesH. Type 0 questionnaires take date and outlet
	 * from the edited outlet card, or else from the first event session, since LIMIT 1 applies to
	 * the whole inner union. Type 1 questionnaires with no row in tblVisits_E get outlet 0 and the
	 * cycle's end date: today, the coming Sunday, the Sunday after, month end, quarter end (30
	 * June in May), or ValidToDate. When a visit row exists, the third branch uses the visit's
	 * start date and BVisitID instead.
	 */
	private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_SURVEY = 
		"REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
		"SELECT 8,c.DateTo,c.Ol_id,di.Item_Id,'[contentFileId]' " +
			"FROM tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, " +
					"tblQuestionnaireOnVisit q, " +
					"(SELECT date(OlCardDate) DateTo, Ol_id FROM tblOutletCardH WHERE Edit=1 " +
					"UNION ALL " +
					"SELECT date(h.BeginDate), min(cast(d.ItemId AS bigint)) " +
					"FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d " +
					"WHERE h.SessionId=d.SessionId " +
					"LIMIT 1) c " +
		"WHERE di.Item_Id='[surveyItemId]' AND di.Section_Id=ds.Section_Id AND ds.Document_Id=q.Document_Id " +
				"AND rh.Document_Id=q.Document_Id AND q.Type=0 " +

		"UNION ALL " +

		"SELECT 8,date(CASE q.Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
									 "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
									 "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0', '+7 days') " +
									 "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
									 "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
									 "ELSE q.ValidToDate END) DateTo,0,di.Item_Id,'[contentFileId]' " +
			"FROM tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, " +
					"tblQuestionnaireOnVisit q " +
		"WHERE NOT EXISTS(SELECT 1 FROM tblVisits_E) " +
				"AND di.Item_Id='[surveyItemId]' AND di.Section_Id=ds.Section_Id AND ds.Document_Id=q.Document_Id " +
				"AND rh.Document_Id=q.Document_Id AND q.Type=1 " +

		"UNION ALL " +

		"SELECT 8,v.DateTo,v.BVisitID,di.Item_Id,'[contentFileId]' " +
			"FROM (SELECT date(StartTime) DateTo, BVisitID FROM tblVisits_E LIMIT 1) v," +
						"tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, " +
						"tblQuestionnaireOnVisit q " +
		"WHERE di.Item_Id='[surveyItemId]' AND di.Section_Id=ds.Section_Id AND ds.Document_Id=q.Document_Id " +
				"AND rh.Document_Id=q.Document_Id AND q.Type=1";

	/**
	 * Removes main-table merchandising views (types 4, 5 and 6) for the outlet of the card whose
	 * OlCard_id is [visitId] and whose transaction is a visit or merchandising. The transaction
	 * ids are fixed into the text when the class loads. With no such card the subquery gives NULL,
	 * and Ol_id=NULL matches no row.
	 */
	private static final String sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA =
		"DELETE FROM tblContentFilesViewed WHERE EntityTypeId IN(4,5,6) " +
			"AND Ol_id=(SELECT Ol_id FROM tblOutletCardH " +
				"WHERE OlCard_id=[visitId] AND Transactions IN("+ eTransactions.eVisit.getId() + "," + eTransactions.eMerchandising.getId() + ") " +
				"LIMIT 1)";

	/**
	 * Writes a view directly into the main table dated with SQLite date(), which is the current
	 * UTC date. The type and outlet are placed unquoted, so they must be numeric text.
	 */
	private static final String sMARK_AS_VIEWED_CONTENT_FILE_IN_MAIN_TABLE =
		"REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
		"SELECT [typeId],date(),[Ol_id],'[entityId]','[contentFileId]' ";

	/**
	 * Task template view (type 10) with an open-ended date. The outlet comes from the edited
	 * outlet card, or else from the smallest numeric ItemId among the event execution session
	 * details.
	 */
	private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_TASK =
		"REPLACE INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
		"SELECT 10,'9999-99-99',ifnull((SELECT och.Ol_id FROM tblOutletCardH och WHERE och.Edit = 1 LIMIT 1), " +
									"(SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d  " +
														"WHERE h.SessionId=d.SessionId)), " +
				"'[taskTemplateId]','[contentFileId]' ";

	/**
	 * Clears both the working and the snapshot copies of the viewed log. Save and cancel run these
	 * right after copying the view rows they keep into the main table.
	 */
	private static final String[] sDROP_TEMP_VIEWED_INFO_DATA = new String[] {
		"DELETE FROM tblContentFilesViewed_E",
		"DELETE FROM tblContentFilesViewed_B",
	};

	/**
	 * Prunes rows whose file or content has no file row left in the same copy, for _E and _B
	 * alike: first views of missing files, then links and contents that have no files.
	 * getSaveQueries runs this first, so the later copy statements never carry contents without
	 * files into the main tables.
	 */
	private static final String[] sDROP_EMPTY_CONTENT = new String[] {
		"DELETE FROM tblContentFilesViewed_E WHERE ContentFileID NOT IN( SELECT ContentFileID FROM tblContentFiles_E);",
		"DELETE FROM tblContentFilesViewed_B WHERE ContentFileID NOT IN( SELECT ContentFileID FROM tblContentFiles_B);",
		"DELETE FROM tblContentByEntity_E WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_E);",
		"DELETE FROM tblContentByEntity_B WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_B);",
		"DELETE FROM tblContent_E WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_E);",
		"DELETE FROM tblContent_B WHERE ContentID NOT IN( SELECT ContentID FROM tblContentFiles_B);",
	};

	/**
	 * Copies every working view row into the main viewed table. REPLACE deletes any existing row
	 * that conflicts on a unique key before inserting, so a repeated view does not make the
	 * statement fail.
	 */
	private static final String sSAVE_VIEWED_INFO_DATA =
		"REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
		"SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID " +
				"FROM tblContentFilesViewed_E";

	/**
	 * Deletes visit start and end image rows whose ImageID has no row in the main tblContentFiles.
	 * Cancel runs it after clearing _E, so an image that was registered only in the working set
	 * loses its row.
	 */
	private static final String sDELETE_VISIT_IMAGE_INFO =
			"DELETE FROM tblOutletCardStartEndImages " +
			"WHERE ImageID " +
			"NOT IN (" +
				"SELECT ContentFileId " +
				"from tblContentFiles)";

	/**
	 * Adds a new file to the working set with fixed initial values: Status 2, an empty comment,
	 * ReadyToUse 1, State 0 and TransferDirection 1. It then marks the file's content row in
	 * tblContent_E as not synced, using the expression built by SyncStatusFlag.qrySetNotSynced.
	 * The content row is not checked; if it is absent from _E, the second statement updates
	 * nothing.
	 */
	private static final String[] sREGISTER_CONTENT_FILE = new String[] {
		"INSERT INTO tblContentFiles_E (" +
			"ContentFileID," +
			"ContentID," +
			"ContentFileName," +
			"ContentFileUniqueName," +
			"Hash," +
			"Status," +
			"Comment," +
			"ReadyToUse," +
			"State," +
			"TransferDirection," +
            "ContentType," +
			"LocalPath) " +
		"SELECT '[newContentFileId]'," +
			"'[contentId]'," +
			"'[name]'," +
			"'[uniqueName]'," +
			"'[hash]'," +
			"2," +
			"''," +
			"1," +
			"0," +
			"1," +
            "'[contentType]'," +
			"'[localPath]' " +
		"",
		"UPDATE tblContent_E " +
		"SET SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " " +
		"WHERE ContentID='[contentId]'",
	};

	/**
	 * Soft-deletes a working file. First its content, found through the file row, is marked not
	 * synced; then the file gets Status 9. sSAVE_CONTENT_FILE_CHANGES later turns that status into
	 * a deleted file in the main table.
	 */
	private static final String[] sUNREGISTER_CONTENT_FILE = new String[] {
		"UPDATE tblContent_E " +
		"SET SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
		"WHERE ContentID=(SELECT ContentID FROM tblContentFiles_E WHERE ContentFileID='[contentFileId]')",
		
		"UPDATE tblContentFiles_E " +
		"SET Status=9 WHERE ContentFileID='[contentFileId]'",
	};

	/**
	 * Entries 0 to 2 clear the _E link, file and content tables, and the init, save and cancel
	 * lists reuse them. Entries 3 to 5 clear the matching _B snapshot tables.
	 */
	private static final String[] sDISCARD_CONTENT_FILE_CHANGES = new String[] {
		"DELETE FROM tblContentByEntity_E",
		"DELETE FROM tblContentFiles_E",
		"DELETE FROM tblContent_E",
		"DELETE FROM tblContentByEntity_B",
		"DELETE FROM tblContentFiles_B",
		"DELETE FROM tblContent_B",
	};
	
	/**
	 * Applies the working set to the main tables in a fixed order. Main contents with SyncStatus 9
	 * are deleted first, then links and files left without a main content row. Working files with
	 * Status 9 are marked deleted in the main table, and their visit image rows are removed. The
	 * REPLACE copies then skip deleted files of contents whose _E SyncStatus is 9, contents with
	 * both Status 9 and SyncStatus 9, and links with Status 9 of such contents. Last, the three _E
	 * tables are cleared while the _B snapshot stays.
	 */
	private static final String[] sSAVE_CONTENT_FILE_CHANGES = new String[] {
		"DELETE FROM tblContent WHERE ContentID IN(SELECT ContentID FROM tblContent_E) AND SyncStatus=9",

		// Drop references to deleted contents
		"DELETE FROM tblContentByEntity WHERE ContentID IN(SELECT ContentID FROM tblContent_E) AND NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentByEntity.ContentID)",
		"DELETE FROM tblContentFiles WHERE ContentID IN(SELECT ContentID FROM tblContent_E) AND NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentFiles.ContentID)",

		// Mark files deleted in the working set as deleted
		"UPDATE tblContentFiles SET Status=9 WHERE ContentID IN(SELECT ContentID FROM tblContent_E)" +
				" AND ContentFileID IN(SELECT ContentFileID FROM tblContentFiles_E WHERE Status=9)",
		"DELETE FROM tblOutletCardStartEndImages WHERE ImageID IN (SELECT ContentFileId from tblContentFiles_E where Status = 9)",

		// Don't transfer file info for deleted contents
		"REPLACE INTO tblContentFiles (" +
			"ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath) " +
		"SELECT ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath " +
		"FROM tblContentFiles_E " +
		"WHERE NOT (Status=9 AND ContentID IN(SELECT ContentID FROM tblContent_E WHERE SyncStatus=9))",
		
		// Don't transfer contents marked as deleted
		"REPLACE INTO tblContent (" +
			"ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus) " +
		"SELECT ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus " +
		"FROM tblContent_E " +
		"WHERE NOT(Status=9 AND SyncStatus=9)",
		
		// Don't transfer links of contents marked as deleted
		"REPLACE INTO tblContentByEntity (" +
			"ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status) " +
		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity_E " +
		"WHERE NOT (Status=9 AND ContentID IN (SELECT ContentID FROM tblContent_E WHERE SyncStatus=9))",
	
		// Remove old temp data
		sDISCARD_CONTENT_FILE_CHANGES[0],
		sDISCARD_CONTENT_FILE_CHANGES[1],
		sDISCARD_CONTENT_FILE_CHANGES[2],
	};

	/**
	 * On cancel, merchandising views (types 4 to 6) are still copied from the working set into the
	 * main table, while all other working views are dropped.
	 */
	private static final String sSAVE_VIEWED_INFO_FOR_MERCHANDISING_DATA =
		"REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) " +
		"SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID " +
				"FROM tblContentFilesViewed_E WHERE EntityTypeId IN(4,5,6)";
	
	/**
	 * Copies facing-place content (link types 19 and 20) from the working set into the h tables,
	 * so initFpContent can bring it back later. Each link's EntityId keeps its characters from
	 * position 12 onward and takes the edited outlet's OL_Id as a prefix. All three statements
	 * cross-join the edited outlet card, so with no card at Edit=1 nothing is copied.
	 */
	private static final String[] sBACKUP_CONTENT_FILE_CHANGES = new String[] {
		"REPLACE INTO hContentByEntity (" +
                "   ContentID, " +
                "   EntityTypeId, " +
                "   EntityId, " +
                "   Status " +
                ") SELECT cbe_e.ContentID, " +
                "       cbe_e.EntityTypeId, " +
				"       oc.OL_Id || (substr(cbe_e.EntityId, 12)) EntityId, " +
                "       cbe_e.Status " +
                "FROM tblContentByEntity_E cbe_e, " +
                "       (SELECT OL_Id " +
                "       FROM tblOutletCardH ch " +
                "       WHERE ch.Edit = 1) oc " +
                "WHERE cbe_e.EntityTypeId = 19 " +
					"OR cbe_e.EntityTypeId = 20 ",

		"REPLACE INTO hContent (ContentID, " +
                "                       ContentName, " +
                "                       Description, " +
                "                       Status, " +
                "                       ReadyToUse, " +
                "                       SyncStatus, " +
                "                       SyncSessNo) " +
				"SELECT c_e.ContentID, " +
                "       c_e.ContentName, " +
                "       c_e.Description, " +
                "       c_e.Status, " +
                "       c_e.ReadyToUse, " +
                "       c_e.SyncStatus, " +
                "       c_e.SyncSessNo " +
				"FROM tblContent_E c_e " +
					"INNER JOIN " +
					"(SELECT cbe_e.ContentID ContentID " +
					"        FROM tblContentByEntity_E cbe_e, " +
					"             (SELECT OL_Id " +
					"              FROM tblOutletCardH ch " +
					"              WHERE ch.Edit = 1) oc " +
					"        WHERE cbe_e.EntityTypeId = 19 " +
							"OR cbe_e.EntityTypeId = 20) cb " +
							"        ON cb.ContentID = c_e.ContentID ",


		"REPLACE INTO hContentFiles(ContentFileID, " +
               "                            ContentID, " +
               "                            ContentFileName, " +
               "                            ContentFileUniqueName, " +
               "                            Hash, " +
               "                            Status, " +
               "                            Comment, " +
               "                            ReadyToUSe, " +
               "                            State, " +
               "                            TransferDirection, " +
               "                            ContentType, " +
               "                            LocalPath) " +
               "SELECT cf_e.ContentFileID, " +
               "       cf_e.ContentID, " +
               "       cf_e.ContentFileName, " +
               "       cf_e.ContentFileUniqueName, " +
               "       cf_e.Hash, " +
               "       cf_e.Status, " +
               "       cf_e.Comment, " +
               "       cf_e.ReadyToUse, " +
               "       cf_e.State, " +
               "       cf_e.TransferDirection, " +
               "       cf_e.ContentType, " +
               "       cf_e.LocalPath " +
               "FROM tblContentFiles_E cf_e " +
					"INNER JOIN " +
					   "(SELECT cbe_e.ContentID ContentID " +
					   "        FROM tblContentByEntity_E cbe_e, " +
					   "             (SELECT OL_Id " +
					   "              FROM tblOutletCardH ch " +
					   "              WHERE ch.Edit = 1) oc " +
					   "        WHERE cbe_e.EntityTypeId = 19 " +
							 "OR cbe_e.EntityTypeId = 20) cb " +
							 "        ON cf_e.ContentID = cb.ContentID ",
	};

	/**
	 * Builds the working set from the main tables. Links come from six UNION ALL branches. Three
	 * copy type 9 links of responses on the edited outlet card, on visits in tblVisits_E, and on
	 * event sessions. One copies type 9 links of the latest earlier response to a periodic (Type
	 * 1) questionnaire within the current cycle, moved to the new response with negated Status.
	 * The last two copy type 10 links to task templates active today for the user's org structure
	 * or for none, and type 12 links to POS inventory items of the edited card. The contents and
	 * files linked there are copied afterwards.
	 */
	private static final String[] sSTART_EDIT_CONTENT_FILES = new String[] {
		sDISCARD_CONTENT_FILE_CHANGES[0],
		sDISCARD_CONTENT_FILE_CHANGES[1],
		sDISCARD_CONTENT_FILE_CHANGES[2],
		
		"INSERT INTO tblContentByEntity_E (" +
			"ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status) " +
		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity ce " +
		"WHERE EntityTypeId=9 AND substr(EntityId,39) IN(SELECT qr.Response_id " +
							"FROM tblOutletCardH ch, tblQuestionnaireResponse qr " +
							"WHERE ch.Edit=1 AND ch.OlCard_id=qr.Visit_Id) " +

		"UNION ALL " +

		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity ce " +
		"WHERE EntityTypeId=9 AND substr(EntityId,39) IN(SELECT qr.Response_id " +
							"FROM tblVisits_E v, tblQuestionnaireResponse qr " +
							"WHERE v.BVisitID=qr.BVisitID) " +

		"UNION ALL " +

		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity ce " +
		"WHERE EntityTypeId=9 AND substr(EntityId,39) IN(SELECT qr.Response_id " +
							"FROM tblEventExecutionSessionH_E sh, tblQuestionnaireResponse qr " +
							"WHERE sh.SessionId=qr.SessionId) " +

		"UNION ALL " +

		"SELECT ce.ContentID, " +
			"ce.EntityTypeId, " +
			"substr(ce.EntityId,1,38)||rn.Response_id, " +
			"-ce.Status " +
		"FROM tblContentByEntity ce, tblResponsesH ro, tblQuestionnaireOnVisit q, tmpResponsesH rn " +
		"WHERE ce.EntityTypeId=9 AND substr(EntityId,39)=ro.Response_id AND ro.Document_id=q.Document_id " +
				"AND q.Type=1 AND ro.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=ro.Document_id) " +
				"AND ro.Document_id=rn.Document_id " +
				"AND date(ro.DLM) BETWEEN CASE q.Cycle WHEN 1 THEN date('now', 'localtime', 'start of day') " +
											"WHEN 2 THEN date('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
											"WHEN 3 THEN date('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
											"WHEN 4 THEN date('now', 'localtime', 'start of month') " +
											"WHEN 5 THEN date('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
											"ELSE date(q.ValidFromDate) END " +
						"AND CASE q.Cycle WHEN 1 THEN date('now', 'localtime', 'start of day') " +
										 "WHEN 2 THEN date('now', 'localtime', 'start of day', 'weekday 0') " +
										 "WHEN 3 THEN date('now', 'localtime', 'start of day', 'weekday 0') " +
										 "WHEN 4 THEN date('now', 'localtime', 'start of month', '+1 month','-1 day') " +
										 "WHEN 5 THEN date('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
										 "ELSE date(q.ValidToDate) END " +

		"UNION ALL " +

		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity ce " +
		"WHERE EntityTypeId=10 AND EntityId IN (SELECT ts.TaskTemplateId " +
							"FROM tblOutletTaskTemplates ts " +
							"WHERE (ts.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) " +
								"OR ts.OrgStructureID IS NULL) AND date('now','localtime') BETWEEN date(ts.StartDate) AND date(ts.EndDate) ) " +
		
		"UNION ALL " +

        "SELECT  ce.ContentID, " +
			"ce.EntityTypeId, " +
			"ce.EntityId, " +
			"ce.Status " +
		" FROM tblContentByEntity ce INNER JOIN tblPOSInventoryItems pii ON pii.Inv_ID=ce.EntityId " +
		  "						INNER JOIN tblOutletCardH ch ON ch.OLCard_Id=pii.OlCard_id AND ch.Edit=1 " +
		"WHERE EntityTypeId=12 ",

		// Copy only those contents and content files that are linked in the working set
		"INSERT INTO tblContent_E (" +
			"ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus) " +
		"SELECT ContentID, " +
				"ContentName, " +
				"Description, " +
				"Status, " +
				"ReadyToUse, " +
				"SyncStatus " +
				"FROM tblContent WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
		"INSERT INTO tblContentFiles_E (" +
				"ContentFileID, " +
				"ContentID, " +
				"ContentFileName, " +
				"ContentFileUniqueName, " +
				"Hash, " +
				"Status, " +
				"Comment, " +
				"ReadyToUse, " +
				"State, " +
				"TransferDirection, " +
                "ContentType," +
				"LocalPath) " +
		"SELECT ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
            "ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath " +
		"FROM tblContentFiles " +
		"WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
	};

	private static final String sCONTENT_COUNT_BY_TYPE =
		"SELECT 1 FROM tblContentFiles_E AS f JOIN tblContentByEntity_E AS e ON f.ContentID=e.ContentID " +
		"WHERE f.Status != 9 And e.EntityTypeId='[type_id]' ";

	/**
	 * Loads the working set, gives fresh IDs to contents copied from earlier responses, then
	 * empties the view logs. It joins a transaction already open on DbBase, or opens and ends its
	 * own.
	 */
	public static void initWorkingSet() {
		boolean needTransaction = DbBase.inTransaction() != true;
		if (needTransaction) DbBase.beginTransaction();
		try {
			// Starts at index 3, so the three _E-clearing statements are skipped and existing
			// working rows stay. The periodic branch limits the earlier response's date to the
			// cycle. For cycle 2 on a Wednesday, '-7 day','weekday 0','+1 day' gives this week's
			// Monday, and 'weekday 0' gives the coming Sunday. Cycle 5 in May covers 1 April to 30
			// June.
			DbBase.executeBlock(new SqlCommand(Arrays.copyOfRange(sSTART_EDIT_CONTENT_FILES, 3, sSTART_EDIT_CONTENT_FILES.length)));
			//Regenerate content ID's and content file ID's of the copied links with negative status
			String oldContentFileId;
			String oldContentId;
			// The empty string makes sure the first cursor row differs and gets a new content ID.
			// Example: rows (A,f1), (A,f2), (B,f3) produce one new ID for A, shared by both its
			// files, and another for B, with a separate new file ID for each of the three files.
			String prevOldContentId = "";
			String newContentId = "";
			// Opened after the copy above, so it sees the negative-status links that copy created.
			Cursor cursor = DbBase.open(sGET_INVALID_IDS_QUERY);
			if (cursor.moveToFirst()){
				do {
					// Both IDs are quote-escaped once here because they are pasted into several
					// templates below.
					oldContentId = escapeSqlString(cursor.getString(0));
					oldContentFileId = escapeSqlString(cursor.getString(1));
					// A change of ContentID means every file of the previous content has already
					// been handled, thanks to the query's ordering.
					if (!oldContentId.equals(prevOldContentId)) {
						//Jumping to next content
						newContentId = Commons.makeNewGuidForDB();
						for (String query : sREPLACE_CONTENT_ID)
							DbBase.execute(query
									.replace("[oldContentId]", oldContentId)
									.replace("[newContentId]", newContentId));
						prevOldContentId = oldContentId;
					}
					// Runs for every row, so each file gets its own new ID even within one
					// content.
					DbBase.execute(sREPLACE_CONTENT_FILES_ID
							.replace("[oldContentId]", oldContentId)
							.replace("[newContentId]", newContentId)
							.replace("[oldContentFileId]", oldContentFileId)
							.replace("[newContentFileId]", Commons.makeNewGuidForDB()));
				} while (cursor.moveToNext());
			}
			cursor.close();
			// Empties both the _E and _B view logs, so this working set starts with no recorded
			// views.
			DbBase.executeBlock(new SqlCommand(sDROP_TEMP_VIEWED_INFO_DATA, NOTIFY_TEMP));
			// Reached only when every step above finished; if anything throws, endTransaction in
			// finally runs without success having been set.
			if (needTransaction) DbBase.setTransactionSuccessful();
		} finally {
			if (needTransaction) DbBase.endTransaction();
		}
	}

    /**
     * Adds one task's content (link type 11) to the working set without clearing it first, then
     * creates a completion row for the task. INSERT OR IGNORE skips any row that breaks a
     * uniqueness constraint, such as a content already copied, instead of failing the block. The
     * completion row is executed by the user's org structure at the current local time,
     * unconfirmed, with SyncStatus 1. It is inserted only when the main tblOutletTaskCompletion
     * has no row for the task, whichever table [insertTable] names.
     */
    private static String[] sINIT_SPECIAL_CONTENT = new String[]{
			// Copy task content links to the working set
			"INSERT OR IGNORE INTO tblContentByEntity_E (" +
					"ContentID, " +
					"EntityTypeId, " +
					"EntityId, " +
					"Status) " +
					"SELECT ContentID, " +
					"EntityTypeId, " +
					"EntityId, " +
					"Status " +
					"FROM tblContentByEntity ce " +
					"WHERE EntityTypeId=11 AND  EntityId='[taskId]' ",
			"INSERT OR IGNORE INTO tblContent_E (" +
					"ContentID, " +
					"ContentName, " +
					"Description, " +
					"Status, " +
					"ReadyToUse, " +
					"SyncStatus) " +
					"SELECT ContentID, " +
					"ContentName, " +
					"Description, " +
					"Status, " +
					"ReadyToUse, " +
					"SyncStatus " +
					"FROM tblContent WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
			"INSERT OR IGNORE INTO tblContentFiles_E (" +
					"ContentFileID, " +
					"ContentID, " +
					"ContentFileName, " +
					"ContentFileUniqueName, " +
					"Hash, " +
					"Status, " +
					"Comment, " +
					"ReadyToUse, " +
					"State, " +
					"TransferDirection, " +
					"ContentType," +
					"LocalPath) " +
					"SELECT ContentFileID, " +
					"ContentID, " +
					"ContentFileName, " +
					"ContentFileUniqueName, " +
					"Hash, " +
					"Status, " +
					"Comment, " +
					"ReadyToUse, " +
					"State, " +
					"TransferDirection, " +
					"ContentType," +
					"LocalPath " +
					"FROM tblContentFiles " +
					"WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
			"INSERT OR IGNORE INTO [insertTable] (" +
					"TaskId, " +
					"Ol_id, " +
					"TaskTemplateId, " +
					"Executed, " +
					"ExecutorId, " +
					"ExecutionComment, " +
					"ExecutionDate, " +
					"Confirmed, " +
					"ConfirmatorId, " +
					"ConfirmationComment, " +
					"ConfirmationDate, " +
					"ActualAmount, " +
					"SyncStatus) " +
					"SELECT '[taskId]',"  +
					"[Ol_id], " +
					"'[taskTemplateId]', " +
					"1, " +
					"(SELECT mm.OrgStructureId FROM tblMobileModuleUser mm), " +
					"NULL, " +
					"julianday('now', 'localtime'),"  +
					"0, " +
					"NULL, " +
					"NULL, " +
					"NULL," +
					"NULL," +
					"1 " +
					"WHERE NOT EXISTS (SELECT 1 FROM tblOutletTaskCompletion WHERE TaskId='[taskId]') ",
	};

	/**
	 * Fills every placeholder from the model. taskId and taskTemplateId are quote-escaped and must
	 * not be null; Ol_id goes in unquoted through String.valueOf.
	 */
	public static void initSpecialContent(TaskCompletionModel model, boolean isJournal) {
		String[] sql = new String[sINIT_SPECIAL_CONTENT.length];
		for (int i = 0; i < sql.length; i++) {
			sql[i] = sINIT_SPECIAL_CONTENT[i].replace("[taskId]", escapeSqlString(model.taskId))
					.replace("[taskTemplateId]", escapeSqlString(model.taskTemplateId))
					.replace("[Ol_id]", String.valueOf(model.Ol_id));
			// isJournal selects the main completion table; otherwise the row goes to the working
			// copy tblOutletTaskCompletion_E.
			sql[i] = sql[i].replace("[insertTable]", isJournal ? "tblOutletTaskCompletion" : "tblOutletTaskCompletion_E");
		}
		DbBase.executeBlock(new SqlCommand(sql, NOTIFY_TEMP));
	}

	/**
	 * Replaces the _E content tables with the content linked to one entity, chosen by entity type
	 * and ID. The outlet image and outlet request init methods both use it.
	 */
	private static String[] sINIT_OUTLET_REQUEST_CONTENT = new String[] {
		sDISCARD_CONTENT_FILE_CHANGES[0],
		sDISCARD_CONTENT_FILE_CHANGES[1],
		sDISCARD_CONTENT_FILE_CHANGES[2],

		"INSERT INTO tblContentByEntity_E (" +
			"ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status) " +
			"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
			"FROM tblContentByEntity ce " +
			"WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]' ",

			// Copy only those contents and content files that are linked in the working set
		"INSERT INTO tblContent_E (" +
			"ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus) " +
			"SELECT ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus " +
        	"FROM tblContent WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
		"INSERT INTO tblContentFiles_E (" +
        	"ContentFileID, " +
        	"ContentID, " +
        	"ContentFileName, " +
        	"ContentFileUniqueName, " +
        	"Hash, " +
        	"Status, " +
        	"Comment, " +
        	"ReadyToUse, " +
        	"State, " +
        	"TransferDirection, " +
            "ContentType," +
        	"LocalPath) " +
			"SELECT ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
			"ContentType," +
			"LocalPath " +
			"FROM tblContentFiles " +
			"WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
	};

	/**
	 * Restores facing-place content from the h tables into the working set for the edited outlet.
	 * A history link qualifies when its EntityId equals OL_Id/FP_Id for a facing place linked to
	 * that outlet whose evaluation units belong to a merchandising standard active today. It is
	 * written back with the card's OLCard_Id in place of its first 10 characters. The content
	 * statement also needs a type 19 or 20 link already in tblContentByEntity_E, so it must run
	 * after the first statement.
	 */
	private static String[] sINIT_FP_REQUEST_CONTENT = new String[] {
		"REPLACE INTO tblContentByEntity_E (" +
				"                     ContentID, " +
				"                     EntityTypeId, " +
				"                     EntityId, " +
				"                     Status " +
				"                 ) SELECT cbe_e.ContentID, " +
				"                        cbe_e.EntityTypeId, " +
				"                        oc.OLCard_Id || (substr(cbe_e.EntityId,11)) EntityId, " +
				"                        cbe_e.Status " +
				"                FROM hContentByEntity cbe_e, " +
				"                      (SELECT OL_Id, OLCard_Id " +
				"                       FROM tblOutletCardH ch " +
				"                       WHERE ch.Edit = 1) oc, " +
				"                      (SELECT FP_Id " +
				"                       FROM tblFacingPlaces fpl " +
				"                       WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
				"                       AND EXISTS(SELECT 1 " +
				"                                  FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +		   // check Items in MS
				"                                  WHERE fpmeul.MS_ID IN (SELECT MS_ID " +
				"                                                         FROM tblMerchandisingStandards ms " + // only active MS
				"                                                         WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
				"                        AND fpl.FP_Id=fpmeul.FP_Id) " +
				"                       ) fp " +
				"                WHERE (cbe_e.EntityTypeId = 19 " +
				" OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId ",

		"REPLACE INTO tblContent_E (ContentID, " +
				"                        ContentName, " +
				"                        Description, " +
				"                        Status, " +
				"                        ReadyToUse, " +
				"                        SyncStatus, " +
				"                        SyncSessNo) " +
				"SELECT c_e.ContentID, " +
				"        c_e.ContentName, " +
				"        c_e.Description, " +
				"        c_e.Status, " +
				"        c_e.ReadyToUse, " +
				"        c_e.SyncStatus, " +
				"        c_e.SyncSessNo " +
				"FROM hContent c_e, (SELECT cbe_e.ContentID FROM hContentByEntity cbe_e, " +
				"      (SELECT OL_Id, OLCard_Id " +
				"       FROM tblOutletCardH ch " +
				"       WHERE ch.Edit = 1) oc, " +
				"      (SELECT FP_Id " +
				"       FROM tblFacingPlaces fpl " +
				"       WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
				"       AND EXISTS(SELECT 1 " +
				"                  FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
				"                  WHERE fpmeul.MS_ID IN (SELECT MS_ID " +
				"                                         FROM tblMerchandisingStandards ms " +
				"                                         WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
				"                        AND fpl.FP_Id=fpmeul.FP_Id) " +
				"       ) fp WHERE (cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe " +
				"    INNER JOIN " +
				"(SELECT cbe_e.ContentID ContentID " +
				"        FROM tblContentByEntity_E cbe_e, " +
				"             (SELECT OL_Id " +
				"              FROM tblOutletCardH ch " +
				"              WHERE ch.Edit = 1) oc " +
				"        WHERE cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) cb " +
				"        ON cb.ContentID = c_e.ContentID WHERE c_e.ContentID = cbe.ContentID ",

		"REPLACE INTO tblContentFiles_E(ContentFileID, " +
				"                            ContentID, " +
				"                            ContentFileName, " +
				"                            ContentFileUniqueName, " +
				"                            Hash, " +
				"                            Status, " +
				"                            Comment, " +
				"                            ReadyToUSe, " +
				"                            State, " +
				"                            TransferDirection, " +
				"                            ContentType, " +
				"                            LocalPath) " +
				"SELECT cf.ContentFileID, " +
				"        cf.ContentID, " +
				"        cf.ContentFileName, " +
				"        cf.ContentFileUniqueName, " +
				"        cf.Hash, " +
				"        cf.Status, " +
				"        cf.Comment, " +
				"        cf.ReadyToUse, " +
				"        cf.State, " +
				"        cf.TransferDirection, " +
				"        cf.ContentType, " +
				"        cf.LocalPath " +
				"FROM hContentFiles cf, (SELECT cbe_e.ContentID  FROM hContentByEntity cbe_e, " +
				"       (SELECT OL_Id, " +
				"               OLCard_Id " +
				"        FROM tblOutletCardH ch " +
				"        WHERE ch.Edit = 1) oc, " +
				"      (SELECT FP_Id " +
				"       FROM tblFacingPlaces fpl " +
				"       WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
				"       AND EXISTS(SELECT 1 " +
				"                  FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
				"                  WHERE fpmeul.MS_ID IN (SELECT MS_ID " +
				"                                         FROM tblMerchandisingStandards ms " +
				"                                         WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
				"                        AND fpl.FP_Id=fpmeul.FP_Id) " +
				"       ) fp WHERE (cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe\n" +
		"INNER JOIN (SELECT cbe_e.ContentID ContentID " +
		"             FROM hContentByEntity cbe_e, " +
		"                  (SELECT OL_Id " +
		"                   FROM tblOutletCardH ch " +
		"                   WHERE ch.Edit = 1) oc " +
		"             WHERE cbe_e.EntityTypeId = 19 " +
		"OR cbe_e.EntityTypeId = 20) cb " +
		"             ON cf.ContentID = cb.ContentID WHERE cf.ContentID = cbe.ContentID ",
	};

	// Removes the facing place content of the edited outlet from the history tables
	private static final String[] sDISCARD_FP_CONTENT_CHANGES = new String[] {
		"DELETE FROM hContentFiles WHERE ContentID IN (SELECT cf.ContentID " +
				"FROM hContentFiles cf, (SELECT cbe_e.ContentID  FROM hContentByEntity cbe_e, " +
				"       (SELECT OL_Id, " +
				"               OLCard_Id " +
				"        FROM tblOutletCardH ch " +
				"        WHERE ch.Edit = 1) oc, " +
				"      (SELECT FP_Id " +
				"       FROM tblFacingPlaces fpl " +
				"       WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
				"       AND EXISTS(SELECT 1 " +
				"                  FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
				"                  WHERE fpmeul.MS_ID IN (SELECT MS_ID " +
				"                                         FROM tblMerchandisingStandards ms " +
				"                                         WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
				"                        AND fpl.FP_Id=fpmeul.FP_Id) " +
				"       ) fp WHERE (cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe " +
				"INNER JOIN (SELECT cbe_e.ContentID ContentID " +
				"             FROM hContentByEntity cbe_e, " +
				"                  (SELECT OL_Id " +
				"                   FROM tblOutletCardH ch " +
				"                   WHERE ch.Edit = 1) oc " +
				"             WHERE cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) cb " +
				"             ON cf.ContentID = cb.ContentID WHERE cf.ContentID = cbe.ContentID) ",

		"DELETE FROM hContent WHERE ContentID IN (SELECT c_e.ContentID " +
				"FROM hContent c_e, (SELECT cbe_e.ContentID FROM hContentByEntity cbe_e, " +
				"      (SELECT OL_Id, OLCard_Id " +
				"       FROM tblOutletCardH ch " +
				"       WHERE ch.Edit = 1) oc, " +
				"      (SELECT FP_Id " +
				"       FROM tblFacingPlaces fpl " +
				"       WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
				"       AND EXISTS(SELECT 1 " +
				"                  FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
				"                  WHERE fpmeul.MS_ID IN (SELECT MS_ID " +
				"                                         FROM tblMerchandisingStandards ms " +
				"                                         WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
				"                        AND fpl.FP_Id=fpmeul.FP_Id) " +
				"       ) fp WHERE (cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe " +
				"INNER JOIN (SELECT cbe_e.ContentID ContentID " +
				"             FROM tblContentByEntity_E cbe_e, " +
				"                  (SELECT OL_Id " +
				"                   FROM tblOutletCardH ch " +
				"                   WHERE ch.Edit = 1) oc " +
				"             WHERE cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) cb " +
				"             ON cb.ContentID = c_e.ContentID WHERE c_e.ContentID = cbe.ContentID) ",

		"DELETE FROM hContentByEntity WHERE EntityId IN (SELECT cbe_e.EntityId " +
				"FROM hContentByEntity cbe_e, " +
				"      (SELECT OL_Id, OLCard_Id " +
				"       FROM tblOutletCardH ch " +
				"       WHERE ch.Edit = 1) oc, " +
				"      (SELECT FP_Id " +
				"       FROM tblFacingPlaces fpl " +
				"       WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
				"       AND EXISTS(SELECT 1 " +
				"                  FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
				"                  WHERE fpmeul.MS_ID IN (SELECT MS_ID " +
				"                                          FROM tblMerchandisingStandards ms " +
				"                                         WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
				"                        AND fpl.FP_Id=fpmeul.FP_Id) " +
				"       ) fp WHERE (cbe_e.EntityTypeId = 19 " +
				"OR cbe_e.EntityTypeId = 20) AND (oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) ",
	};

	/**
	 * Copies matching history content into the working set, then deletes it from the h tables. The
	 * order matters because the delete statements remove the very rows the copy reads.
	 */
	public static void initFpContent() {
		DbBase.executeBlock(sINIT_FP_REQUEST_CONTENT);
		// Within this block, files and contents are deleted before links, because their subqueries
		// find content IDs through hContentByEntity.
		DbBase.executeBlock(sDISCARD_FP_CONTENT_CHANGES);
	}


	/**
	 * Copies links of either the visit start or the visit end type for one entity ID, plus their
	 * contents and files. It does not clear _E itself; initVisitImagesContent puts the clearing
	 * statements in front of it.
	 */
	private static String[] sINIT_OUTLET_START_VISIT_CONTENT = {
			"INSERT INTO tblContentByEntity_E (" +
					"ContentID, " +
					"EntityTypeId, " +
					"EntityId, " +
					"Status) " +
					"SELECT ContentID, " +
					"EntityTypeId, " +
					"EntityId, " +
					"Status " +
					"FROM tblContentByEntity ce " +
					"WHERE EntityTypeId IN ([entity_type_start_id], [entity_type_end_id]) AND EntityId = '[request_id]' ",

			// Copy only those contents and content files that are linked in the working set
			"INSERT INTO tblContent_E (" +
					"ContentID, " +
					"ContentName, " +
					"Description, " +
					"Status, " +
					"ReadyToUse, " +
					"SyncStatus) " +
					"SELECT ContentID, " +
					"ContentName, " +
					"Description, " +
					"Status, " +
					"ReadyToUse, " +
					"SyncStatus " +
					"FROM tblContent WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
			"INSERT INTO tblContentFiles_E (" +
					"ContentFileID, " +
					"ContentID, " +
					"ContentFileName, " +
					"ContentFileUniqueName, " +
					"Hash, " +
					"Status, " +
					"Comment, " +
					"ReadyToUse, " +
					"State, " +
					"TransferDirection, " +
					"ContentType," +
					"LocalPath) " +
					"SELECT ContentFileID, " +
					"ContentID, " +
					"ContentFileName, " +
					"ContentFileUniqueName, " +
					"Hash, " +
					"Status, " +
					"Comment, " +
					"ReadyToUse, " +
					"State, " +
					"TransferDirection, " +
					"ContentType," +
					"LocalPath " +
					"FROM tblContentFiles " +
					"WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
	};

	/**
	 * Deletes an entity's content straight from the main tables. Links are deleted last because
	 * the first two statements find the content through them. The ContentID = (subquery) form uses
	 * only the first matching link when several exist.
	 */
	private static String[] sDELETE_OUTLET_REQUEST_CONTENT =
		{
			"DELETE FROM tblContent " +
				"WHERE ContentID = (SELECT ContentID " +
									"FROM tblContentByEntity " +
									"WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]') ",
			"DELETE FROM tblContentFiles " +
                "WHERE ContentID = (SELECT ContentID " +
                                    "FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]') ",
            "DELETE FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]' ",
		};

	/**
	 * Loads one outlet's image content into a freshly cleared working set, using the OutletImages
	 * entity type and the escaped outlet ID.
	 */
	public static void initOutletImagesContent(String olId) {
		String[] sql = new String[sINIT_OUTLET_REQUEST_CONTENT.length];
		for (int i = 0; i < sql.length; i++)
			sql[i] = sINIT_OUTLET_REQUEST_CONTENT[i].replace("[entity_type_id]",
					String.valueOf(ContentTypes.OutletImages.getValue())).replace("[request_id]", escapeSqlString(olId));
		DbBase.executeBlock(sql);
	}

	/**
	 * Clears the working set and loads the content linked to visit start and visit end for one ID,
	 * all in a single block.
	 */
	public static void initVisitImagesContent(String id) {
		List<String> queries = new ArrayList<>();
		// The clearing statements come first, so the copies below start from empty _E tables.
		queries.add(sDISCARD_CONTENT_FILE_CHANGES[0]);
		queries.add(sDISCARD_CONTENT_FILE_CHANGES[1]);
		queries.add(sDISCARD_CONTENT_FILE_CHANGES[2]);

		String[] sql = new String[sINIT_OUTLET_START_VISIT_CONTENT.length];
		for (int i = 0; i < sql.length; i++){
			sql[i] = sINIT_OUTLET_START_VISIT_CONTENT[i].replace("[entity_type_start_id]", String.valueOf(ContentTypes.VisitStart.getValue())).
					replace("[entity_type_end_id]", String.valueOf(ContentTypes.VisitEnd.getValue())).replace("[request_id]", escapeSqlString(id));
			queries.add(sql[i]);
		}

		String[] arrQueries = queries.toArray(new String[0]);
		DbBase.executeBlock(arrQueries);
	}

	/**
	 * Works like initOutletImagesContent, with the entity type supplied by the caller; requestId
	 * is quote-escaped and must not be null.
	 */
	public static void initOutletRequestContent(int entityType, String requestId) {
		String[] sql = new String[sINIT_OUTLET_REQUEST_CONTENT.length];
		for (int i = 0; i < sql.length; i++)
			sql[i] = sINIT_OUTLET_REQUEST_CONTENT[i].replace("[entity_type_id]", String.valueOf(entityType))
					.replace("[request_id]", escapeSqlString(requestId));
		DbBase.executeBlock(sql);
	}

	/**
	 * Removes the request's contents, files and links from the main tables at once, with no
	 * working-set step and no save needed.
	 */
	public static void deleteOutletRequestContent(int entityType, String requestId) {
		String[] sql = new String[sDELETE_OUTLET_REQUEST_CONTENT.length];
		for (int i = 0; i < sql.length; i++)
			sql[i] = sDELETE_OUTLET_REQUEST_CONTENT[i].replace("[entity_type_id]", String.valueOf(entityType))
					.replace("[request_id]", escapeSqlString(requestId));
		DbBase.executeBlock(sql);
	}
	
	/**
	 * Writes the working set into the main tables inside a transaction, joining one that is
	 * already open. visitId may be null, in which case the merchandising view cleanup is left out.
	 */
	public static void saveWorkingSet(Long visitId) {
		boolean needsTransaction = DbBase.inTransaction() != true;
		if (needsTransaction) DbBase.beginTransaction();
		try {
			ArrayList<String> queries = getSaveQueries(visitId);
			// NOTIFY_ALL is used because the block changes main and working tables alike.
			DbBase.executeBlock(new SqlCommand(queries.toArray(new String[queries.size()]), NOTIFY_ALL));
			// Reached only if the block did not throw, so a failed save is never marked
			// successful.
			if (needsTransaction) DbBase.setTransactionSuccessful();
		} finally {
			if (needsTransaction) DbBase.endTransaction();
		}
	}

	/**
	 * Builds a new list on each call, in this order: prune empty contents, copy views to the main
	 * table, clear the view logs, optionally drop the outlet's merchandising views, then apply the
	 * content changes.
	 */
	public static ArrayList<String> getSaveQueries(Long visitId) {
		ArrayList<String> queries = new ArrayList<>();
		queries.addAll(Arrays.asList(sDROP_EMPTY_CONTENT));
		queries.add(sSAVE_VIEWED_INFO_DATA);
		queries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
		queries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
		// Long.toString gives the bare number, so [visitId] is compared as a number against
		// OlCard_id.
		if (visitId != null) {
			queries.add(sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA.replace("[visitId]",Long.toString(visitId)));
		}
		queries.addAll(Arrays.asList(sSAVE_CONTENT_FILE_CHANGES));
		return queries;
	}

	/**
	 * Discards the working set through getCancelQueries; it opens no transaction of its own and
	 * passes no notification list.
	 */
	public static void cancelWorkingSet() {
		ArrayList<String> queries = getCancelQueries();
		DbBase.executeBlock(new SqlCommand(queries.toArray(new String[queries.size()])));
	}

	/**
	 * Keeps the merchandising views, clears the view logs, copies facing-place content to the h
	 * tables, then clears _E. The backup has to come before the clearing because it reads _E. The
	 * image cleanup runs last, after the _E rows are gone.
	 */
	public static ArrayList<String> getCancelQueries() {
		ArrayList<String> queries = new ArrayList<>();
		queries.add(sSAVE_VIEWED_INFO_FOR_MERCHANDISING_DATA);
		queries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
		queries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
		queries.add(sBACKUP_CONTENT_FILE_CHANGES[0]);
		queries.add(sBACKUP_CONTENT_FILE_CHANGES[1]);
		queries.add(sBACKUP_CONTENT_FILE_CHANGES[2]);
		queries.add(sDISCARD_CONTENT_FILE_CHANGES[0]);
		queries.add(sDISCARD_CONTENT_FILE_CHANGES[1]);
		queries.add(sDISCARD_CONTENT_FILE_CHANGES[2]);
		queries.add(sDELETE_VISIT_IMAGE_INFO);
		return queries;
	}

	/**
	 * Replaces the _B snapshot with the current _E content, view log included; the main tables are
	 * not touched.
	 */
	private static String[] sBACKUP_WORKING_SET = new String[] {
		// Clean
		"DELETE FROM tblContentFilesViewed_B",
		"DELETE FROM tblContentByEntity_B",
		"DELETE FROM tblContentFiles_B",
		"DELETE FROM tblContent_B",

		// Transfer Data
		"INSERT INTO tblContentFilesViewed_B (" +
			"EntityTypeId, " +
			"DateTo, " +
			"Item_id, " +
			"ContentFileID, " +
			"Ol_id) " +
		"SELECT EntityTypeId, " +
			"DateTo, " +
			"Item_id, " +
			"ContentFileID, " +
			"Ol_id "+
		"FROM tblContentFilesViewed_E",

		// Transfer Data
		"INSERT INTO tblContentFiles_B (" +
			"ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath) " +
		"SELECT ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath " +
		"FROM tblContentFiles_E",

		// Transfer Data
		"INSERT INTO tblContent_B (" +
			"ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus) " +
		"SELECT ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus " +
		"FROM tblContent_E",
		
		// Transfer Data
		"INSERT INTO tblContentByEntity_B (" +
			"ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status) " +
		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity_E",
	};
	
	/**
	 * Reverse of the backup: empties _E and refills it from _B, leaving _B unchanged so it can be
	 * restored again.
	 */
	private static String[] sRESTORE_WORKING_SET = new String[] {
		// Clean
		"DELETE FROM tblContentFilesViewed_E",
		"DELETE FROM tblContentByEntity_E",
		"DELETE FROM tblContentFiles_E",
		"DELETE FROM tblContent_E",

		// Transfer Data
		"INSERT INTO tblContentFilesViewed_E (" +
			"EntityTypeId, " +
			"DateTo, " +
			"Item_id, " +
			"ContentFileID, " +
			"Ol_id) " +
		"SELECT EntityTypeId, " +
			"DateTo, " +
			"Item_id, " +
			"ContentFileID, " +
			"Ol_id "+
		"FROM tblContentFilesViewed_B",

		// Transfer Data
		"INSERT INTO tblContentFiles_E (" +
			"ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath) " +
		"SELECT ContentFileID, " +
			"ContentID, " +
			"ContentFileName, " +
			"ContentFileUniqueName, " +
			"Hash, " +
			"Status, " +
			"Comment, " +
			"ReadyToUse, " +
			"State, " +
			"TransferDirection, " +
            "ContentType," +
			"LocalPath " +
		"FROM tblContentFiles_B",

		// Transfer Data
		"INSERT INTO tblContent_E (" +
			"ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus) " +
		"SELECT ContentID, " +
			"ContentName, " +
			"Description, " +
			"Status, " +
			"ReadyToUse, " +
			"SyncStatus " +
		"FROM tblContent_B",
		
		// Transfer Data
		"INSERT INTO tblContentByEntity_E (" +
			"ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status) " +
		"SELECT ContentID, " +
			"EntityTypeId, " +
			"EntityId, " +
			"Status " +
		"FROM tblContentByEntity_B",
	};
	
	/**
	 * Pairs with restoreWorkingSet; a later restore brings _E back to the state it had at this
	 * call.
	 */
	public static void backupWorkingSet() {
		DbBase.executeBlock(new SqlCommand(sBACKUP_WORKING_SET));
	}
	
	/**
	 * Anything added to _E since the last backup is lost; if no backup was made, _E ends up equal
	 * to whatever _B holds, which may be nothing.
	 */
	public static void restoreWorkingSet() {
		DbBase.executeBlock(new SqlCommand(sRESTORE_WORKING_SET));
	}
	
	/**
	 * Picks the view-recording template by entity type. Products, facing places, general facing
	 * places and standards use only the file ID and ignore entityId. Task completion content,
	 * outlet images and visit start or end are accepted but record nothing. Any other value throws
	 * IllegalArgumentException, and a null type throws NullPointerException at the switch.
	 */
	public static void markContentFileAsViewed(ContentTypes entityType, String entityId, String contentFileId) {
		switch (entityType) {
			case Products:
				markProductContentAsViewed(contentFileId);
				break;
			case FacingPlaces:
			case GeneralFacingPlaces:
			case MerchStandards:
				markMerchandisingContentAsViewed(contentFileId);
				break;
			case Information:
				markInformationContentAsViewed(entityId, contentFileId);
				// After the view is stored, the information state is updated, and a broadcast with
				// the information filter is sent from the application context.
				DbInformation.setViewedInformation();
                Intent intent = new Intent(InformationNotifications.INF_SERVICE_BCAST_FILTER);
                SalesWorksApplication.getContext().sendBroadcast(intent);
				break;
			case CdbContent:
				markSurveyContentAsViewed(entityId, contentFileId);
				break;
			case OutletTaskContent:
				markTaskContentAsViewed(entityId, contentFileId);
				break;
            case OutletTaskCompletionContent:
			case OutletImages:
            case VisitStart:
            case VisitEnd:
                break;
            case ApplicationOutletCreate:
            case ApplicationOutletEdit:
            case ApplicationOutletDeActivation:
                markOutletRequestContentAsViewed(entityId, contentFileId);
                break;
            default:
				throw new IllegalArgumentException("Unsupported type of entity: " + entityType.toString());
		}
		
	}

	/**
	 * Stored as a type 1 view in the main table, with the request ID in Item_id.
	 */
	private static void markOutletRequestContentAsViewed(String requestId, String contentFileId) {
		DbBase.execute(new SqlCommand(sMARK_AS_VIEWED_CONTENT_FILE_FOR_OUTLET_REQUEST
				.replace("[requestId]", escapeSqlString(requestId))
						.replace("[contentFileId]", escapeSqlString(contentFileId)),
				NOTIFY_VIEW_STATE_TEMP));
	}

	/**
	 * Counts rows, one per file and link pairing, rather than distinct files; returns 0 when the
	 * cursor is null or empty.
	 */
	public static int getContentCountByType(int contentType) {
		int count = 0;
		Cursor cursor = DbBase.open(sCONTENT_COUNT_BY_TYPE.replace("[type_id]",
				String.valueOf(contentType)));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getCount gives the full result size; moveToFirst only guards against an empty
				// result.
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Registers a new file in the working set and flags its content as not synced. All seven model
	 * strings are quote-escaped, so each must be non-null.
	 */
	public static void registerContentFile(ContentFileModel model) {
		String[] query = new String[sREGISTER_CONTENT_FILE.length];
		for(int i = 0; i < query.length; i++){
			query[i] = sREGISTER_CONTENT_FILE[i].replace("[newContentFileId]", escapeSqlString(model.contentFileId))
					.replace("[contentId]", escapeSqlString(model.contentId))
					.replace("[name]", escapeSqlString(model.name))
					.replace("[uniqueName]", escapeSqlString(model.uniqueName))
					.replace("[hash]", escapeSqlString(model.hash))
					.replace("[contentType]", escapeSqlString(model.contentType))
					.replace("[localPath]", escapeSqlString(model.localPath));
		}
		DbBase.executeBlock(new SqlCommand(query, NOTIFY_TEMP));
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlString(String value) {
		// value must not be null; for example, it's becomes it''s.
		return value.replace("'", "''");
	}
	
	/**
	 * Soft-deletes one working file; the main table changes only when the working set is saved.
	 */
	public static void unregisterContentFile(String contentFileId) {
		String[] query = new String[sUNREGISTER_CONTENT_FILE.length];
		for (int i = 0; i < query.length; i++) {
			query[i] = sUNREGISTER_CONTENT_FILE[i].replace("[contentFileId]", escapeSqlString(contentFileId));
		}
		DbBase.executeBlock(new SqlCommand(query, NOTIFY_VIEW_STATE_TEMP));
	}

	/**
	 * Records nothing unless the file is in the main tblContentFiles with a link of type 4, 5 or
	 * 6.
	 */
	private static void markMerchandisingContentAsViewed(String contentFileId) {
		DbBase.execute(new SqlCommand(sMARK_AS_VIEWED_CONTENT_FILE_FOR_MERCHANDISING.replace("[contentFileId]",escapeSqlString(contentFileId)),NOTIFY_VIEW_STATE_TEMP));
	}

	/**
	 * Records nothing when no outlet card is being edited.
	 */
	private static void markProductContentAsViewed(String contentFileId) {
		DbBase.execute(new SqlCommand(sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRODUCT.replace("[contentFileId]",escapeSqlString(contentFileId)),NOTIFY_VIEW_STATE_TEMP));
	}

	/**
	 * Writes to the main table at once, even though NOTIFY_VIEW_STATE_TEMP lists only the working
	 * tables.
	 */
	private static void markInformationContentAsViewed(String itemId, String contentFileId) {
		DbBase.execute(new SqlCommand(sMARK_AS_VIEWED_CONTENT_FILE_FOR_INFORMATION
			.replace("[informationId]", escapeSqlString(itemId))
			.replace("[contentFileId]", escapeSqlString(contentFileId)),NOTIFY_VIEW_STATE_TEMP));
	}

	/**
	 * The same escaped IDs fill all three branches of the survey template.
	 */
	private static void markSurveyContentAsViewed(String surveyItemId, String contentFileId) {
		DbBase.execute(new SqlCommand(sMARK_AS_VIEWED_CONTENT_FILE_FOR_SURVEY
			.replace("[surveyItemId]",escapeSqlString(surveyItemId)).replace("[contentFileId]",escapeSqlString(contentFileId)),NOTIFY_VIEW_STATE_TEMP));
	}
	
	/**
	 * The entity ID passed in here is used as the task template ID.
	 */
	private static void markTaskContentAsViewed(String taskTemplateId, String contentFileId) {
		DbBase.execute(new SqlCommand(sMARK_AS_VIEWED_CONTENT_FILE_FOR_TASK
					.replace("[taskTemplateId]", escapeSqlString(taskTemplateId))
					.replace("[contentFileId]", escapeSqlString(contentFileId)),
				NOTIFY_VIEW_STATE_TEMP));
	}
	
	/**
	 * Records a view straight in the main table, bypassing the working set. entityType and olId
	 * are numbers inserted unquoted; the two string IDs are escaped.
	 */
	public static void markContentFileInMainTable (int entityType,String entityId,  String contentFileId, long olId){
		String sql = sMARK_AS_VIEWED_CONTENT_FILE_IN_MAIN_TABLE.replace("[typeId]",String.valueOf(entityType)).
				replace("[entityId]",escapeSqlString(entityId)).replace("[contentFileId]",escapeSqlString(contentFileId)).replace("[Ol_id]",String.valueOf(olId));
		DbBase.execute(new SqlCommand(sql,NOTIFY_ALL));
	}

	/**
	 * Exposes this class's save and cancel statement lists to the generic controller; the
	 * ContentValues argument is ignored.
	 */
	public static class ContentController extends AbsCommonController {

		@Override
		public List<String> getSQLtoSave(ContentValues cv) {
			// Passes a null visitId, so the merchandising view cleanup is not included.
			return DbContentFiles.getSaveQueries(null);
		}

		@Override
		public List<String> getSQLtoCancel(ContentValues cv) {
			// Returns the same list that cancelWorkingSet runs.
			return DbContentFiles.getCancelQueries();
		}
	}
}
