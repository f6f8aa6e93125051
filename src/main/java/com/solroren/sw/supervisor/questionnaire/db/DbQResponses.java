/*
 * Builds, edits and commits a temporary working copy of questionnaire responses in the local
 * SQLite database, using raw SQL run through DbBase. A makeWorkingSet overload fills the tmp
 * tables for one document from the permanent tbl tables, or reloads answers from the _E tables if
 * a working copy already exists, then returns the document, response and name rows as a QRList.
 * localSave marks the tmp headers with Status 2 and moves non-deleted answers into the _E tables.
 * saveWorkingSet copies headers and _E answers into the permanent tables, so edits held only in
 * the tmp detail tables do not reach them until localSave has run. deleteWorkingSet and
 * localDeleteWorkingSet throw the working copy away.
 */
package com.solroren.sw.supervisor.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.SWE.questionnaire.QRList;
import com.solroren.sw.SWE.questionnaire.QRPair;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQResponses {

    /**
     * Column positions in the SELECT built by makeQRList (Document_Id, Response_Id, Name), so they
     * must change if that column order changes.
     */
    protected static final int IDX_DOCUMENT_ID = 0;
    protected static final int IDX_RESPONSE_ID = 1;
    protected static final int IDX_NAME = 2;

    // validity period (DateFrom..DateTo) of each questionnaire according to its cycle
    private static final String VALIDITY_PERIOD_SQL = "SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') WHEN 4 THEN julianday('now', 'localtime', 'start of month') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') ELSE ValidFromDate END DateFrom,"
            + "CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') ELSE ValidToDate END DateTo FROM tblQuestionnaireOnVisit";

    /**
     * Returns true when tmpQuestionnaireResponse has at least one row, whatever document it
     * belongs to; a null cursor from DbBase.open gives false.
     */
    public static boolean hasUnsavedData() {
        boolean hasUnsavedData = false;
        String sql = "SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1";
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sql)));
        if (cursor != null) {
            hasUnsavedData = (cursor.getCount() > 0);
            cursor.close();
        }
        return hasUnsavedData;
    }

    /**
     * Prepares the working copy for one document tied to event execution sessions. It runs a
     * single transaction on first use and otherwise reloads only the answer rows, then always
     * returns makeQRList for the same id, which may be empty.
     */
    public static QRList makeWorkingSet(String id) {
        boolean hasRecord = false;

        //check record with Response_Id in the tmpQuestionnaireResponse and tmpResponsesH
        String checkDataPresense = "SELECT count(*) FROM tmpQuestionnaireResponse qr " +
                "INNER JOIN tmpResponsesH r on r.Response_Id = qr.Response_Id " +
                "WHERE Document_Id = '" + escapeLiteral(id) + "'";

        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(checkDataPresense)));

        if (cursor != null) {
            // A null cursor or a missing count row leaves hasRecord false, so the full rebuild
            // below runs.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) != 0)
                    hasRecord = true;
                else
                    hasRecord = false;
            }
            cursor.close();
        }

        //if there are no data in temp tables insert it from real tables
        if (!hasRecord) {
            String qResponsesH = "INSERT INTO tmpResponsesH(Document_Id,Response_Id,Dlm,Status) ";
            String qQuestionnaireResponse = "INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,Dlm,Edit,SyncStatus) ";

            // Selects the document only if its tblQuestionnaireOnVisit row covers today, has Type
            // 0, is mapped to an outlet that appears as an item in some session, and either has no
            // event-type restriction or has a session for an event of a listed type. An existing
            // response linked to a session is reused; otherwise a placeholder such as 'rowid42' is
            // built from the document row's rowid.
            qResponsesH += "SELECT h.Document_id, ifnull(r.Response_id, 'rowid' || h.rowid), julianday('now', 'localtime'), 0 "
                    + "FROM tblDocuments h, tblQuestionnaireOnVisit p "
                    + "LEFT JOIN( SELECT rh.Document_id Document_id, rh.Response_id Response_id FROM tblQuestionnaireResponse rq, tblResponsesH rh, tblEventExecutionSessionH_E eh WHERE rq.SessionId = eh.SessionId AND rh.Response_id = rq.Response_id ) r ON h.Document_id = r.Document_id "
                    + "WHERE h.Document_id = p.Document_id AND h.Document_Id = '" + escapeLiteral(id) + "'"
                    + " AND julianday('now', 'localtime', 'start of day')BETWEEN p.ValidFromDate AND p.ValidToDate AND p.Type = 0 "
                    + "AND EXISTS( SELECT 1 FROM tblEventExecutionSessionH_E eh, tblQuestionnaireOutletMap m, tblEventExecutionSessionD_E ed WHERE h.Document_id = m.Document_id "
                    + "AND eh.SessionId = ed.SessionId AND m.OL_id = ed.ItemId AND ed.ItemTypeId = " + DbEventCategoryType.ITEM_TYPE_OUTLETS_ID + ") "
                    + "AND(NOT EXISTS(SELECT 1 FROM tblQuestionnaireOnVisitByEventType et WHERE h.Document_Id = et.Document_Id) "
                    + "OR EXISTS(SELECT 1 FROM tblQuestionnaireOnVisitByEventType et INNER JOIN tblEvents ev ON ev.EventTypeId = et.EventTypeId INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId WHERE h.Document_Id = et.Document_Id))";

            // Adds at most one response row, taking the SessionId from the first row of the join
            // with tblEventExecutionSessionH_E; if the header insert matched nothing, the
            // Document_Id filter leaves this insert empty too.
            qQuestionnaireResponse += "SELECT Response_Id, NULL, NULL, SessionId, NULL, NULL, rh.Dlm, 0, 0 "
                    + "FROM tmpResponsesH rh, tblEventExecutionSessionH_E eh WHERE Document_Id = '" + escapeLiteral(id) + "' LIMIT 1";

            // The header, session and answer inserts and the SyncStatus update are committed
            // together or not at all.
            DbBase.beginTransaction();
            try {
                DbBase.execute(qResponsesH);

                // replace placeholder 'rowid...' Response_Id values with new GUIDs
                String qFillResponseId = "SELECT Response_Id FROM tmpResponsesH WHERE Response_Id LIKE 'rowid%' AND Document_Id = '" + escapeLiteral(id) + "'";
                // An INSERT ... SELECT cannot produce a separate GUID for each row, so rows
                // carrying a 'rowid' placeholder are found here and each gets its own value from
                // Commons.makeNewGuidForDB.
                Cursor responseIdCursor = DbBase.open(qFillResponseId);
                if (responseIdCursor != null) {
                    if (responseIdCursor.moveToFirst()) {
                        do {
                            // For a row with 'rowid42', this sets Response_Id to a fresh GUID,
                            // only for that placeholder and this document.
                            String q = String.format("UPDATE tmpResponsesH SET Response_Id='%s' WHERE Response_Id='%s' AND Document_Id = '%s'", escapeLiteral(Commons.makeNewGuidForDB()), escapeLiteral(responseIdCursor.getString(0)), escapeLiteral(id));
                            DbBase.execute(q);
                        } while (responseIdCursor.moveToNext());
                    }
                    responseIdCursor.close();
                }

                // Must follow the GUID replacement, because it copies Response_Id from
                // tmpResponsesH and would otherwise store the placeholder.
                DbBase.execute(qQuestionnaireResponse);

                // Copies the stored answers of every response now in tmpResponsesH for this
                // document, so an existing response opens with its earlier values.
                String qInsertResponsesSingleD = "INSERT INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
                        + "SELECT Response_Id,Item_Id,ResponseValue "
                        + "FROM tblResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(id) + "')";
                DbBase.execute(qInsertResponsesSingleD);

                String qInstertResponsesTableD = "INSERT INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
                        + "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue "
                        + "FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(id) + "')";
                DbBase.execute(qInstertResponsesTableD);

                // Sets SyncStatus to 0 for every response that is part of the working copy;
                // deleteWorkingSet sets it back to 1 for the same rows.
                String qUpdateQuestionnareSyncStatus = "UPDATE tblQuestionnaireResponse SET SyncStatus=0 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";
                DbBase.execute(qUpdateQuestionnareSyncStatus);
                DbBase.setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful having run, endTransaction rolls back every
                // insert and update above.
                DbBase.endTransaction();
            }
        } else {
            // A working copy already exists, so only the answers saved by localSave in the _E
            // tables are copied back into the tmp detail tables; these two statements run outside
            // a transaction.
            String qInsertResponsesSingleD = "INSERT INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
                    + "SELECT Response_Id,Item_Id,ResponseValue "
                    + "FROM tblResponsesSingleD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(id) + "') ";
            DbBase.execute(qInsertResponsesSingleD);

            String qInstertResponsesTableD = "INSERT INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
                    + "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue "
                    + "FROM tblResponsesTableD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(id) + "') ";
            DbBase.execute(qInstertResponsesTableD);

        }
        // Reads the result from tmpResponsesH for this id, so rows added by either branch are
        // included.
        return makeQRList(id);
    }

    /**
     * questionnaireId is not used. Passing visitId 0 routes the call to the branch in
     * realMakeWorkingSet that does not depend on a visit.
     */
    public static QRList makeWorkingSet(String questionnaireId, String documentId, boolean usePrevResponse) {
        return realMakeWorkingSet(0, false, usePrevResponse, documentId);
    }

    public static QRList makeWorkingSet(String documentId, boolean usePrevResponse) {
        return realMakeWorkingSet(0, false, usePrevResponse, documentId);
    }

    /**
     * A non-zero visitId selects the outlet-card path; a visitId of 0 falls through to the
     * document path, where obligatory is ignored.
     */
    public static QRList makeWorkingSet(long visitId, boolean obligatory, String questionnaireId) {
        return realMakeWorkingSet(visitId, obligatory, false, questionnaireId);
    }

    /**
     * Shared body of the three overloads. questionnaireId is the Document_Id used in every query,
     * and visitId decides between the outlet-card path and the standalone document path.
     */
    private static QRList realMakeWorkingSet(long visitId, boolean obligatory, boolean prevResp, String questionnaireId) {
        String checkDataPresense;
        boolean hasRecord = false;
        // Zero means no outlet card, so headers are created with Status 2 and no visit link.
        boolean isSurveyOrQuestionnaire = (visitId != 0);

        // select obligatory questionnaires of current outlet card
        String obligatoryFilter = (obligatory) ? "AND p.isObligatory!=0 " : "";
        //check record with Response_Id in the tmpQuestionnaireResponse and tmpResponsesH
        checkDataPresense = "SELECT count(*) FROM tmpQuestionnaireResponse qr " +
                "INNER JOIN tmpResponsesH r on r.Response_Id = qr.Response_Id " +
                "WHERE Document_Id = '" + escapeLiteral(questionnaireId) + "'";

        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(checkDataPresense)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) != 0)
                    hasRecord = true;
                else
                    hasRecord = false;
            }
            cursor.close();
        }

        //if there are no data in temp tables insert it from real tables
        if (!hasRecord) {
            String qResponsesH = "INSERT INTO tmpResponsesH(Document_Id,Response_Id,Dlm,Status) ";
            String qQuestionnaireResponse = "INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,Dlm,Edit,SyncStatus) ";
            if (isSurveyOrQuestionnaire) {
                // Reuses the response already recorded for this visit if there is one; otherwise
                // it uses the single GUID made here. The document must be valid today, have Type
                // 0, and be mapped to the customer and outlet of the given outlet card.
                qResponsesH +=
                        "SELECT h.Document_id," +
                                " ifnull(r.Response_id,'" + Commons.makeNewGuidForDB() + "'), julianday('now','localtime'), 0 FROM tblDocuments h, tblQuestionnaireOnVisit p LEFT JOIN" +
                                " (SELECT rh.Document_id Document_id,rh.Response_id Response_id FROM tblQuestionnaireResponse rq, tblResponsesH rh WHERE rq.Visit_id=[visitId] AND rh.Response_id=rq.Response_id) r ON h.Document_id=r.Document_id WHERE h.Document_id=p.Document_id AND h.Document_Id = '[document_id]' AND julianday('now','localtime','start of day') BETWEEN p.ValidFromDate AND p.ValidToDate [obligatoryFilter]" +
                                "AND p.Type=0 AND EXISTS(SELECT 1 FROM tblOutletCardH ch, tblQuestionnaireOutletMap m WHERE ch.OLCard_id=[visitId] AND h.Document_id=m.Document_id AND ch.OL_id=m.OL_id AND ch.Cust_id=m.Cust_id)";

                if (obligatory) {
                    // For obligatory lists the document must also be one that needs filling in at
                    // every visit, or already have a response on this card with Edit 0, or have no
                    // response today on another card for the same outlet.
                    qResponsesH +=
                            " AND (p.NeedOfFillingInAtEveryVisit!=0" +
                                    " OR EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id=[visitId] AND och.Edit=0)" +
                                    "OR NOT EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id" +
                                    " AND rq.Visit_id!=[visitId] AND och.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE OLCard_id=[visitId])AND date(och.OlCardDate)=date('now','localtime')))";
                }
                // The replacements run after the obligatory clause is appended because that clause
                // also contains [visitId]; only the document id needs quote escaping, since
                // visitId is a long.
                qResponsesH = qResponsesH.replace("[obligatoryFilter]", obligatoryFilter).replace("[visitId]", String.valueOf(visitId)).replace("[document_id]", escapeLiteral(questionnaireId));

                // A response row is created only while the outlet card has Edit 1, and at most one
                // row is added.
                qQuestionnaireResponse +=
                        "SELECT Response_Id,OLCard_id,NULL,NULL,NULL,NULL,h.Dlm,0,0 FROM tmpResponsesH h, tblOutletCardH c WHERE c.OLCard_id=[visitId] AND c.Edit=1 AND Document_Id = '[document_id]' LIMIT 1";
                qQuestionnaireResponse = qQuestionnaireResponse.replace("[visitId]", String.valueOf(visitId)).replace("[document_id]", escapeLiteral(questionnaireId));
            } else {
                // Creates a header with a new GUID and Status 2 whenever the document exists in
                // tblDocuments, with no validity or outlet check.
                qResponsesH +=
                        "SELECT Document_id, '" + Commons.makeNewGuidForDB() + "', julianday('now','localtime'), 2 FROM tblDocuments WHERE Document_id = '[documentId]'";
                qResponsesH = qResponsesH.replace("[documentId]", escapeLiteral(questionnaireId));

                // Takes BVisitID as the smallest in tblVisits_E, Merch_id from the first
                // tblMobileModuleUser row and Date as the start of today. One row is added for
                // every row then in tmpResponsesH, because no Document_Id filter is applied.
                qQuestionnaireResponse +=
                        "SELECT Response_Id,NULL, (SELECT min(BVisitID) FROM tblVisits_E LIMIT 1), NULL, (SELECT Merch_id FROM tblMobileModuleUser LIMIT 1),julianday('now','localtime','start of day'),Dlm,0,0 FROM tmpResponsesH";
            }

            DbBase.beginTransaction();
            try {
                DbBase.execute(qResponsesH);
                DbBase.execute(qQuestionnaireResponse);
                // Only the visit path starts from stored answers; the document path starts empty
                // unless prevResp asks for earlier answers.
                if (isSurveyOrQuestionnaire) {
                    String qInsertResponsesSingleD = "INSERT INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
                            + "SELECT Response_Id,Item_Id,ResponseValue "
                            + "FROM tblResponsesSingleD WHERE Response_Id = (SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(questionnaireId) + "')";
                    DbBase.execute(qInsertResponsesSingleD);

                    String qInstertResponsesTableD = "INSERT INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
                            + "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue "
                            + "FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(questionnaireId) + "')";
                    DbBase.execute(qInstertResponsesTableD);
                } else {
                    if (prevResp) {
                        // Copies the answers of the document's latest tblResponsesH row (greatest
                        // DLM) into the new response, but only if that row's day falls inside the
                        // current validity period; REPLACE overwrites any row already present with
                        // the same key.
                        String qInsertResponsesSingleD = "REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
                                + "SELECT r.Response_Id, d.Item_Id, d.ResponseValue "
                                + "FROM tmpResponsesH r, tblResponsesH h, ([validityPeriod]) t, tblResponsesSingleD d "
                                + "WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id "
                                + "AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo "
                                + "AND h.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=h.Document_id) "
                                + "AND d.Response_Id=h.Response_Id";

                        // VALIDITY_PERIOD_SQL gives one period per cycle. Cycle 1 is today; cycle
                        // 2 runs from Monday to Sunday of the current week; cycle 3 starts a week
                        // earlier; cycle 4 is the calendar month; cycle 5 is the quarter, and for
                        // month 8 the start offset is (8-1)/3*3 = 6 months, so the period runs
                        // from month 7 through month 9. Any other cycle uses ValidFromDate and
                        // ValidToDate.
                        qInsertResponsesSingleD = qInsertResponsesSingleD.replace("[validityPeriod]", VALIDITY_PERIOD_SQL);
                        DbBase.execute(qInsertResponsesSingleD);

                        String qInstertResponsesTableD = "REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
                                + "SELECT r.Response_Id, d.Item_Id, d.Reference_Id, d.ResponseValue "
                                + "FROM tmpResponsesH r, tblResponsesH h, ([validityPeriod]) t, tblResponsesTableD d "
                                + "WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id "
                                + "AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo "
                                + "AND h.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=h.Document_id) "
                                + "AND d.Response_Id=h.Response_Id";
                        qInstertResponsesTableD = qInstertResponsesTableD.replace("[validityPeriod]", VALIDITY_PERIOD_SQL);
                        DbBase.execute(qInstertResponsesTableD);
                    }
                }

                // Runs on both paths; on the document path Visit_Id is NULL and the new
                // Response_Id is not yet in tblQuestionnaireResponse, so usually nothing changes.
                String qUpdateQuestionnareSyncStatus = "UPDATE tblQuestionnaireResponse SET SyncStatus=0 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";
                DbBase.execute(qUpdateQuestionnareSyncStatus);
                DbBase.setTransactionSuccessful();
            } finally {
                DbBase.endTransaction();
            }
        } else {
            // Unlike the other overload, REPLACE is used here, so reloading the same _E answers
            // twice leaves one row per key.
            String qInsertResponsesSingleD = "REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
                    + "SELECT Response_Id,Item_Id,ResponseValue "
                    + "FROM tblResponsesSingleD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(questionnaireId) + "') ";
            DbBase.execute(qInsertResponsesSingleD);

            String qInstertResponsesTableD = "REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
                    + "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue "
                    + "FROM tblResponsesTableD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(questionnaireId) + "') ";
            DbBase.execute(qInstertResponsesTableD);
        }

        return makeQRList(questionnaireId);
    }

    /**
     * A null id lists every header in tmpResponsesH; otherwise only that document's headers are
     * listed. Rows are ordered by document name with the LOCALIZED collation. The method never
     * returns null: no rows, or a null cursor, gives an empty QRList.
     */
    private static QRList makeQRList(String id) {
        //get data for QRList
        String qResponsesH = "SELECT h.Document_Id, h.Response_Id, d.Name " +
                "FROM tmpResponsesH h, tblDocuments d " +
                "WHERE h.Document_id=d.Document_id " +
                ((id == null) ? "" : "AND h.Document_id = '" + escapeLiteral(id) + "' ") +
                " ORDER BY d.Name COLLATE LOCALIZED ";

        QRList qrList;
        Cursor cursor = DbBase.open(qResponsesH);
        if (cursor != null && cursor.moveToFirst()) {
            qrList = new QRList();
            do {
                // Reads columns by the IDX_ constants, which match the SELECT order above.
                qrList.add(new QRPair(cursor.getString(IDX_DOCUMENT_ID), cursor.getString(IDX_RESPONSE_ID), cursor.getString(IDX_NAME)));
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            qrList = new QRList();
        }
        return qrList;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b. String.valueOf turns a null argument into the text null, so a null id is matched as
     * that literal string.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Discards unsaved work. Headers with Status 0 and their response rows are deleted, but
     * headers already marked Status 2 by localSave stay; all tmp detail rows are cleared.
     */
    public static void localDeleteWorkingSet() {
        //clean all data from temp tables
        String rq = "DELETE FROM tmpQuestionnaireResponse WHERE Response_Id IN (SELECT Response_Id FROM tmpResponsesH where status = 0)";
        String rh = "DELETE FROM tmpResponsesH where status = 0";
        String rs = "DELETE FROM tmpResponsesSingleD";
        String rt = "DELETE FROM tmpResponsesTableD";

        // rq must run before rh, because its subquery reads the Status 0 headers that rh deletes.
        DbBase.executeBlock(new SqlCommand(new String[]{rq, rh, rs, rt}));
    }

    /**
     * Abandons the working copy completely, including answers parked in the _E tables by
     * localSave.
     */
    public static void deleteWorkingSet() {
        // Runs first because its subquery needs tmpQuestionnaireResponse, which the next statement
        // empties.
        String uQuestionnaireResponse = "UPDATE tblQuestionnaireResponse SET SyncStatus=1 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";
        String dQuestionnaireResponse = "DELETE FROM tmpQuestionnaireResponse";
        String dResponsesH = "DELETE FROM tmpResponsesH";
        String dResponsesSingle = "DELETE FROM tmpResponsesSingleD";
        String dResponsesTable = "DELETE FROM tmpResponsesTableD";

        String dResponsesSingleE = "DELETE FROM tblResponsesSingleD_E";
        String dResponsesTableE = "DELETE FROM tblResponsesTableD_E";

        DbBase.executeBlock(new SqlCommand(new String[]{uQuestionnaireResponse, dQuestionnaireResponse, dResponsesH, dResponsesSingle, dResponsesTable, dResponsesSingleE, dResponsesTableE}));
    }

    /**
     * Commits the working copy. Permanent rows for the responses in tmpQuestionnaireResponse are
     * deleted first, then headers with Status 2 and all _E answers are copied in, and finally the
     * tmp headers and _E tables are emptied.
     */
    public static void saveWorkingSet() {
        String dQuestionnaireResponse = "DELETE FROM tblQuestionnaireResponse WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";
        String dResponsesH = "DELETE FROM tblResponsesH WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";
        String dResponsesSingleD = "DELETE FROM tblResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";
        String dResponsesTableD = "DELETE FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";

        // Stamps Dlm with the current time, Edit 0 and SyncStatus 1. OrgStructureID is filled only
        // when both Visit_Id and BVisitID are non-null.
        String rQuestionnaireResponse = "REPLACE INTO tblQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,Dlm,Edit,SyncStatus,OrgStructureID) "
                + "SELECT qr.Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,julianday('now','localtime'),0,1,"
                + "case when Visit_Id is null or BVisitID is null then null else (select OrgStructureID from tblMobileModuleUser limit 1) end "
                + "FROM tmpQuestionnaireResponse qr INNER JOIN tmpResponsesH rH on qr.Response_Id = rH.Response_Id "
                + "WHERE rH.Status = 2 ";
        String rResponsesH = "REPLACE INTO tblResponsesH(Response_Id,Document_Id,Dlm,Status) "
                + "SELECT Response_Id,Document_Id,Dlm,Status "
                + "FROM tmpResponsesH WHERE Status = 2";


        // Takes answers from tblResponsesSingleD_E, not from the tmp detail tables, for any
        // response still in tmpResponsesH; NULL answers are skipped.
        String rResponsesSingleD = "REPLACE INTO tblResponsesSingleD(Response_Id,Item_Id,ResponseValue) "
                + "SELECT rsd.Response_Id,Item_Id,ResponseValue "
                + "FROM tblResponsesSingleD_E rsd INNER JOIN tmpResponsesH rH on rsd.Response_Id = rH.Response_Id "
                + "WHERE ResponseValue NOTNULL";

        String rResponsesTableD = "REPLACE INTO tblResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) "
                + "SELECT rtd.Response_Id,Item_Id,Reference_Id,ResponseValue "
                + "FROM tblResponsesTableD_E rtd INNER JOIN tmpResponsesH rH on rtd.Response_Id = rH.Response_Id ";

        String dTmpQuestionnaireResponse = "DELETE FROM tmpQuestionnaireResponse";
        String dTmpResponsesH = "DELETE FROM tmpResponsesH";
        String dResponsesSingleDE = "DELETE FROM tblResponsesSingleD_E";
        String dResponsesTableDE = "DELETE FROM tblResponsesTableD_E";

        // The deletes keyed on tmpQuestionnaireResponse and the copies joined to tmpResponsesH
        // must precede the statements that empty those tables, which is why the tmp and _E deletes
        // come last.
        DbBase.executeBlock(new SqlCommand(new String[]{dQuestionnaireResponse, dResponsesH, dResponsesSingleD, dResponsesTableD, rQuestionnaireResponse, rResponsesH, rResponsesSingleD, rResponsesTableD, dTmpQuestionnaireResponse, dTmpResponsesH, dResponsesSingleDE, dResponsesTableDE}));
    }

    /**
     * Sets every tmp header to Status 2, so saveWorkingSet will copy them, and moves the tmp
     * answers into the _E tables, where a later makeWorkingSet reloads them.
     */
    public static void localSave() {
        String rQuestionnaireResponse = "UPDATE tmpResponsesH SET Status = 2";
        // Rows whose Deleted is not 0 are left out, and REPLACE overwrites the _E row with the
        // same key, so the newest edit wins.
        String rs_e = "REPLACE INTO tblResponsesSingleD_E(Response_Id, Item_Id, ResponseValue) SELECT Response_Id, Item_Id, ResponseValue FROM tmpResponsesSingleD WHERE Deleted=0 ";
        String rt_e = "REPLACE INTO tblResponsesTableD_E(Response_Id,Item_Id,Reference_Id,ResponseValue) SELECT  Response_Id,Item_Id,Reference_Id,ResponseValue FROM tmpResponsesTableD WHERE Deleted=0";

        // The tmp detail tables are emptied only after their rows have been copied to the _E
        // tables by the two statements before them in the block.
        String rs = "DELETE FROM tmpResponsesSingleD";
        String rt = "DELETE FROM tmpResponsesTableD";

        DbBase.executeBlock(new SqlCommand(new String[]{rQuestionnaireResponse, rs_e, rt_e, rs, rt}));
    }
}
