/*
 * Keeps a working copy of questionnaire responses in tmp tables, loads it, saves it and discards
 * it. The makeWorkingSet overloads fill tmpResponsesH, tmpQuestionnaireResponse and the two detail
 * tables (tmpResponsesSingleD, tmpResponsesTableD) from permanent or _E tables, then return the
 * first header through makeQRList. localSave marks headers with Status 2, moves the details into
 * the _E tables and clears the tmp detail tables. saveWorkingSet then copies only Status-2 rows
 * into the permanent tables and empties the working set. deleteWorkingSet and
 * localDeleteWorkingSet discard it instead, so the tmp tables are shared state between all these
 * calls.
 */
package com.solroren.sw.general.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.QRModel;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQResponses {

    /**
     * Column positions in the SELECT built by makeQRList; they must follow the order Document_Id,
     * Response_Id, Name, Draft, CurrentPosition of that query.
     */
    protected final static int IDX_DOCUMENT_ID = 0;
    protected final static int IDX_RESPONSE_ID = 1;
    protected final static int IDX_NAME = 2;
    protected final static int IDX_IS_DRAFT = 3;
    protected final static int IDX_CURRENT_POS = 4;

    /**
     * Column list for the header row; the SELECTs appended to it must yield Document_Id,
     * Response_Id, Dlm and Status in that order.
     */
    private static final String sRESPONSES_H_HEADER =
            "INSERT INTO tmpResponsesH(Document_Id,Response_Id,Dlm,Status) ";

    /**
     * Column list for the working response row; the visit and non-visit SELECTs appended to it
     * each return twelve values in this order.
     */
    private static final String sQUESTIONNAIRE_RESPONSES_HEADER =
            "INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,RequestID,Dlm,Edit,Draft,CurrentPosition,SyncStatus) ";

    /**
     * Copies the stored single-answer details of the working header for the document, marking each
     * as Selected.
     */
    private static final String sFILL_VISIT_SINGLE_RESPONSES =
            "INSERT INTO tmpResponsesSingleD" +
                    "(Response_Id,Item_Id,ResponseValue,ExternalCode,Selected) " +
                    "SELECT Response_Id,Item_Id,ResponseValue,ExternalCode,1 FROM tblResponsesSingleD " +
                    "WHERE Response_Id = " +
                    "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]')";

    /**
     * Copies the stored table-answer details of every working header for the document.
     */
    private static final String sFILL_VISIT_TABLE_RESPONSES =
            "INSERT INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode) " +
                    "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode FROM tblResponsesTableD " +
                    "WHERE Response_Id IN" +
                    "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]')";

    /**
     * Used when the working set already exists: reloads single answers kept by localSave in the _E
     * table, overwriting tmp rows with the same key.
     */
    private static final String sDATA_PRESENT_SINGLE_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue,Selected) " +
                    "SELECT Response_Id,Item_Id,ResponseValue,1 FROM tblResponsesSingleD_E " +
                    "WHERE Response_Id IN" +
                    "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]') ";

    /**
     * Table-answer counterpart of the reload above, reading from tblResponsesTableD_E.
     */
    private static final String sDATA_PRESENT_TABLE_RESPONSES =
            "REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) " +
                    "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue FROM tblResponsesTableD_E " +
                    "WHERE Response_Id IN" +
                    "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]') ";

    /**
     * Sets SyncStatus to 0 on permanent responses now held in the working set; getDeleteWorkingSet
     * sets them back to 1 when the set is discarded.
     */
    private static final String sUPDATE_SYNCED_RESPONSES =
            "UPDATE tblQuestionnaireResponse SET SyncStatus=0 " +
                    "WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";

    /**
     * Picks the response id already stored for this visit and document, or the GUID put in for
     * [response_id] when none exists. The document must be valid today, have Type 0, and list both
     * the visit's outlet (ItemTypeId 0) and its customer (ItemTypeId 4) as subjects. Dlm is the
     * current local time and Status starts at 0.
     */
    private static final String sGET_VISIT_RESPONSES_H =
            "SELECT h.Document_id, ifnull(r.Response_id, '[response_id]'), julianday('now','localtime'), 0 " +
                    "FROM tblDocuments h, tblQuestionnaireOnVisit p " +
                    "LEFT JOIN " +
                    "(SELECT rh.Document_id Document_id,rh.Response_id Response_id FROM tblQuestionnaireResponse rq, tblResponsesH rh WHERE rq.Visit_id=[visitId] AND rh.Response_id=rq.Response_id) r " +
                    "ON h.Document_id=r.Document_id " +
                    "WHERE h.Document_id=p.Document_id " +
                    "AND h.Document_Id = '[document_id]' " +
                    "AND julianday('now','localtime','start of day') BETWEEN p.ValidFromDate AND p.ValidToDate " +
                    "[obligatoryFilter]" +
                    "AND p.Type=0 AND EXISTS" +
                    "(" +
                    "SELECT 1 FROM tblOutletCardH ch, tblDocumentSubjects m, tblDocumentSubjects mc " +
                    "WHERE ch.OLCard_id=[visitId] " +
                    "AND h.Document_id=m.Document_id " +
                    "AND m.ItemTypeId=0 " +
                    "AND ch.OL_id=cast(m.ItemId as int) " +
                    "AND h.Document_id=mc.Document_id " +
                    "AND mc.ItemTypeId=4 " +
                    "AND ch.Cust_id=cast(mc.ItemId as int)" +
                    ")";

    /**
     * Builds the working response for a visit only while the outlet card row has Edit=1; Draft
     * falls back to 0 and CurrentPosition comes from any stored response with the same id. LIMIT 1
     * keeps a single row.
     */
    private static final String sGET_VISIT_QUESTIONNAIRE_RESPONSES =
            "SELECT h.Response_Id, OLCard_id, NULL, NULL, NULL, NULL, NULL, h.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 " +
                    "FROM tmpResponsesH h, tblOutletCardH c " +
                            "LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=h.Response_Id " +
                            "WHERE c.OLCard_id=[visitId] " +
                            "AND c.Edit=1 " +
                            "AND Document_Id = '[document_id]' " +
                            "LIMIT 1";

    /**
     * Header for a document outside a visit; it always takes a fresh response id, so no earlier
     * response is reused here.
     */
    private static final String sGET_NOT_VISIT_RESPONSES_H =
            "SELECT Document_id, '[response_id]', julianday('now','localtime'), 0 " +
                    "FROM tblDocuments " +
                    "WHERE Document_id = '[documentId]'";

    /**
     * The [response_id] placeholder here fills the RequestID column and is replaced with the
     * quoted request id or NULL. BVisitID is the lowest id in tblVisits_E, Merch_id comes from the
     * first user row, and Date is the start of today.
     */
    private static final String sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES =
            "SELECT r.Response_Id, NULL, (SELECT min(BVisitID) FROM tblVisits_E LIMIT 1), NULL, (SELECT Merch_id FROM tblMobileModuleUser LIMIT 1), julianday('now','localtime','start of day'), [response_id], r.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 " +
                    "FROM tmpResponsesH r " +
                    "LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=r.Response_Id " +
                    "WHERE Document_id = '[documentId]'";

    /**
     * Only the tmp row changes; the position reaches tblQuestionnaireResponse later through
     * getSaveWorkingSet.
     */
    private static final String sUPDATE_CURRENT_POS =
            "UPDATE tmpQuestionnaireResponse SET CurrentPosition=[currentPos] WHERE Response_id='[response_id]'";

    /**
     * A nonzero count means a working response already exists for the document, so the
     * makeWorkingSet methods only reload details rather than rebuilding headers.
     */
    private static final String sGET_DATA_PRESENCE =
            "SELECT count(*) FROM tmpQuestionnaireResponse qr " +
                    "INNER JOIN tmpResponsesH r on r.Response_Id = qr.Response_Id " +
                    "WHERE Document_Id = '[questionnaire_id]'";

    /**
     * Pre-fills single answers from the newest stored header of the same document, but only when
     * that header's day falls within the document's current period from sVALIDITY_PERIOD.
     */
    private static final String sMERCH_SINGLE_RESPONSES =
                    "REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue,Selected) " +
                    "SELECT r.Response_Id, d.Item_Id, d.ResponseValue,1 FROM tmpResponsesH r, tblResponsesH h, ([validity_period]) t, tblResponsesSingleD d " +
                    "WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo AND h.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=h.Document_id) AND d.Response_Id=h.Response_Id";

    /**
     * Table-answer counterpart of sMERCH_SINGLE_RESPONSES, using the same latest-header and period
     * rules.
     */
    private static final String sMERCH_TABLE_RESPONSES =
            "REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue) " +
                    "SELECT r.Response_Id, d.Item_Id, d.Reference_Id, d.ResponseValue FROM tmpResponsesH r, tblResponsesH h, ([validity_period]) t, tblResponsesTableD d " +
                    "WHERE r.Document_id=h.Document_id AND r.Document_id=t.Document_id AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo AND h.DLM=(SELECT max(DLM) FROM tblResponsesH WHERE Document_id=h.Document_id) AND d.Response_Id=h.Response_Id";

    /**
     * Copies into the working header the single answers of the latest stored response, by Dlm, for
     * this document and request id.
     */
    private static final String sOUTLET_REQUEST_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue,Selected) " +
            "SELECT rh.Response_Id, rs.Item_Id, rs.ResponseValue,1 FROM tblResponsesSingleD rs " +
            "INNER JOIN tmpResponsesH rh ON rh.Document_Id = '[questionnaire_id]' " +
            "WHERE rs.Response_Id = " +
                    "(SELECT qr.Response_Id FROM tblQuestionnaireResponse qr " +
                    "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
                    "WHERE rh.Document_Id = '[questionnaire_id]' " +
                    "AND qr.RequestID = '[request_id]' " +
                    "ORDER BY qr.Dlm DESC LIMIT 1)";

    /**
     * Returns the current DateFrom and DateTo per document from Cycle; any other Cycle uses
     * ValidFromDate and ValidToDate. For Weekly on a Wednesday, DateFrom goes back 7 days, forward
     * to Sunday, then +1 day, which gives the Monday two days ago. DateTo moves forward to the
     * coming Sunday. For Quarterly in May, (5-1)/3*3 = 3, so the range runs from start of year +3
     * months to start of year +6 months -1 day.
     */
    private static final String sVALIDITY_PERIOD =
            "SELECT Document_Id, " +
                    "CASE Cycle " +
                    "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +    // Daily
                    "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +    // Weekly
                    "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +    // Bi-Weekly
                    "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +    // Monthly
                    "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " + // Quarterly
                    "ELSE ValidFromDate END DateFrom," +
                    "CASE Cycle " +
                    "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                    "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                    "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                    "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                    "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                    "ELSE ValidToDate END DateTo" +
                    " FROM tblQuestionnaireOnVisit";

    /**
     * The second branch counts stored drafts only when the working set holds no non-draft row for
     * the visit. This lets a finished response in memory hide a draft saved earlier.
     */
    private static final String sHAS_DRAFT_QUESTIONNAIRE =
            "SELECT 1 FROM tmpQuestionnaireResponse WHERE Draft AND Visit_Id=[OlCard_Id] " +
                    "UNION ALL " +
                    "SELECT 1 FROM tblQuestionnaireResponse WHERE Draft AND Visit_Id=[OlCard_Id] " +
                    "AND NOT EXISTS (SELECT 1 FROM tmpQuestionnaireResponse WHERE NOT Draft AND Visit_Id=[OlCard_Id])";

    /**
     * Passes when the document must be filled at every visit, or this visit already has a response
     * on a card with Edit=0. It also passes when no other visit to the same outlet today has a
     * response for the document.
     */
    private static final String sVISIT_OBLIGATORY_MODE =
            " AND (p.NeedOfFillingInAtEveryVisit!=0 OR EXISTS" +
                    "(" +
                    "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och " +
                    "WHERE h.Document_id=rh.Document_id " +
                    "AND rh.Response_id=rq.Response_id " +
                    "AND rq.Visit_id=och.OLCard_id " +
                    "AND rq.Visit_id=[visitId] " +
                    "AND och.Edit=0" +
                    ")" +
                    "OR NOT EXISTS" +
                    "(" +
                    "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och " +
                    "WHERE h.Document_id=rh.Document_id " +
                    "AND rh.Response_id=rq.Response_id " +
                    "AND rq.Visit_id=och.OLCard_id " +
                    "AND rq.Visit_id!=[visitId] " +
                    "AND och.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE OLCard_id=[visitId])" +
                    "AND date(och.OlCardDate)=date('now','localtime')" +
                    ")" +
                    ")";

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal, for example a'b
     * becomes a''b; null stays null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * True when the working set holds any response row, whatever its document or status.
     */
    public static boolean hasUnsavedData() {
        boolean result = false;
        CursorOrder cursorOrder = new CursorOrder(new SqlCommand("SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1"));
        final Cursor cursor = DbBase.open(cursorOrder);
        if (cursor != null) {
            result = cursor.getCount() > 0 ? true : false;
            cursor.close();
        }

        return result;
    }

    /**
     * getResponseId must not be null, because String.replace throws NullPointerException on a null
     * replacement.
     */
    public static void saveCurrentPos(QRModel questionnaireItem) {
        DbBase.execute(sUPDATE_CURRENT_POS
                .replace("[currentPos]", Integer.toString(questionnaireItem.getCurrentPosition()))
                .replace("[response_id]", escapeQuotes(questionnaireItem.getResponseId())));
    }

    /**
     * Check draft questionnaires by OlCard_Id in memory and in db, if not exists draft questionnaire in memory
     * @param olCard_Id
     * @return if exists draft questionnaire
     */
    public static boolean hasDraftQuestionnaire(long olCard_Id) {
        boolean result = false;
        // Any returned row, from either branch of the UNION, counts as a draft.
        final Cursor cursor = DbBase.open(sHAS_DRAFT_QUESTIONNAIRE.replace("[OlCard_Id]", Long.toString(olCard_Id)));
        if (cursor != null) {
            result = cursor.getCount() > 0 ? true : false;
            cursor.close();
        }

        return result;
    }

    /**
     * Builds the working set for a document tied to an event execution session rather than a
     * visit, and returns its header via makeQRList.
     */
    public static QRModel makeWorkingSet(String questionnaireId) {
        boolean isDataAlreadyPresent = false;
        String questionnaireIdText = escapeQuotes(questionnaireId);
        CursorOrder cursorOrder = new CursorOrder(new SqlCommand(sGET_DATA_PRESENCE.replace("[questionnaire_id]", questionnaireIdText)));
        Cursor presenceCursor = DbBase.open(cursorOrder);
        if (presenceCursor != null) {
            // An empty cursor leaves isDataAlreadyPresent false, so the set is built from scratch.
            if (presenceCursor.moveToFirst())
                isDataAlreadyPresent = presenceCursor.getInt(0) != 0;
            presenceCursor.close();
        }

        // Headers, response rows and details are inserted in one transaction, so a failure part
        // way leaves no partial working set.
        if (!isDataAlreadyPresent) {
            // A header reuses the response id stored for a session, or gets a temporary 'rowid'
            // plus row number id. The document must be valid today, have Type 0, and name an
            // outlet of a session as subject. If it lists event types (ItemTypeId 3), an event of
            // one of them must have a session.
            String querySQL = sRESPONSES_H_HEADER +
                 "SELECT h.Document_id, ifnull(r.Response_id, 'rowid' || h.rowid), julianday('now', 'localtime'), 0 " +
                "FROM tblDocuments h, tblQuestionnaireOnVisit p " +
                "LEFT JOIN( " +
                "SELECT rh.Document_id Document_id, rh.Response_id Response_id " +
                "FROM tblQuestionnaireResponse rq, tblResponsesH rh, tblEventExecutionSessionH_E eh " +
                "WHERE rq.SessionId = eh.SessionId AND rh.Response_id = rq.Response_id " +
                ") r ON h.Document_id = r.Document_id " +
                "WHERE h.Document_id = p.Document_id " +
                "AND h.Document_Id = '" + questionnaireIdText + "' " +
                "AND julianday('now', 'localtime', 'start of day')BETWEEN p.ValidFromDate AND p.ValidToDate " +
                "AND p.Type = 0 AND EXISTS( " +
                "SELECT 1 FROM tblEventExecutionSessionH_E eh, tblDocumentSubjects m, tblEventExecutionSessionD_E ed " +
                "WHERE h.Document_id = m.Document_id " +
                "AND eh.SessionId = ed.SessionId AND m.ItemTypeId=0 AND cast(m.ItemId as int) = ed.ItemId AND ed.ItemTypeId = "
                + DbEventCategoryType.ITEM_TYPE_OUTLETS_ID + ") AND (NOT EXISTS" +
                "(SELECT 1 FROM tblDocumentSubjects et WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3) " +
                "OR EXISTS(SELECT 1 FROM tblDocumentSubjects et INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                "WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3))";

            // Takes the SessionId of the first joined session row; Edit and SyncStatus start at 0,
            // and visit, merch and date columns stay NULL.
            String querySQLHeader = "INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,Dlm,Edit,SyncStatus) " +
                    "SELECT Response_Id, NULL, NULL, SessionId, NULL, NULL, rh.Dlm, 0, 0 " +
                    "FROM tmpResponsesH rh, tblEventExecutionSessionH_E eh " +
                    "WHERE Document_Id = '" + questionnaireIdText + "' " +
                    "LIMIT 1";

            // Wrapping all the inserts in one transaction means a failure rolls back the headers
            // as well as the details.
            DbBase.beginTransaction();
            try {
                DbBase.execute(querySQL);
                // Responses without a stored id get a fresh GUID in place of the temporary rowid one
                Cursor rowidCursorOrderCursor = DbBase.open("SELECT Response_Id FROM tmpResponsesH WHERE Response_Id LIKE 'rowid%' AND Document_Id = '" + questionnaireIdText + "'");
                if (rowidCursorOrderCursor != null) {
                    if (rowidCursorOrderCursor.moveToFirst())
                        do {
                            DbBase.execute(String.format("UPDATE tmpResponsesH SET Response_Id='%s' WHERE Response_Id='%s' AND Document_Id = '%s'", escapeQuotes(Commons.makeNewGuidForDB()), escapeQuotes(rowidCursorOrderCursor.getString(0)), questionnaireIdText));
                        } while (rowidCursorOrderCursor.moveToNext());
                    rowidCursorOrderCursor.close();
                }

                // Runs after the GUID swap so the response row takes the final id rather than the
                // temporary one.
                DbBase.execute(querySQLHeader);
                // Details are copied only after the ids are final, since they are matched by
                // Response_Id against tmpResponsesH.
                DbBase.execute("INSERT INTO tmpResponsesSingleD" +
                        "(Response_Id,Item_Id,ResponseValue,ExternalCode) " +
                        "SELECT Response_Id,Item_Id,ResponseValue,ExternalCode FROM tblResponsesSingleD " +
                        "WHERE Response_Id IN" +
                        "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + questionnaireIdText + "')");
                DbBase.execute("INSERT INTO tmpResponsesTableD" +
                        "(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode) " +
                        "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode FROM tblResponsesTableD " +
                        "WHERE Response_Id IN" +
                        "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + questionnaireIdText + "')");
                // Runs last so it sees every response id now in the working set.
                DbBase.execute(sUPDATE_SYNCED_RESPONSES);
                DbBase.setTransactionSuccessful();
            } finally {
                DbBase.endTransaction();
            }
        } else {
            // Plain INSERT here, unlike the REPLACE used by realMakeWorkingSet in the same case.
            DbBase.execute("INSERT INTO tmpResponsesSingleD" +
                    "(Response_Id,Item_Id,ResponseValue,ExternalCode) " +
                    "SELECT Response_Id,Item_Id,ResponseValue,ExternalCode FROM tblResponsesSingleD_E " +
                    "WHERE Response_Id IN" +
                    "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + questionnaireIdText + "') ");
            DbBase.execute("INSERT INTO tmpResponsesTableD" +
                    "(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode) " +
                    "SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode FROM tblResponsesTableD_E " +
                    "WHERE Response_Id IN" +
                    "(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + questionnaireIdText + "') ");
        }

        return makeQRList(questionnaireId);
    }
    /**
     * Non-visit working set; with the flag set it pre-fills from the latest response of the
     * current period, otherwise the details start empty.
     */
    public static QRModel makeWorkingSet(String documentId, boolean fillerFromPrevResponse) {
        return realMakeWorkingSet(0l, false, fillerFromPrevResponse, documentId, 0l, null);
    }

    /**
     * Visit working set with no obligatory filter; the outlet and request arguments are unused on
     * this path.
     */
    public static QRModel makeWorkingSet(long visitId, String documentId) {
        return realMakeWorkingSet(visitId, false, false, documentId, 0l, null);
    }

    /**
     * An outletId of 0 or less becomes Integer.MIN_VALUE, so realMakeWorkingSet still copies the
     * request's answers but skips DbPreInitDocumentItems.init. For example 0 copies only, while 42
     * runs init and then copies.
     */
    public static QRModel makeWorkingSet(long outletId, String documentId, String requestId) {
        return realMakeWorkingSet(0l, false, false, documentId, outletId > 0 ? outletId : Integer.MIN_VALUE, requestId);
    }

    /**
     * Shared builder for the three overloads; a visitId of 0 selects the non-visit path.
     * documentId must not be null, because it is placed into the SQL through String.replace.
     */
    private static QRModel realMakeWorkingSet(long visitId, boolean isVisitObligatory, boolean fillerFromPrevResponse, String documentId, long outletId, String requestId) {
        boolean isVisitSurvey = visitId != 0l;
        String visitObligatoryFilter = isVisitObligatory ? "AND p.isObligatory!=0 " : "";
        boolean isDataAlreadyPresent = false;
        String documentIdText = escapeQuotes(documentId);
        String requestIdText = escapeQuotes(requestId);
        final Cursor presenceCursor = DbBase.open(sGET_DATA_PRESENCE.replace("[questionnaire_id]", documentIdText));
        if (presenceCursor != null) {
            if (presenceCursor.moveToFirst())
                isDataAlreadyPresent = presenceCursor.getInt(0) != 0;
            presenceCursor.close();
        }

        // When no working response exists yet, headers and the response row are built first and
        // details are copied afterwards.
        if (!isDataAlreadyPresent) {
            String querySQL = sRESPONSES_H_HEADER;
            String querySQLHeader = sQUESTIONNAIRE_RESPONSES_HEADER;
            if (isVisitSurvey) {
                // The GUID is made before the query runs, so it is used only if no stored response
                // id is found for the visit.
                querySQL += sGET_VISIT_RESPONSES_H.replace("[response_id]", Commons.makeNewGuidForDB());
                if (isVisitObligatory)
                    querySQL += sVISIT_OBLIGATORY_MODE;
                querySQL = querySQL
                        .replace("[obligatoryFilter]", visitObligatoryFilter)
                        .replace("[visitId]", String.valueOf(visitId))
                        .replace("[document_id]", documentIdText);
                querySQLHeader += sGET_VISIT_QUESTIONNAIRE_RESPONSES
                        .replace("[visitId]", String.valueOf(visitId))
                        .replace("[document_id]", documentIdText);
            } else {
                querySQL += sGET_NOT_VISIT_RESPONSES_H
                        .replace("[response_id]", Commons.makeNewGuidForDB())
                        .replace("[documentId]", documentIdText);
                // An empty or null requestId puts SQL NULL into RequestID instead of a quoted
                // string.
                querySQLHeader += sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES
                        .replace("[response_id]", TextUtils.isEmpty(requestId) ? "NULL" : "'" + requestIdText + "'")
                        .replace("[documentId]", documentIdText);
            }

            DbBase.beginTransaction();
            try {

                DbBase.execute(querySQL);
                DbBase.execute(querySQLHeader);
                if (isVisitSurvey) {
                    DbBase.execute(sFILL_VISIT_SINGLE_RESPONSES.replace("[questionnaire_id]", documentIdText));
                    DbBase.execute(sFILL_VISIT_TABLE_RESPONSES.replace("[questionnaire_id]", documentIdText));
                } else {
                    if (fillerFromPrevResponse) {
                        DbBase.execute(sMERCH_SINGLE_RESPONSES.replace("[validity_period]", sVALIDITY_PERIOD));
                        DbBase.execute(sMERCH_TABLE_RESPONSES.replace("[validity_period]", sVALIDITY_PERIOD));
                    } else if (outletId > 0 || outletId == Integer.MIN_VALUE) {
                        if(outletId > 0) {
                            // Called inside the open transaction, before the request answers are
                            // copied, for a positive outlet id only.
                            DbPreInitDocumentItems.init(documentId, outletId);
                        }
                        DbBase.execute(sOUTLET_REQUEST_RESPONSES
                                .replace("[questionnaire_id]",documentIdText)
                                .replace("[request_id]", requestIdText));
                    }
                }
                // Runs after all inserts so every response id in the working set is covered.
                DbBase.execute(sUPDATE_SYNCED_RESPONSES);
                DbBase.setTransactionSuccessful();
            } finally {
                DbBase.endTransaction();
            }
        } else {

            // REPLACE lets answers kept by localSave overwrite any tmp rows with the same key.
            DbBase.execute(sDATA_PRESENT_SINGLE_RESPONSES.replace("[questionnaire_id]", documentIdText));
            DbBase.execute(sDATA_PRESENT_TABLE_RESPONSES.replace("[questionnaire_id]", documentIdText));
        }

        return makeQRList(documentId);
    }

    /**
     * Reads the response header of the working set, optionally filtered by document
     *
     * @param documentId document id, or null for any document
     * @return the first response header by document name, or null if there is none
     */
    private static QRModel makeQRList(String documentId) {
        // The inner joins need a tmpQuestionnaireResponse row and a tblDocuments row, so a header
        // without them is never returned. Rows are sorted by name with the LOCALIZED collation,
        // and only the first one is read.
        final String queryQRList = "SELECT h.Document_Id, h.Response_Id, d.Name, qr.Draft, qr.CurrentPosition " +
                "FROM tmpResponsesH h, tblDocuments d, tmpQuestionnaireResponse qr " +
                "WHERE qr.Response_Id=h.Response_Id AND h.Document_id=d.Document_id " + (documentId == null ? "" : "AND h.Document_id = '" + escapeQuotes(documentId) + "' ") +
                " ORDER BY d.Name COLLATE LOCALIZED ";
        QRModel item = null;
        final Cursor qrList = DbBase.open(queryQRList);
        if (qrList != null) {
            if (qrList.moveToFirst()) {
                // A Draft value of 1 is passed to the constructor as false; any other value,
                // including 0, is passed as true.
                item = new QRModel(qrList.getString(IDX_DOCUMENT_ID), qrList.getString(IDX_RESPONSE_ID),
                        qrList.getString(IDX_NAME), qrList.getInt(IDX_IS_DRAFT) == 1 ? false : true, qrList.getInt(IDX_CURRENT_POS));
            }
            qrList.close();
        }
        return item;
    }

    public static void localDeleteWorkingSet() {
        // Keeps headers already marked Status 2 by localSave, and their response rows, so a later
        // saveWorkingSet can still store them. The response delete must come first because its
        // subquery reads the header status.
        final String deleteWorkingSet[] = {
                "DELETE FROM tmpQuestionnaireResponse WHERE Response_Id IN (SELECT Response_Id FROM tmpResponsesH where status = 0)",
                "DELETE FROM tmpResponsesH where status = 0",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD"
        };
        DbBase.executeBlock(new SqlCommand(deleteWorkingSet));
    }

    /**
     * Discards the whole working set, including the _E detail tables.
     */
    public static void deleteWorkingSet() {
        DbBase.executeBlock(new SqlCommand(getDeleteWorkingSet()));
    }

    /**
     * Queries that discard the working set
     */
    public static String[] getDeleteWorkingSet() {
        // The UPDATE must run before tmpQuestionnaireResponse is emptied, because its subquery
        // reads the ids from there.
        final String deleteWorkingSet[] = {
                "UPDATE tblQuestionnaireResponse SET SyncStatus=1 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tmpQuestionnaireResponse",
                "DELETE FROM tmpResponsesH",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD",
                "DELETE FROM tblResponsesSingleD_E",
                "DELETE FROM tblResponsesTableD_E"
        };

        return deleteWorkingSet;
    }

    public static void saveWorkingSet() {
        DbBase.executeBlock(new SqlCommand(getSaveWorkingSet()));
    }
    /**
     * Queries that store the working set into the permanent tables
     */
    public static String[] getSaveWorkingSet() {
        // Stored rows for the working ids are deleted first and then rewritten. Only headers with
        // Status 2 are copied. Ol_id comes from the outlet card with Edit=1, and SyncStatus
        // becomes 0 for drafts and 1 otherwise. OrgStructureID is set only when both Visit_Id and
        // BVisitID are present, and single answers with a NULL ResponseValue are skipped.
        final String saveWorkingSet[] = {
                "DELETE FROM tblQuestionnaireResponse WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesH WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "REPLACE INTO tblQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,ActualScore,RequestID,Dlm,Ol_id,Edit,Draft,CurrentPosition,SyncStatus,OrgStructureID) " +
                        "SELECT qr.Response_Id, Visit_Id, BVisitID, SessionId, Merch_id, Date," +
                        "ActualScore, RequestID, julianday('now','localtime'), " +
                        "(SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1), 0, qr.Draft, " +
                        "qr.CurrentPosition, CASE WHEN qr.Draft THEN 0 ELSE 1 END, " +
                        "CASE WHEN Visit_Id is null or BVisitID is null THEN null " +
                        "ELSE (select OrgStructureID from tblMobileModuleUser limit 1) END " +
                        "FROM tmpQuestionnaireResponse qr " +
                        "INNER JOIN tmpResponsesH rH on qr.Response_Id = rH.Response_Id " +
                        "WHERE rH.Status = 2 ",
                "REPLACE INTO tblResponsesH(Response_Id,Document_Id,Dlm,Status) SELECT Response_Id,Document_Id,Dlm,Status FROM tmpResponsesH WHERE Status = 2",
                "REPLACE INTO tblResponsesSingleD(Response_Id,Item_Id,ResponseValue,ExternalCode) SELECT rsd.Response_Id,Item_Id,ResponseValue,ExternalCode FROM tblResponsesSingleD_E rsd INNER JOIN tmpResponsesH rH on rsd.Response_Id = rH.Response_Id WHERE ResponseValue NOTNULL",
                "REPLACE INTO tblResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode) SELECT rtd.Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode FROM tblResponsesTableD_E rtd INNER JOIN tmpResponsesH rH on rtd.Response_Id = rH.Response_Id ",
                "DELETE FROM tmpQuestionnaireResponse",
                "DELETE FROM tmpResponsesH",
                "DELETE FROM tblResponsesSingleD_E",
                "DELETE FROM tblResponsesTableD_E"
        };
        return saveWorkingSet;
    }

    // Save questionnaire and update status
    public static void localSave(String response_Id, boolean isDraft) {
        // A null response_Id leaves the filter empty, so every working header and response is
        // updated.
        final String sFILTER = (response_Id == null ? "" : " WHERE Response_Id='" + escapeQuotes(response_Id) + "' ");
        // Content ids linked to deleted single answers, where EntityId is the Item_Id concatenated
        // with the Response_Id.
        final String SQL_LOCAL_AFTER_SAVE_CONTENTS = "SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN (SELECT Item_Id||Response_Id FROM tmpResponsesSingleD WHERE Deleted)";
        // The three content updates read tmpResponsesSingleD, so they must stay before the deletes
        // that empty it. tmpResponsesH and tmpQuestionnaireResponse are left in place for
        // getSaveWorkingSet.
        final String[] localSave = {
                "UPDATE tmpResponsesH SET Status = 2 " + sFILTER,
                "UPDATE tmpQuestionnaireResponse SET Draft=" + Integer.toString(isDraft ? 1 : 0) + sFILTER,
                "DELETE FROM tblResponsesSingleD_E WHERE Item_Id IN (SELECT Item_Id FROM tmpResponsesSingleD WHERE Deleted=1)",
                "DELETE FROM tblResponsesTableD_E WHERE Item_Id IN (SELECT Item_Id FROM tmpResponsesTableD WHERE Deleted=1)",
                "REPLACE INTO tblResponsesSingleD_E(Response_Id, Item_Id, ResponseValue, ExternalCode) SELECT Response_Id, Item_Id, ResponseValue, ExternalCode FROM tmpResponsesSingleD WHERE " +
                        "Deleted=0 AND Selected=1",
                "REPLACE INTO tblResponsesTableD_E(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode)" +
                        " SELECT  Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode FROM tmpResponsesTableD WHERE " +
                        "Deleted=0",
                "UPDATE tblContent_E SET Status = 9 WHERE ContentID IN " + "(" + SQL_LOCAL_AFTER_SAVE_CONTENTS + ")",
                "UPDATE tblContentByEntity_E SET Status = 9 WHERE ContentID IN " + "(" + SQL_LOCAL_AFTER_SAVE_CONTENTS + ")",
                "UPDATE tblContentFiles_E SET Status = 9 WHERE ContentID IN " + "(" + SQL_LOCAL_AFTER_SAVE_CONTENTS + ")",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD"
        };
        DbBase.executeBlock(new SqlCommand(localSave));
    }

    /**
     * Removes the stored responses of a request. "IN" with the subquery covers every Response_Id.
     */
    public static void deleteOutletRequestResponses(String requestId) {
        // requestId must not be null, because String.replace throws NullPointerException on a null
        // replacement.
        String[] queries = getDeleteOutletRequestQueries();
        for (String query : queries) {
            DbBase.execute(query.replace("[request_id]", escapeQuotes(requestId)));
        }
    }

    /**
     * Removes working-set rows whose RequestID differs from the given one; rows whose RequestID is
     * NULL are kept, since NULL != 'x' is not true in SQL.
     */
    public static void clearUnnecessaryResponses(String requestId) {
        String[] queries = getOldOutletRequestQueries();
        for (String query : queries) {
            DbBase.execute(query.replace("[request_id]", escapeQuotes(requestId)));
        }
    }

    /**
     * Details and headers are deleted before tblQuestionnaireResponse, because their subqueries
     * find the response ids in that table.
     */
    private static final String[] getDeleteOutletRequestQueries() {
        return new String[]{
                "DELETE FROM tblResponsesTableD WHERE Response_Id IN (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')"
                , "DELETE FROM tblResponsesSingleD WHERE Response_Id IN (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')"
                , "DELETE FROM tblResponsesH WHERE Response_Id IN (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')"
                , "DELETE FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]'"
        };
    }

    /**
     * tmpQuestionnaireResponse is cleared last, because the earlier deletes look up response ids
     * in it.
     */
    private static final String[] getOldOutletRequestQueries() {
        return new String[]{
                "DELETE FROM tmpResponsesTableD WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')"
                , "DELETE FROM tmpResponsesSingleD WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')"
                , "DELETE FROM tmpResponsesH WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')"
                , "DELETE FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]'"
        };
    }
}
