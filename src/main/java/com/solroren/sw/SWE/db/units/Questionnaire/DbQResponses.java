/*
 * Builds, saves and discards a temporary working set of questionnaire responses. The static
 * helpers build content URIs and send them through the application's ContentResolver, and the
 * nested data source matches those URIs and runs SQL against the tmp* tables. A query on the make
 * URI fills the tmp tables from the permanent tables, but only when tmpQuestionnaireResponse is
 * empty, and then returns one row per document. An update copies the tmp rows into the tbl tables
 * and empties the tmp tables. A delete empties the tmp tables and sets SyncStatus back to 1.
 * Callers make a working set first and then either save it or delete it.
 */
package com.solroren.sw.SWE.db.units.Questionnaire;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.SWE.db.DataSourceUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.questionnaire.QProps;
import com.solroren.sw.general.questionnaire.QPropsList;
import com.solroren.sw.general.questionnaire.QRModel;

import ra.dbengine.CursorOrder;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.SqlCommand;

public class DbQResponses implements BaseColumns
{
	/**
	 * Path segment names shared by the URI builders and the data source's match patterns, so a
	 * change here changes both sides at once.
	 */
	protected static final String QUESTIONNAIRE = "questionnaire";
	protected static final String QRESPONSES = "qresponses";
	protected static final String VISIT_ID = "visitid";
	protected static final String OBLIGATORY = "obligatory";
	protected static final String USE_PREV_RESPONSE = "useprevresponse";

	/** Check data presence in table tmpQuestionnaireResponse.
	 *
	 * @return true if that table contains any data
	 */
	public static boolean hasUnsavedData() {
		// LIMIT 1 makes the count 0 or 1; a count of 1 is the same condition that makes query skip
		// rebuilding, so a true result means the next makeWorkingSet returns the pending set
		// unchanged.
		Cursor cursor = DbEngineProvider.getDbEngine().
				openCursor(new CursorOrder(new SqlCommand("SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1")));
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/** Get the ID of the unsaved questionnaire for visit
	 *
	 * @return the ID of the questionnaire if data that is attached to the questionnaire for visit has not been saved, otherwise null
	 */
	public static String getUnsavedQuestionnaireId()
	{
		// Type and Destination are not qualified with a table alias, and there is no ORDER BY, so
		// when several headers match, which Document_Id comes back is not fixed.
		final String sqlQuery = "SELECT rh.Document_Id FROM tmpResponsesH rh INNER JOIN tblQuestionnaireOnVisit qr ON rh.Document_Id = qr.Document_Id WHERE Type = 1 AND Destination = 0 LIMIT 1";
		Cursor c = DbBase.open(new CursorOrder(new SqlCommand(sqlQuery)));

		// A null cursor or an empty result both give null.
		if(c != null && c.moveToFirst()) {
			final String result = c.getString(0);
			c.close();
			return result;
		}

		return null;
	}

	/** Create a working set of data for one questionnaire and get model array of
	 * active documents
	 * @param documentId must be one the documents attached to the questionnaire
	 * @param usePrevResponse flag to indicate whether previous questionnaire response should be used
	 * @return questionnaire model or null if nothing was selected
	 */
	public static QRModel makeWorkingSet(String documentId, boolean usePrevResponse)
	{
		// Passing visit id 0 sends query down the document-id branch, where the obligatory flag
		// plays no part.
		Uri uri = getUriMakeWorkingSet(0, false, usePrevResponse);
		return realMakeWorkingSet(uri, new String[] {documentId});
	}

	/** Create a working set of data for at least one questionnaire and get model array of
	 * active documents
	 * @param docIds questionnaire properties
	 * @param usePrevResponse flag to indicate whether previous questionnaire response should be used
	 * @return questionnaire model or null if nothing was selected
	 */
	public static QRModel makeWorkingSet(QPropsList docIds, boolean usePrevResponse)
	{
		// Ids are copied in list order; a duplicate id only repeats a value in the SQL IN list, so
		// the document's row is still selected once.
		Uri uri = getUriMakeWorkingSet(0, false, usePrevResponse);
		int i = 0;
		String[] documentIds = new String[docIds.size()];
		for(QProps doc : docIds)
			documentIds[i++] = doc.getDocumentId();
		return realMakeWorkingSet(uri, documentIds);
	}

	/** Create a working set of data for questionnaires of this visit and get model array of
	 * active documents
	 * @param visitId visit id
	 * @param obligatoryMode flag to indicate make obligatory questionnaires or all
	 * @return questionnaire model or null if nothing was selected
	 */
	public static QRModel makeWorkingSet(long visitId, boolean obligatoryMode)
	{
		// A non-zero visit id selects documents through the visit's outlet card, so no ids are
		// passed and the IN list holds only its placeholder.
		Uri uri = getUriMakeWorkingSet(visitId, obligatoryMode, false);
		return realMakeWorkingSet(uri, null);
	}

	/** Delete working set of data */
	public static void deleteWorkingSet() {
		// The data source answers this URI by setting SyncStatus back to 1 and then emptying all
		// four tmp tables.
		Uri uri = getUriDelOrSaveWorkingSet();
		ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
		cr.delete(uri,null,null);
	}

	/** Save working set of data */
	public static void saveWorkingSet() {
		// Values and selection are null because the data source ignores them and copies every tmp
		// row.
		Uri uri = getUriDelOrSaveWorkingSet();
		ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
		cr.update(uri,null,null,null);
	}

	/**
	 * Only the first row is read, and query orders rows by document name. A Draft value of 1 gives
	 * false for the model's fourth argument, and any other value gives true.
	 */
	protected static QRModel realMakeWorkingSet(Uri uri, String[] documentIds) {
		ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
		Cursor cursor = cr.query(uri,null,null,documentIds,null);
		QRModel result = null;
		if(cursor != null && cursor.moveToFirst()) {
			result = new QRModel(cursor.getString(IDX_DOCUMENT_ID), cursor.getString(IDX_RESPONSE_ID), cursor.getString(IDX_NAME)
				, (cursor.getInt(IDX_IS_DRAFT) != 1), cursor.getInt(IDX_CURRENT_POS));
			cursor.close();
		}
		return result;
	}

	protected static Uri.Builder makeUriBuilder() {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("content");
		uriBuilder.authority("com.softserveinc.ssbs.swdata");
		uriBuilder.appendPath("questionnaire");
		uriBuilder.appendPath(QRESPONSES);
		return uriBuilder;
	}

	/**
	 * Example: visit 42, obligatory true and usePrevResponse false give the path
	 * questionnaire/qresponses/visitid/42/obligatory/true/useprevresponse/false. Segments 3, 5 and
	 * 7 are "42", "true" and "false", which is what query reads by index.
	 */
	protected static Uri getUriMakeWorkingSet(long visitId, boolean obligatoryMode, boolean usePrevResponse) {
		Uri.Builder uriBuilder = makeUriBuilder();
		uriBuilder.appendPath(VISIT_ID);
		uriBuilder.appendPath(Long.toString(visitId));
		uriBuilder.appendPath(OBLIGATORY);
		uriBuilder.appendPath(Boolean.toString(obligatoryMode));
		uriBuilder.appendPath(USE_PREV_RESPONSE);
		uriBuilder.appendPath(Boolean.toString(usePrevResponse));
		return uriBuilder.build();
	}

	/**
	 * With no extra segments this matches the second pattern, which delete and update accept.
	 */
	protected static Uri getUriDelOrSaveWorkingSet() {
		Uri.Builder uriBuilder = makeUriBuilder();
		return uriBuilder.build();
	}

	/**
	 * Positions of the columns in query's final SELECT: Document_Id, Response_Id, Name, Draft,
	 * CurrentPosition. They must follow that order.
	 */
	final protected static int IDX_DOCUMENT_ID = 0;
	final protected static int IDX_RESPONSE_ID = 1;
	final protected static int IDX_NAME = 2;
	final protected static int IDX_IS_DRAFT = 3;
	final protected static int IDX_CURRENT_POS = 4;

	/**
	 * The position of a pattern in sUris is the match id that arrives in query, delete and update.
	 */
	public static class DbQResponsesDS extends DataSourceUnit
	{
		private static final String[] sUris;
		private static final String[] sTypes;

		/**
		 * Type ids and match ids share the values 0 and 1, so one index picks both the pattern and
		 * its MIME type.
		 */
		private static final int URI_TYPE_MAKE_QRESPONSES = 0;
		private final static int URI_MATCH_MAKE_QRESPONSES = 0;
		private static final int URI_TYPE_DEL_SAVE_QRESPONSES = 1;
		private final static int URI_MATCH_DEL_SAVE_QRESPONSES = 1;

		private final static int URI_MATCH_COUNT = 2;
		private static final int URI_TYPES_COUNT = 2;
		private final static String TRUE = "true";

		static {
			sUris = new String[URI_MATCH_COUNT];
			// The pattern has eight segments in the order getUriMakeWorkingSet appends them, with
			// the visit id and both flags as variable segments.
			sUris[URI_TYPE_MAKE_QRESPONSES] = QUESTIONNAIRE + "/" + QRESPONSES
				+ "/" + VISIT_ID + "/#/" + OBLIGATORY + "/*" + "/" + USE_PREV_RESPONSE + "/*";
			sUris[URI_TYPE_DEL_SAVE_QRESPONSES] = QUESTIONNAIRE + "/" + QRESPONSES;

			sTypes = new String[URI_TYPES_COUNT];
			sTypes[URI_TYPE_MAKE_QRESPONSES] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata." + QRESPONSES;
			sTypes[URI_TYPE_DEL_SAVE_QRESPONSES] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata." + QRESPONSES;
		}

		@Override
		protected String[] getUris() {
			return sUris;
		}

		@Override
		protected String getType(int uriMatchId) {
			// The match id indexes sTypes directly, so any id other than 0 or 1 throws
			// ArrayIndexOutOfBoundsException.
			return sTypes[uriMatchId];
		}

		/**
		 * No rules are registered for this unit.
		 */
		@Override
		protected void populateRuleKeeper(RuleKeeper aKeeper) {
		}

		@Override
		protected Cursor query(	int uriMatchId, final Uri uri, ISQLDatabase database,
								String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			switch(uriMatchId) {
			case URI_MATCH_MAKE_QRESPONSES:
				// Initialize
				final String visitId = uri.getPathSegments().get(3);
				// Indexes 3, 5 and 7 depend on the segment order built in getUriMakeWorkingSet,
				// and any casing of "true" counts as true.
				final boolean usePrevResponse = uri.getPathSegments().get(7).equalsIgnoreCase(TRUE);
				// Long.valueOf throws NumberFormatException if the segment is not numeric, and any
				// non-zero visit id selects the visit branch.
				final boolean wAnyVisit = Long.valueOf(visitId) != 0;
				final boolean obligatoryMode = uri.getPathSegments().get(5).equalsIgnoreCase(TRUE);
				// The trailing space matters because this text is spliced directly before "AND
				// p.Type=0".
				final String verifyObligatory = (obligatoryMode ? "AND p.isObligatory!=0 " : "");
				// The placeholder keeps the IN list from ever being empty, and each id has its
				// quotes doubled. Example: arguments {"A", "a'b"} give 'dummy_value','A','a''b'.
				String documentIds ="'dummy_value'";
				if(selectionArgs != null)
					for(String bvi : selectionArgs)
						documentIds += ",'" + (bvi == null ? null : bvi.replace("'", "''")) + "'";

				// Prepare
				boolean isTmpsContainData = false;
				// If tmpQuestionnaireResponse already has rows, no rebuild happens and the
				// existing set is returned. Repeated calls therefore add no duplicate rows, and
				// they ignore new arguments.
				Cursor cursorToCheckDataPresenceInTmp = database.rawQuery("SELECT count(*) FROM tmpQuestionnaireResponse", null);
				if(cursorToCheckDataPresenceInTmp != null) {
					if(cursorToCheckDataPresenceInTmp.moveToFirst()) {
						isTmpsContainData =  cursorToCheckDataPresenceInTmp.getInt(0) == 0 ? false : true;
					}
					cursorToCheckDataPresenceInTmp.close();
				}

				if(!isTmpsContainData) {					
					String qResponsesH = 
						"INSERT INTO tmpResponsesH(Document_Id,Response_Id,Dlm,Status) ";
					
					String qQuestionnaireResponse =
						"INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,Merch_id,Date,Dlm,Edit,SyncStatus) ";
						
					// Keeps Type 0 documents that are valid today and linked to both the outlet
					// and the customer of the visit card. A document that already has a response
					// for this visit reuses its Response_id; otherwise it gets the placeholder
					// 'rowid'||rowid.
					if(wAnyVisit) {
						qResponsesH +=
							"SELECT h.Document_id, ifnull(r.Response_id,'rowid'||h.rowid), julianday('now','localtime'), 2 "
							+ "FROM tblDocuments h, tblQuestionnaireOnVisit p "
							+ "LEFT JOIN "
							+ "(SELECT rh.Document_id Document_id,rh.Response_id Response_id "
							+ "FROM tblQuestionnaireResponse rq, tblResponsesH rh "
							+ "WHERE rq.Visit_id=[visitId] AND rh.Response_id=rq.Response_id) r ON h.Document_id=r.Document_id "
							+ "WHERE h.Document_id=p.Document_id AND julianday('now','localtime','start of day') BETWEEN p.ValidFromDate AND p.ValidToDate [obligatoryFilter]"
							+ "AND p.Type=0 AND EXISTS(SELECT 1 FROM tblOutletCardH ch, tblDocumentSubjects m, tblDocumentSubjects mc "
								+ "WHERE ch.OLCard_id=[visitId] AND h.Document_id=m.Document_id AND m.ItemTypeId=0 "
								+ "AND ch.OL_id=cast(m.ItemId as int) AND h.Document_id=mc.Document_id "
								+ "AND mc.ItemTypeId=4 AND ch.Cust_id=cast(mc.ItemId as int))";
						// In obligatory mode a document is also kept when any one of three things
						// holds: it must be filled at every visit; it already has a response on
						// this visit whose card has Edit=0; or no other visit to the same outlet
						// today has a response to it.
						if(obligatoryMode)
							qResponsesH += 
								" AND (p.NeedOfFillingInAtEveryVisit!=0 OR EXISTS"
								+ "(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och "
									+ "WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id "
									+ "AND rq.Visit_id=[visitId] AND och.Edit=0)"
								+ "OR NOT EXISTS"
								+ "(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och "
									+ "WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id!=[visitId] "
										+ "AND och.Ol_id="
										+ "(SELECT ol_id "
										+ "FROM tblOutletCardH "
										+ "WHERE OLCard_id=[visitId]) "
									+ "AND date(och.OlCardDate)=date('now','localtime'))"
								+ ")";
						// The replacement runs after all concatenation because [visitId] also
						// appears in the obligatory block.
						qResponsesH = qResponsesH.replace("[obligatoryFilter]", verifyObligatory)
								.replace("[visitId]", visitId);
						// This inserts one row per tmp header only when the visit card has Edit=1;
						// otherwise tmpQuestionnaireResponse stays empty.
						qQuestionnaireResponse +=
							"SELECT Response_Id,OLCard_id,NULL,NULL,NULL,h.Dlm,0,0 "
							+ "FROM tmpResponsesH h, tblOutletCardH c WHERE c.OLCard_id=[visitId] AND c.Edit=1";
						qQuestionnaireResponse = qQuestionnaireResponse.replace("[visitId]", visitId);
					} else {
						// Each listed document gets a placeholder response id. Its questionnaire
						// row takes the smallest BVisitID, the first Merch_id and the start of
						// today.
						qResponsesH +=
							"SELECT Document_id, 'rowid'||rowid, julianday('now','localtime'), 2 "
							+ "FROM tblDocuments WHERE Document_id IN([documentIds])";
						qResponsesH = qResponsesH.replace("[documentIds]", documentIds);
						qQuestionnaireResponse +=
							"SELECT Response_Id,NULL, (SELECT min(BVisitID) FROM tblVisits_E LIMIT 1), (SELECT Merch_id FROM tblMobileModuleUser LIMIT 1),julianday('now','localtime','start of day'),Dlm,0,0 "
							+ "FROM tmpResponsesH";
					}
					
					// The header insert, the GUID replacement, the copies and the SyncStatus
					// change commit together. Ending the transaction without marking it successful
					// rolls all of them back.
					database.beginTransaction();
					try {
						database.execSQL(qResponsesH);
						
						// Replace "rowid%" with GUID, one row at a time
						Cursor cursor = database.rawQuery("SELECT Response_Id FROM tmpResponsesH WHERE Response_Id LIKE 'rowid%'", null);
						if(cursor != null) {
							if(cursor.moveToFirst()) {
								do {
									database.execSQL(String.format("UPDATE tmpResponsesH SET Response_Id='%s' WHERE Response_Id='%s'", Commons.makeNewGuidForDB(), cursor.getString(0)));
								} while(cursor.moveToNext());
							}
							cursor.close();
						}
							
						// This copies Response_Id after the GUIDs are in place, so the
						// questionnaire rows and the headers share ids.
						database.execSQL(qQuestionnaireResponse);
						if(wAnyVisit) {
							// Only reused response ids can have existing answers to copy, because
							// new GUIDs have none.
							database.execSQL(
								"INSERT INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
								+ "SELECT Response_Id,Item_Id,ResponseValue FROM tblResponsesSingleD "
								+ "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH)");
							database.execSQL(
								"INSERT INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
								+ "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue FROM tblResponsesTableD "
								+ "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH)");
						} else if (usePrevResponse) {

						// Copy the latest previous responses that fall into the current validity period
							final String sqlValidPeriod =
								"SELECT Document_Id, " +
								"CASE Cycle " +
								"WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
								"WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
								"WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
								"WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
								"WHEN 5 THEN julianday('now', 'localtime', 'start of year'," +
								"'+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
								"ELSE ValidFromDate END DateFrom," +
								"CASE Cycle " +
								"WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
								"WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
								"WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
								"WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
								"WHEN 5 THEN julianday('now', 'localtime', 'start of year'," +
								"'+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
								"ELSE ValidToDate END DateTo FROM tblQuestionnaireOnVisit";
							// The validity query gives each document's current period. For cycle 2
							// on a Wednesday, going back 7 days, moving to the next Sunday and
							// adding a day gives this week's Monday, and the period ends on the
							// coming Sunday. Cycle 3 starts a week earlier. For cycle 5 in May,
							// (5-1)/3*3 = 3, which gives April 1 to June 30.
							final String sqlPrevResponseSingle =
								"INSERT INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) " +
								"SELECT r.Response_Id, d.Item_Id, d.ResponseValue FROM tmpResponsesH r, tblResponsesH h, ([validityPeriod]) t, tblResponsesSingleD d " +
								"WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo " +
								"AND h.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=h.Document_id) AND d.Response_Id=h.Response_Id";
							// Copies table answers from each document's latest header, the one
							// with max DLM, but only when that header's day falls inside the
							// period; the answers are stored under the new tmp response id.
							final String sqlPrevResponseTable =
								"INSERT INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) " +
								"SELECT r.Response_Id, d.Item_Id, d.Reference_Id, d.ResponseValue FROM tmpResponsesH r, tblResponsesH h, ([validityPeriod]) t, tblResponsesTableD d " +
								"WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo " +
								"AND h.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=h.Document_id) AND d.Response_Id=h.Response_Id";
							// The period query is embedded as the derived table t in both
							// statements.
							database.execSQL(sqlPrevResponseSingle.replace("[validityPeriod]", sqlValidPeriod));
							database.execSQL(sqlPrevResponseTable.replace("[validityPeriod]", sqlValidPeriod));
						}
						// The next statement turns off synchronization for candidates to be saved
						database.execSQL(
							"UPDATE tblQuestionnaireResponse SET SyncStatus=0 "
							+ "WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)");
						// Reached only if every statement above succeeded. SyncStatus=0 now marks
						// the permanent rows under edit, and a save or a delete later sets it to 1
						// again.
						database.setTransactionSuccessful();
					} finally {
						// Runs even after an exception. The final SELECT below then runs whether
						// the set was just built or already existed; its LEFT JOIN keeps headers
						// that have no questionnaire row, leaving Draft and CurrentPosition NULL.
						database.endTransaction();
					}
				}

				// Select and return data
				return database.rawQuery(
					"SELECT h.Document_Id, h.Response_Id, d.Name, qr.Draft, qr.CurrentPosition "
					+ "FROM tmpResponsesH h LEFT JOIN tmpQuestionnaireResponse qr ON qr.Response_Id=h.Response_Id, tblDocuments d "
					+ "WHERE h.Document_id=d.Document_id ORDER BY d.Name COLLATE LOCALIZED " ,null);
			// Any other URI, including the save/delete one, cannot be queried.
			default:
				throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
			}
		}

		@Override
		protected final Uri insert(int uriMatchId, Uri uri, ISQLDatabase database, ContentValues values, BOOL mergeRules)
		{
			// This unit never accepts inserts.
			throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
		}

		@Override
		protected int delete(int uriMatchId, Uri uri, ISQLDatabase database, String selection, String[] selectionArgs)
		{
			switch(uriMatchId) {
			case URI_MATCH_DEL_SAVE_QRESPONSES:  // delete all from tmp tables
				// The next statement turns on synchronization for candidates to be deleted
				database.execSQL(
					"UPDATE tblQuestionnaireResponse SET SyncStatus=1 "
					+ "WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)");

				// A where clause of "1" deletes every row and returns the count removed. A change
				// is marked only for tables that lost rows.
				int totalDeletedRows = 0;
				int deletedRows;

				deletedRows = database.delete("tmpQuestionnaireResponse","1",null);
				if(deletedRows > 0) {
					totalDeletedRows += deletedRows;
					markForChangeNotification("tmpQuestionnaireResponse");
					// tblQuestionnaireResponse is marked too, because its SyncStatus was just
					// changed.
					markForChangeNotification("tblQuestionnaireResponse");
				}

				deletedRows = database.delete("tmpResponsesH", "1", null);
				if(deletedRows > 0) {
					totalDeletedRows += deletedRows;
					markForChangeNotification("tmpResponsesH");
				}

				deletedRows = database.delete("tmpResponsesSingleD", "1", null);
				if(deletedRows > 0) {
					totalDeletedRows += deletedRows;
					markForChangeNotification("tmpResponsesSingleD");
				}

				deletedRows = database.delete("tmpResponsesTableD", "1", null);
				if(deletedRows > 0) {
					totalDeletedRows += deletedRows;
					markForChangeNotification("tmpResponsesTableD");
				}

				// Example: 1 questionnaire row, 1 header, 5 single answers and 0 table answers
				// give 7.
				return totalDeletedRows;
			default:
				throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
			}
		}

		@Override
		protected int update(int uriMatchId, Uri uri, ISQLDatabase database,
									ContentValues values, String selection, String[] selectionArgs)
		{
			switch(uriMatchId) {
			case URI_MATCH_DEL_SAVE_QRESPONSES: // save all from tmp tables: delete/replace into real tables, set dlm to now and SyncStatus to 1
				// The old answers are deleted first so that items left unanswered in the working
				// set do not survive from an earlier save. Every delete is keyed on ids in
				// tmpQuestionnaireResponse.
				database.execSQL(
					"DELETE FROM tblQuestionnaireResponse WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)");
				database.execSQL(
					"DELETE FROM tblResponsesH WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)");
				database.execSQL(
					"DELETE FROM tblResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)");
				database.execSQL(
					"DELETE FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)");
				// OrgStructureID is filled only when Visit_Id and BVisitID are both set. The
				// document branch leaves Visit_Id null and the visit branch leaves BVisitID null,
				// so both give null. Dlm becomes now, Edit becomes 0 and SyncStatus becomes 1.
				database.execSQL(
					"REPLACE INTO tblQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,Merch_id,Date,Dlm,Edit,SyncStatus,OrgStructureID) "
					+ "SELECT Response_Id,Visit_Id,BVisitID,Merch_id,Date,julianday('now','localtime'),0,1,case when Visit_Id is null or BVisitID is null then null else (select OrgStructureID from tblMobileModuleUser limit 1) end FROM tmpQuestionnaireResponse");
				database.execSQL(
					"REPLACE INTO tblResponsesH(Response_Id,Document_Id,Dlm,Status) "
					+ "SELECT Response_Id,Document_Id,Dlm,Status FROM tmpResponsesH");
				// Single answers flagged Deleted or holding a null value are skipped; table
				// answers are filtered only by Deleted.
				database.execSQL(
					"REPLACE INTO tblResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
					+ "SELECT Response_Id,Item_Id,ResponseValue FROM tmpResponsesSingleD "
					+ "WHERE Deleted=0 AND ResponseValue NOTNULL");
				database.execSQL(
					"REPLACE INTO tblResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
					+ "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue FROM tmpResponsesTableD "
					+ "WHERE Deleted=0");
				// Clean up simple temp tables
				database.execSQL("DELETE FROM tmpQuestionnaireResponse");
				// Emptying tmpQuestionnaireResponse is what lets the next makeWorkingSet rebuild a
				// set.
				database.execSQL("DELETE FROM tmpResponsesH");
				database.execSQL("DELETE FROM tmpResponsesSingleD");
				database.execSQL("DELETE FROM tmpResponsesTableD");

				// Every tmp table is marked whether or not it had rows.
				markForChangeNotification("tmpQuestionnaireResponse");
				markForChangeNotification("tblQuestionnaireResponse");
				markForChangeNotification("tmpResponsesH");
				markForChangeNotification("tmpResponsesSingleD");
				markForChangeNotification("tmpResponsesTableD");

				// Returns Integer.MAX_VALUE rather than a count of written rows.
				return Integer.MAX_VALUE;
			default:
				// Any other URI, including the make URI, cannot be updated.
				throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
			}
		}
	}
}
