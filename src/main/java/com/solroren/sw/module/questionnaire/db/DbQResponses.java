/*
 * Keeps a working copy of one questionnaire's answers in SQLite through MainDbProvider: the tmp
 * tables hold the response being edited, the tables ending in _E hold answers kept by localSave,
 * and the tbl tables hold saved responses. Each makeWorkingSet overload builds the working header
 * and questionnaire row when hasTmpDataAlreadyPresent finds none. It chooses visit, event-session,
 * request or plain queries and copies earlier answers in where that path calls for it, inside a
 * transaction or the one already open. It then returns the model from makeQRList. localSave marks
 * headers with Status 2 and moves detail rows into the _E tables, saveWorkingSet writes those into
 * the saved tables, and the delete methods empty the working tables. Statements are SQL strings
 * whose bracketed markers are filled with String.replace before execution.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.questionnaire.QRModel;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class DbQResponses {

    /**
     * Returned by hasDraftQuestionnaire when nothing is found. The same text is hard-coded as the
     * last fallback inside sHAS_DRAFT_QUESTIONNAIRE, so both must stay equal for callers that
     * compare against this constant.
     */
    public static final String NOT_FOUND = "not_found";

    /**
     * Column positions in the SELECT lists of makeQRList and getQRList (Document_Id, Response_Id,
     * Name, Draft, CurrentPosition); reordering those columns means changing these indexes with
     * them.
     */
    protected static final int IDX_DOCUMENT_ID       = 0;
    protected static final int IDX_RESPONSE_ID       = 1;
    protected static final int IDX_NAME              = 2;
    protected static final int IDX_IS_DRAFT          = 3;
    protected static final int IDX_CURRENT_POS       = 4;

    /**
     * Set by the static block below from another module and left empty when no module answers. It
     * is spliced into sHAS_DRAFT_QUESTIONNAIRE once, at class load.
     */
    protected static String ACT_QUESTIONNAIRE = "";
    /**
     * Item type id used to find the session's outlet in tblEventExecutionSessionD_E and in
     * prepareTmpData's subject check; while it stays -1 those queries compare ItemTypeId against
     * -1.
     */
    protected static int ITEM_TYPE_OUTLET = -1;

    // Constants are provided by other modules; must run before the queries that use them are built
    static {
        ModuleRequest questionnaireRequest = new ModuleRequest("SalesWorks.Mobile.Constants.QUESTIONNAIRE");
        ModuleRequest outletTypeRequest = new ModuleRequest("SalesWorks.Supervisor.Constants.DbEventCategoryType.ITEM_TYPE_OUTLETS_ID");
        ModuleManager.getInstance().sendRequest(questionnaireRequest);
        ModuleManager.getInstance().sendRequest(outletTypeRequest);
        // Each value is copied only if its request got a response, so the defaults above survive
        // otherwise. Java runs static initializers in source order, and this block sits above
        // sHAS_DRAFT_QUESTIONNAIRE, which reads ACT_QUESTIONNAIRE while it is built.
        if (questionnaireRequest.hasResponse()) {
            ACT_QUESTIONNAIRE = questionnaireRequest.getString("response");
        }
        if (outletTypeRequest.hasResponse()) {
            ITEM_TYPE_OUTLET = outletTypeRequest.getInt("response");
        }
    }

    /**
     * CTE prefix that pairs consecutive detail periods of each report period. The window spans the
     * current row and the next one, so periodDateFrom and periodDateTo cover two rows, and the
     * third column, named toChoose by the column list, is row_number % 2. Only odd rows give 1,
     * which sVALIDITY_PERIOD's join requires. Example: details A, B, C, D give spans A–B (row 1),
     * B–C (row 2, dropped), C–D (row 3), D alone (row 4, dropped). It must precede any statement
     * that embeds sVALIDITY_PERIOD, which references twoWeeksPeriods.
     */
    private static final String sVALIDITY_PERIOD_WITH_ODD_NUMBERS =
            "WITH twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS "
                    + "(SELECT min(DateFrom) OVER w AS periodDateFrom, "
                    +        "max(DateTo) OVER w AS periodDateTo, "
                    +        "(row_number() OVER w) % 2 AS odd_row_number "
                    +        "FROM tblReportPeriodDetails "
                    +        "WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) "
                    +        ") "
            ;

    /**
     * Yields one Document_Id with a DateFrom and DateTo per tblQuestionnaireOnVisit row, choosing
     * the range by Cycle. 'weekday 0' moves forward to the next Sunday, or stays if it is Sunday
     * already. On a Wednesday, Cycle 2 goes back 7 days, forward to the Sunday 3 days ago and adds
     * one day, giving this Monday through the coming Sunday; Cycle 3 starts a week earlier. Cycle
     * 5 in May computes (5-1)/3*3 = 3, giving April 1 through June 30. Cycles 8–11 take bounds
     * from the LEFT JOIN on today's period, NULL when none contains today; other values use
     * ValidFromDate and ValidToDate.
     */
    private static final String sVALIDITY_PERIOD = "SELECT Document_Id, "
            + "CASE Cycle "
            + " WHEN 1 THEN julianday('now', 'localtime', 'start of day') " //todayPeriod
            + " WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " //currentWeekPeriod
            + " WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " //currentTwoWeekPeriod
            + " WHEN 4 THEN julianday('now', 'localtime', 'start of month') " //currentMonthPeriod
            + " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " //quarterPeriod
            + " WHEN 8 THEN rpd.DateFrom "
            + " WHEN 9 THEN rpd.DateFrom "
            + " WHEN 10 THEN twp.periodDateFrom "
            + " WHEN 11 THEN rp.ReportPeriodDateFrom "
            + " ELSE ValidFromDate "
            + "END DateFrom, "
            + "CASE Cycle "
            + " WHEN 1 THEN julianday('now', 'localtime', 'start of day', '+1 day') " //todayPeriod
            + " WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " //currentWeekPeriod
            + " WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " //currentTwoWeekPeriod
            + " WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " //currentMonthPeriod
            + " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " //quarterPeriod
            + " WHEN 8 THEN rpd.DateTo "
            + " WHEN 9 THEN rpd.DateTo "
            + " WHEN 10 THEN twp.periodDateTo "
            + " WHEN 11 THEN rp.ReportPeriodDateTo "
            + " ELSE ValidToDate "
            + "END DateTo "
            + "FROM tblQuestionnaireOnVisit " +
            "LEFT JOIN tblReportPeriods rp ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
            "LEFT JOIN tblReportPeriodDetails rpd ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo " +
            "LEFT JOIN twoWeeksPeriods twp ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose ";

    /**
     * Copies the details of each document's newest saved header (max DLM) into
     * tmpResponsesSingleD, but only when that header's day lies within the document's range from
     * sVALIDITY_PERIOD. Rows are re-keyed to the working Response_Id from tmpResponsesH, and
     * MappedValue is kept from any tmp row already present for the same Item_Id. Both markers must
     * be replaced before execution.
     */
    private static final String sMERCH_SINGLE_RESPONSES =
            "[twoWeeksPeriods]"
                    + "REPLACE INTO tmpResponsesSingleD("
                    + "Response_Id,Item_Id,ResponseValue,Selected,MappedValue,ExternalCode,"
                    + "ResponseValueId, StepNumber,ScanMethod) "
                    + "SELECT r.Response_Id, d.Item_Id, d.ResponseValue, 1, tmp.MappedValue, d.ExternalCode, d.ResponseValueId, d.StepNumber, d.ScanMethod "
                    + "FROM tmpResponsesH r, tblResponsesH h, ([validity_period]) t, tblResponsesSingleD d "
                    + "INNER JOIN ( SELECT s.Document_id, max(s.DLM) DLM FROM tblResponsesH s GROUP BY s.Document_id ) dlm "
                    + "ON dlm.Document_id = h.Document_id AND dlm.DLM = h.DLM "
                    + "LEFT JOIN tmpResponsesSingleD tmp ON d.Item_Id = tmp.Item_Id "
                    + "WHERE r.Document_id=h.Document_id "
                    + "AND r.Document_id=t.Document_id "
                    + "AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo "
                    + "AND d.Response_Id=h.Response_Id";

    /**
     * Same selection as sMERCH_SINGLE_RESPONSES for table details, without the MappedValue lookup;
     * Reference_Id is copied as is.
     */
    private static final String sMERCH_TABLE_RESPONSES =
            "[twoWeeksPeriods]"
                    + "REPLACE INTO tmpResponsesTableD("
                    + "Response_Id,Item_Id,Reference_Id,ResponseValue,ResponseValueId, StepNumber,ScanMethod) "
                    + "SELECT r.Response_Id, d.Item_Id, d.Reference_Id, d.ResponseValue, d.ResponseValueId, d.StepNumber, d.ScanMethod "
                    + "FROM tmpResponsesH r, tblResponsesH h, ([validity_period]) t, tblResponsesTableD d "
                    + "INNER JOIN ( SELECT s.Document_id, max(s.DLM) DLM FROM tblResponsesH s GROUP BY s.Document_id ) dlm "
                    + "ON dlm.Document_id = h.Document_id AND dlm.DLM = h.DLM "
                    + "WHERE r.Document_id=h.Document_id "
                    + "AND r.Document_id=t.Document_id "
                    + "AND julianday(h.DLM, 'start of day') BETWEEN t.DateFrom AND t.DateTo "
                    + "AND d.Response_Id=h.Response_Id";

    /**
     * Sets SyncStatus to 0 on every saved questionnaire row currently loaded in the working set.
     * getDeleteWorkingSet sets it back to 1, and getSaveWorkingSet recomputes it from Draft. It
     * selects from tmpQuestionnaireResponse, so it only has an effect once that table is filled.
     */
    private static final String sUPDATE_SYNCED_RESPONSES =
            "UPDATE tblQuestionnaireResponse SET SyncStatus=0 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)";


    /**
     * [currentPos] takes an integer and [response_id] an id quoted as a literal; an id not present
     * in tmpQuestionnaireResponse updates nothing.
     */
    private static final String sUPDATE_CURRENT_POS = "UPDATE tmpQuestionnaireResponse " +
            "SET CurrentPosition=[currentPos] WHERE Response_id='[response_id]'";

    /**
     * Shared INSERT head; each SELECT appended to it must return Document_Id, Response_Id, Dlm and
     * Status in that order.
     */
    private static final String sRESPONSES_H_HEADER =
            "INSERT INTO tmpResponsesH(Document_Id,Response_Id,Dlm,Status) ";

    /**
     * Produces one header per matching tblDocuments row, using the caller's id, the current local
     * time and Status 0; an unknown document inserts nothing.
     */
    private static final String sGET_NOT_VISIT_RESPONSES_H =
            "SELECT Document_id, '[response_id]', julianday('now','localtime'), 0 FROM tblDocuments WHERE Document_id = '[documentId]'";

    /**
     * Twelve target columns; each SELECT appended to this head returns twelve values in this
     * order.
     */
    private static final String sQUESTIONNAIRE_RESPONSES_HEADER =
            "INSERT INTO tmpQuestionnaireResponse(Response_Id,Visit_Id,BVisitID,SessionId,Merch_id,Date,RequestID,Dlm,Edit,Draft,CurrentPosition,SyncStatus) ";

    /**
     * Builds the questionnaire row from the working header. BVisitID is the smallest in
     * tblVisits_E, Merch_id comes from the first user row, and Date is the start of today. Draft
     * and CurrentPosition come from an earlier saved row with the same response id, and Draft
     * falls back to 0. [request_id] must be replaced with a quoted value or the bare word NULL. It
     * reads tmpResponsesH, so it runs after the header insert.
     */
    private static final String sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES =
            "SELECT r.Response_Id, NULL, (SELECT min(BVisitID) FROM tblVisits_E LIMIT 1), NULL, (SELECT Merch_id FROM tblMobileModuleUser LIMIT 1), julianday('now','localtime','start of day'), [request_id], r.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 FROM tmpResponsesH r " +
                    "LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=r.Response_Id " +
                    "WHERE Document_id = '[documentId]'";

    /**
     * Copies the single details of one saved response ([response_id]) onto the working header of
     * [questionnaire_id]. The INNER JOIN matches on the document only, so rows are re-keyed to
     * whatever Response_Id that header has. For a newly generated response id no saved rows exist
     * and nothing is copied.
     */
    private static final String sOUTLET_REQUEST_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD(Response_Id,Item_Id,ResponseValue,Selected,MappedValue,ExternalCode,ResponseValueId, StepNumber,ScanMethod) "
                    + "SELECT rh.Response_Id, rs.Item_Id, rs.ResponseValue, 1, tmp.MappedValue, rs.ExternalCode, rs.ResponseValueId, rs.StepNumber, rs.ScanMethod "
                    + "FROM tblResponsesSingleD rs "
                    + "INNER JOIN tmpResponsesH rh ON rh.Document_Id = '[questionnaire_id]' "
                    + "LEFT JOIN tmpResponsesSingleD tmp ON rs.Item_Id = tmp.Item_Id "
                    + "WHERE rs.Response_Id = '[response_id]'";

    /**
     * Finds the newest saved response, by Dlm, of this questionnaire for the given request;
     * returns no row when the request has none.
     */
    private static final String sOUTLET_REQUEST_RESPONSE_ID =
                    "SELECT qr.Response_Id " +
                    "FROM tblQuestionnaireResponse qr " +
                    "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
                    "WHERE rh.Document_Id = '[questionnaire_id]' AND qr.RequestID = '[request_id]' " +
                    "ORDER BY qr.Dlm DESC LIMIT 1";

    /**
     * Lists any detail row, single or table, under the questionnaire's working header;
     * hasTmpResponses uses it only to test for presence.
     */
    private static final String sGET_TMP_RESPONSES_PRESENCE =
                    "SELECT rsd.Response_Id FROM tmpResponsesSingleD rsd " +
                    "INNER JOIN tmpResponsesH r ON r.Response_Id = rsd.Response_Id " +
                    "WHERE Document_Id = '[questionnaire_id]' " +
                    "UNION ALL " +
                    "SELECT rtd.Response_Id FROM tmpResponsesTableD rtd " +
                    "INNER JOIN tmpResponsesH r ON r.Response_Id = rtd.Response_Id " +
                    "WHERE Document_Id = '[questionnaire_id]'";

    /**
     * Presence needs both a header and a questionnaire row for the document, so a header without
     * its questionnaire row counts as absent.
     */
    private static final String sGET_DATA_PRESENCE =
            "SELECT 1 FROM tmpQuestionnaireResponse qr " +
                    "INNER JOIN tmpResponsesH r on r.Response_Id = qr.Response_Id " +
                    "WHERE Document_Id = '[questionnaire_id]'";

    /**
     * Picks the document if it is on the visit list with Type 0. When a saved response on this
     * visit exists for it, that Response_Id is reused; otherwise the fresh GUID put in
     * [response_id] applies. prepareVisitTmpData replaces the bracketed filters with conditions or
     * empty text, and each condition begins with AND so the WHERE stays valid.
     */
    private static final String sGET_VISIT_RESPONSES_H =
            "SELECT h.Document_id, "
                    + "ifnull(r.Response_id, '[response_id]'), "
                    + "julianday('now','localtime'), "
                    + "[response_status] "
                    + "FROM tblDocuments h, tblQuestionnaireOnVisit p "
                    + "LEFT JOIN (SELECT rh.Document_id Document_id,rh.Response_id Response_id "
                    + "FROM tblQuestionnaireResponse rq, tblResponsesH rh "
                    + "WHERE rq.Visit_id=[visitId] AND rh.Response_id=rq.Response_id) r "
                    + "ON h.Document_id=r.Document_id "
                    + "WHERE h.Document_id=p.Document_id "
                    + "AND h.Document_Id = '[document_id]' "
                    + "[dateCondition] "
                    + "[obligatoryFilter]"
                    + "AND p.Type=0 "
                    + "[documentSubjectsCondition]";


    /**
     * Visit_Id is taken from the outlet card with OLCard_id = [visitId]. [review_condition] is
     * either empty or "AND c.Edit=1", which additionally requires that card to have Edit = 1.
     * LIMIT 1 keeps a single row even if several headers match.
     */
    private static final String sGET_VISIT_QUESTIONNAIRE_RESPONSES =
            "SELECT h.Response_Id, OLCard_id, NULL, NULL, NULL, NULL, NULL, h.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 FROM tmpResponsesH h, tblOutletCardH c " +
                    "LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=h.Response_Id " +
                    "WHERE c.OLCard_id=[visitId] [review_condition] " +
                    "AND Document_Id = '[document_id]' " + "LIMIT 1";

    /**
     * Returns ACT_QUESTIONNAIRE when any draft document on the visit has Destination 0, 4, 5 or 6,
     * an empty string when one has 2 or 3, otherwise 'not_found'. It returns no row when respData
     * is empty. Drafts come from the working tables, and saved drafts count only while the working
     * set holds no non-draft row for the visit. Only documents without an ActivityId count.
     * ACT_QUESTIONNAIRE is inlined at class load, so later changes to that field do not reach this
     * query.
     */
    private static final String sHAS_DRAFT_QUESTIONNAIRE =
            "WITH respData(Destination) AS (" +
                    "SELECT Destination FROM (" +
                    "SELECT tmr.Document_Id FROM tmpQuestionnaireResponse tmqr " +
                    "INNER JOIN tmpResponsesH tmr ON tmr.Response_Id = tmqr.Response_Id " +
                    "WHERE Draft AND Visit_Id = [OlCard_Id] " +
                    "UNION ALL " +
                    "SELECT tbr.Document_Id FROM tblQuestionnaireResponse tbqr " +
                    "INNER JOIN tblResponsesH tbr ON tbr.Response_Id = tbqr.Response_Id " +
                    "WHERE Draft AND Visit_Id = [OlCard_Id] AND NOT EXISTS(SELECT 1 FROM tmpQuestionnaireResponse WHERE NOT Draft AND Visit_Id = [OlCard_Id]) " +
                    "GROUP BY Document_id " +
                    ") r, tblQuestionnaireOnVisit qv, tblDocuments d " +
                    "WHERE r.Document_Id = qv.Document_Id AND d.Document_Id = r.Document_Id AND d.ActivityId IS NULL" +
                    ") SELECT coalesce(" +
                    "(SELECT '" + ACT_QUESTIONNAIRE + "' FROM respData WHERE EXISTS(SELECT 1 FROM respData WHERE Destination IN (0,4,5,6))),"+
                    "( SELECT '' FROM respData WHERE EXISTS(SELECT 1 FROM respData WHERE Destination = 2 OR Destination = 3)),"+
                    "('not_found')"+
                    ") activityId FROM respData GROUP BY activityId ";

    /**
     * Encodes which types have drafts in the session as a number: 2 when a Type 2 document has
     * one, plus 1 when a Type 0 document has one, so both give 3. Saved drafts count only when the
     * response is not also in the working set. With no matching document max() is NULL, and so is
     * the sum.
     */
    private static final String sHAS_DRAFT_QUESTIONNAIRE_SUPERVISOR =
        "SELECT max(Type = 2) * 2 + max(Type = 0) FROM tblQuestionnaireOnVisit " +
                "WHERE Document_Id IN ( " +
                "SELECT rh.Document_Id FROM tmpQuestionnaireResponse qr INNER JOIN tmpResponsesH rh ON qr.Response_Id = rh.Response_Id " +
                "WHERE Draft AND SessionId = '[SessionId]' " +
                "UNION ALL " +
                "SELECT rh.Document_Id FROM tblQuestionnaireResponse qr " +
                "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id " +
                "LEFT JOIN tmpQuestionnaireResponse tmp ON qr.Response_Id = tmp.Response_Id " +
                "WHERE tmp.Response_Id ISNULL AND qr.Draft AND qr.SessionId = '[SessionId]' " +
                ")";


    /**
     * Reloads the questionnaire's single answers from the _E table that localSave writes, with
     * Selected set to 1.
     */
    private static final String sDATA_PRESENT_SINGLE_RESPONSES =
            "REPLACE INTO tmpResponsesSingleD("
                    + "Response_Id, Item_Id, ResponseValue, Selected, "
                    + "MappedValue, ExternalCode, ResponseValueId, "
                    + "StepNumber, ScanMethod) "
                    + "SELECT Response_Id, Item_Id, ResponseValue, 1, MappedValue, ExternalCode, ResponseValueId, StepNumber, ScanMethod "
                    + "FROM tblResponsesSingleD_E "
                    + "WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]') ";

    /**
     * Table-detail counterpart of sDATA_PRESENT_SINGLE_RESPONSES, reading tblResponsesTableD_E.
     */
    private static final String sDATA_PRESENT_TABLE_RESPONSES =
            "REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ResponseValueId, StepNumber,ScanMethod) SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ResponseValueId, StepNumber,ScanMethod FROM tblResponsesTableD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]') ";

    /**
     * Loads the saved single answers of the working response. INSERT OR IGNORE keeps a row already
     * in tmpResponsesSingleD when it conflicts on a unique key. A NULL saved ResponseValue falls
     * back to the tmp row for the same item with StepNumber -1, which also supplies MappedValue.
     * The '=' comparison uses the first Response_Id the subquery returns.
     */
    private static final String sFILL_VISIT_SINGLE_RESPONSES =
            "INSERT OR IGNORE INTO tmpResponsesSingleD("
                    + "Response_Id,Item_Id,ResponseValue,"
                    + "ExternalCode,Selected,MappedValue,"
                    + "ResponseValueId, StepNumber,ScanMethod) "
                    + "SELECT rd.Response_Id, rd.Item_Id, ifnull(rd.ResponseValue, tmp.ResponseValue), rd.ExternalCode, 1, tmp.MappedValue, rd.ResponseValueId, rd.StepNumber, rd.ScanMethod FROM tblResponsesSingleD rd "
                    + "LEFT JOIN tmpResponsesSingleD tmp ON rd.Item_Id = tmp.Item_Id AND tmp.StepNumber=-1"
                    + " WHERE rd.Response_Id = (SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]')";

    /**
     * Table details of the working header's saved response, again keeping any tmp row that would
     * conflict.
     */
    private static final String sFILL_VISIT_TABLE_RESPONSES =
            "INSERT OR IGNORE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber,ScanMethod) SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber,ScanMethod FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '[questionnaire_id]')";

    /**
     * Keeps only questionnaires whose validity range covers today; prepareVisitTmpData leaves it
     * out when filtering by outlet owner.
     */
    private static final String sRESPONSES_H_DATE_CONDITION =
            "AND julianday('now','localtime','start of day') BETWEEN p.ValidFromDate AND p.ValidToDate ";

    /**
     * Requires the visit's outlet card to match a subject row of the document with ItemTypeId 0 on
     * its OL_id and one with ItemTypeId 4 on its Cust_id. In addition, either preference 480's
     * value is not '1', or tblOutletOwners has a row for that outlet and the subject's
     * OrgStructureId. If that preference row is missing, only the owner row decides.
     */
    private static final String sRESPONSES_H_DOCUMENT_SUBJECT_CONDITION =
            "AND EXISTS(SELECT 1 FROM tblOutletCardH ch, tblDocumentSubjects m, tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=ch.Ol_id AND oo.OrgStructureId=m.OrgStructureId WHERE ch.OLCard_id=[visitId] AND h.Document_id=m.Document_id AND m.ItemTypeId=0 AND ch.OL_id=cast(m.ItemId as int) AND h.Document_id=mc.Document_id AND mc.ItemTypeId=4 AND ch.Cust_id=cast(mc.ItemId as int) AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id))";

    /**
     * Used in obligatory mode. It keeps the document if it must be filled at every visit, if this
     * visit's card with Edit = 0 already holds a response for it, or if no other card of the same
     * outlet dated today holds one. It is concatenated after the main query, so the same later
     * replace fills its [visitId] markers.
     */
    private static final String sVISIT_OBLIGATORY_MODE =
            " AND (p.NeedOfFillingInAtEveryVisit!=0 OR EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id=[visitId] AND och.Edit=0)" +
            "OR NOT EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id!=[visitId] AND och.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE OLCard_id=[visitId])AND date(och.OlCardDate)=date('now','localtime')))";

    /**
     * Doubles single quotes so the value can stand inside a quoted SQL string literal
     */
    private static String escapeLiteral(String value) {
        // Keeps null as null, but String.replace throws NullPointerException on a null
        // replacement, so any id passed through here into a .replace call must be non-null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * True when any questionnaire row is in the working set, whatever its draft or header state.
     */
    public static boolean hasUnsavedData() {
        return MainDbProvider.hasRows("SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1");
    }

    /**
     * Counts only answers with a ResponseValue longer than two characters or a non-empty
     * ExternalCode; a value "12" alone does not count, "123" does. NULL values fail both length
     * tests.
     */
    public static boolean hasResponses() {
        return MainDbProvider.hasRows("SELECT 1 FROM (SELECT ResponseValue,ExternalCode FROM tmpResponsesSingleD UNION ALL SELECT ResponseValue,ExternalCode FROM tmpResponsesTableD) WHERE length(ResponseValue) > 2 OR length(ExternalCode) > 0 LIMIT 1");
    }

    /**
     * Writes the position into the working row only; it reaches tblQuestionnaireResponse when
     * getSaveWorkingSet copies CurrentPosition.
     */
    public static void saveCurrentPos(QRModel model) {
        MainDbProvider.execSQL(
                sUPDATE_CURRENT_POS
                        .replace("[currentPos]", Integer.toString(model.getCurrentPosition()))
                        .replace("[response_id]", escapeLiteral(model.getResponseId()))
        );
    }

    /**
     * The card id is inlined as a number into all three [OlCard_Id] markers.
     */
    public static String hasDraftQuestionnaire(long olCardId) {
        String act = MainDbProvider.queryForString(sHAS_DRAFT_QUESTIONNAIRE.replace("[OlCard_Id]", Long.toString(olCardId)));
        // Null or empty results, including the query's empty-string branch, are reported as
        // NOT_FOUND.
        return StringUtils.isEmpty(act) ? NOT_FOUND : act;
    }
    
    /**
     * The session id fills both [SessionId] markers as a quoted literal; the result is the type
     * code built by sHAS_DRAFT_QUESTIONNAIRE_SUPERVISOR.
     */
    public static int hasDraftQuestionnaireSupervisor(String sharedPrefVisitId) {
        return MainDbProvider.queryForInt(sHAS_DRAFT_QUESTIONNAIRE_SUPERVISOR.replace("[SessionId]", escapeLiteral(sharedPrefVisitId)));
    }


    /**
     * Working set for an event session. It builds the set when absent; otherwise it reloads
     * answers only if the detail tables hold none for this document, so answers already in tmp are
     * not overwritten. Returns null when no header and questionnaire row match the document.
     */
    public static QRModel makeWorkingSet(String documentId) {
        //data is not yet present in tmp tables
        if (!hasTmpDataAlreadyPresent(documentId)) {
            // Opens a transaction only when none is open, so the build joins a caller's
            // transaction instead of starting its own.
            if (!MainDbProvider.inTransaction()) {
                MainDbProvider.runInTransaction(
                        () -> makeTmpData(documentId)
                );
            } else {
                makeTmpData(documentId);
            }

        } else if (!hasTmpResponses(documentId)) {
            //questionnaire is already present in tmp tables but
            //answers were not filled yet, so after moving single responses back and forth they will be present again
            MainDbProvider.execSQL(
                    "REPLACE INTO tmpResponsesSingleD("
                            + "Response_Id,Item_Id,ResponseValue,"
                            + "ExternalCode,MappedValue,"
                            + "ResponseValueId, StepNumber,ScanMethod)"
                            + " SELECT Response_Id,Item_Id,ResponseValue,ExternalCode,MappedValue,ResponseValueId, StepNumber,ScanMethod FROM tblResponsesSingleD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(documentId) + "') "
            );
            // Together with the statement above, reloads the answers localSave kept in the _E
            // tables. Selected is not listed in the single-detail copy, so it takes the column
            // default there.
            MainDbProvider.execSQL(
                    "REPLACE INTO tmpResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber,ScanMethod) SELECT Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId, StepNumber,ScanMethod FROM tblResponsesTableD_E WHERE Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(documentId) + "') "
            );
        }

        // Reads back the first working questionnaire for this document by localized name.
        return makeQRList(documentId);
    }


    /**
     * Event-session build: header and questionnaire row first, then the session outlet's items,
     * then saved answers, and the SyncStatus update last.
     */
    private static void makeTmpData(String documentId){
        // Status 0 is the value localDeleteWorkingSet deletes; localSave later sets it to 2.
        DbQResponses.prepareTmpData(documentId, 0);

        /** For Outlet section - fills out section with an outlet's data **/
        long outletId = MainDbProvider.queryForLong("SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = " + ITEM_TYPE_OUTLET);
        // Only a positive outlet id found in the session rows triggers
        // DbPreInitDocumentItems.init. It runs before the copy below, so that copy's LEFT JOIN can
        // take ExternalCode and MappedValue from tmp rows for the same item.
        if (outletId > 0) {
            DbPreInitDocumentItems.init(outletId, documentId);
        }
        /** For Outlet section ends **/

        MainDbProvider.execSQL(
                "REPLACE INTO tmpResponsesSingleD("
                        + "Response_Id,Item_Id,ResponseValue,"
                        + "ExternalCode,MappedValue,ResponseValueId, "
                        + "StepNumber,ScanMethod)"
                        + " SELECT rd.Response_Id, rd.Item_Id, rd.ResponseValue, tmp.ExternalCode, tmp.MappedValue, rd.ResponseValueId, rd.StepNumber, rd.ScanMethod FROM tblResponsesSingleD rd "
                        + "LEFT JOIN tmpResponsesSingleD tmp ON rd.Item_Id = tmp.Item_Id "
                        + "WHERE rd.Response_Id IN(SELECT Response_Id FROM tmpResponsesH WHERE Document_Id = '" + escapeLiteral(documentId) + "')"
        );
        // The single-detail copy above takes ExternalCode and MappedValue from the tmp row of the
        // same item, not from the saved row. This statement then copies table details and keeps
        // any conflicting tmp row.
        MainDbProvider.execSQL(sFILL_VISIT_TABLE_RESPONSES.replace("[questionnaire_id]", escapeLiteral(documentId)));
        MainDbProvider.execSQL(sUPDATE_SYNCED_RESPONSES);
    }


    /**
     * Fills the header and questionnaire row for the current event session; status becomes the
     * header's Status, and makeTmpData passes 0.
     */
    static void prepareTmpData(String documentId, int status){
        // The document must be valid today. For Type 0 it must also be a subject of the session's
        // outlet and either have no ItemTypeId 3 subjects or one matching the event type of a
        // session's event; Type 2 needs only that event match. A saved response from a session in
        // tblEventExecutionSessionH_E is reused; otherwise the id becomes 'rowid' plus the
        // document's rowid, for example 'rowid57', which is replaced below.
        String responsesH = sRESPONSES_H_HEADER +
                "SELECT h.Document_Id, ifnull(r.Response_Id, 'rowid' || h.rowid), julianday('now', 'localtime'), " +
                status + " " +
                "FROM tblDocuments h, tblQuestionnaireOnVisit p " +
                "LEFT JOIN(" +
                "SELECT rh.Document_Id Document_Id, rh.Response_Id Response_Id " +
                "FROM tblQuestionnaireResponse rq, tblResponsesH rh, tblEventExecutionSessionH_E eh " +
                "WHERE rq.SessionId = eh.SessionId " +
                "AND rh.Response_Id = rq.Response_Id" +
                ") r " +
                "ON h.Document_Id = r.Document_Id " +
                "WHERE h.Document_Id = p.Document_Id " +
                "AND h.Document_Id = '" + escapeLiteral(documentId) + "' " +
                "AND julianday('now', 'localtime', 'start of day')BETWEEN p.ValidFromDate AND p.ValidToDate " +
                "AND ( " +
                "(p.Type = 0 AND EXISTS( " +
                "SELECT 1 FROM tblEventExecutionSessionH_E eh, tblDocumentSubjects m, tblEventExecutionSessionD_E ed " +
                "WHERE h.Document_Id = m.Document_Id " +
                "AND eh.SessionId = ed.SessionId " +
                "AND m.ItemTypeId=0 AND cast(m.ItemId as int) = ed.ItemId " +
                "AND ed.ItemTypeId = " + ITEM_TYPE_OUTLET + ") " +
                "AND (NOT EXISTS(SELECT 1 FROM tblDocumentSubjects et WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3) " +
                "OR EXISTS(SELECT 1 FROM tblDocumentSubjects et INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                "WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3))" +
                ")" +
                "OR (p.Type = 2 AND EXISTS " +
                "(SELECT 1 FROM tblDocumentSubjects et INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                "WHERE h.Document_Id = et.Document_Id AND et.ItemTypeId=3)" +
                ") " +
                ")";

        // LIMIT 1 keeps a single questionnaire row even when several session rows or working
        // headers would match, and the row carries that session's SessionId.
        String questionnaireResponses =  sQUESTIONNAIRE_RESPONSES_HEADER +
                "SELECT rh.Response_Id, NULL, NULL, eh.SessionId, NULL, NULL, NULL, rh.Dlm, 0, ifnull(qr.Draft,0), qr.CurrentPosition, 0 FROM tmpResponsesH rh, tblEventExecutionSessionH_E eh " +
                "LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=rh.Response_Id " +
                "WHERE rh.Document_Id = '" + escapeLiteral(documentId) + "' LIMIT 1";

        // Must come first: the placeholder fix-up and the questionnaire insert both read
        // tmpResponsesH.
        MainDbProvider.execSQL(responsesH);
        // rows without an existing response got a 'rowid...' placeholder id; give each a new GUID
        try(Cursor cursor = MainDbProvider.query("SELECT Response_Id FROM tmpResponsesH WHERE Response_Id LIKE 'rowid%' AND Document_Id = '" + escapeLiteral(documentId) + "'")) {
            // A null cursor or no placeholder rows skips the fix-up.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each placeholder gets its own GUID; matching on the document as well
                    // confines the change to this questionnaire's headers.
                    MainDbProvider.execSQL(String.format("UPDATE tmpResponsesH SET Response_Id='%s' WHERE Response_Id='%s' AND Document_Id = '%s'", Commons.makeNewGuidForDB(), escapeLiteral(cursor.getString(0)), escapeLiteral(documentId)));
                } while (cursor.moveToNext());
            }
        }
        // Runs after the fix-up, so the questionnaire row copies the final GUID rather than the
        // placeholder.
        MainDbProvider.execSQL(questionnaireResponses);
    }

    /**
     * Working set with no visit and no outlet. twoWeekly decides whether saved answers from the
     * current validity period are copied in; otherwise no answers are copied.
     */
    public static QRModel makeWorkingSet(String documentId, boolean twoWeekly) {
        return DbQResponses.realMakeWorkingSet(0, false, twoWeekly, documentId, 0);
    }


    /**
     * Records on a working header the response it was copied from; getSaveWorkingSet carries
     * SourceResponse_ID into tblResponsesH.
     */
    public static void updateSourceResponseId(String sourceResponseId, String responsesId) {
        MainDbProvider.execSQL(String.format("UPDATE tmpResponsesH SET SourceResponse_ID='%s' WHERE Response_Id='%s' ", escapeLiteral(sourceResponseId), escapeLiteral(responsesId)));
    }

    /**
     * Uses the outlet of the visit currently being edited to pre-fill outlet items
     */
    public static QRModel makeWorkingSet(final long outletId, String documentId) {

        // The first argument becomes realMakeWorkingSet's visit id, so a nonzero value takes the
        // visit path. The OL_Id read here from the card with Edit = 1 is what reaches
        // DbPreInitDocumentItems.init when positive.
        final long customerId = MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1");

        return realMakeWorkingSet(outletId, false, false, documentId, customerId);
    }


    /**
     * filterByOutletCta true drops the date, document subject and Edit = 1 conditions in
     * prepareVisitTmpData; customerId is passed where the outlet id goes.
     */
    public static QRModel makeWorkingSet(long visitId, String documentId, long customerId) {
        return realMakeWorkingSet(visitId, false, false, documentId, customerId, true);
    }

    /**
     * Sets up a questionnaire bound to an outlet request
     */
    public static QRModel makeWorkingSet(long olCardId, String documentId, String requestId)
    {

        // Request path: it builds the set only when absent. Otherwise, when the tmp details are
        // empty, it reloads single answers from the _E table; table details are not reloaded here.
        if (!hasTmpDataAlreadyPresent(documentId)) {
            // Reuses the newest saved response for this request or a new GUID, so repeated opens
            // of the same request work on one response id.
            String responseId = getResponseId(documentId, requestId);
            String responsesH = getResponsesHQueries(documentId, responseId);

            String questionnaireResponses = getQuestionnaireResponseQueries(documentId, requestId);

            // The statements are built beforehand; inside an already open transaction they run
            // directly, otherwise in a new one.
            if (MainDbProvider.inTransaction()) {
                makeTmpData(olCardId, documentId, responseId, responsesH, questionnaireResponses);
            } else {
                MainDbProvider.runInTransaction(
                        () -> makeTmpData(olCardId, documentId, responseId, responsesH, questionnaireResponses)
                );
            }
        } else if (!hasTmpResponses(documentId)) {
            MainDbProvider.execSQL(sDATA_PRESENT_SINGLE_RESPONSES.replace("[questionnaire_id]", escapeLiteral(documentId)));
        }

        return makeQRList(documentId);
    }

    /**
     * [request_id] sits in the SELECT list, so quoting is added here. An empty or null requestId
     * yields the bare word NULL, and [documentId] is filled afterwards.
     */
    private static String getQuestionnaireResponseQueries(String documentId, String requestId) {
        String questionnaireResponses = new StringBuilder()
                .append(sQUESTIONNAIRE_RESPONSES_HEADER)
                .append(sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES)
                .toString()
                .replace("[request_id]", TextUtils.isEmpty(requestId) ? "NULL" : "'" + escapeLiteral(requestId) + "'");
        questionnaireResponses = questionnaireResponses.replace("[documentId]", escapeLiteral(documentId));
        return questionnaireResponses;
    }

    /**
     * Header insert for the request path: the chosen response id is fixed rather than looked up,
     * and Status is 0.
     */
    private static String getResponsesHQueries(String documentId, String responseId) {
        return (sRESPONSES_H_HEADER + sGET_NOT_VISIT_RESPONSES_H)
                .replace("[response_id]", escapeLiteral(responseId))
                .replace("[documentId]", escapeLiteral(documentId));
    }

    /**
     * requestId must be non-null for this lookup; an empty one matches only rows whose RequestID
     * is the empty string.
     */
    private static String getResponseId(String documentId, String requestId) {
        String responseId = MainDbProvider.queryForString(sOUTLET_REQUEST_RESPONSE_ID
                .replace("[questionnaire_id]", escapeLiteral(documentId))
                .replace("[request_id]", escapeLiteral(requestId))
        );

        // A null or empty result means the request has no saved response, so a fresh GUID starts a
        // new one.
        if (StringUtils.isEmpty(responseId)) {
            responseId = Commons.makeNewGuidForDB();
        }
        return responseId;
    }

    /**
     * Order matters: the header must exist before the questionnaire insert and the answer copy,
     * both of which read tmpResponsesH.
     */
    private static void makeTmpData(long olCardId, String documentId, String responseId, String responsesH, String questionnaireResponses) {
        MainDbProvider.execSQL(responsesH);
        MainDbProvider.execSQL(questionnaireResponses);

        // init runs before the copy, whose LEFT JOIN takes MappedValue from tmp rows of the same
        // item.
        if (olCardId > 0)
            DbPreInitDocumentItems.init(olCardId, documentId);

        // Copies the chosen response's saved single answers; table answers are not copied on this
        // path.
        MainDbProvider.execSQL(sOUTLET_REQUEST_RESPONSES
                .replace("[questionnaire_id]", escapeLiteral(documentId))
                .replace("[response_id]", escapeLiteral(responseId))
        );
        MainDbProvider.execSQL(sUPDATE_SYNCED_RESPONSES);
    }

    /**
     * Fills the working tables for the given questionnaire, if not already present, and returns its model
     *
     * @param visitId     visit id, 0 if there is no visit
     * @param obligatory  only obligatory questionnaires
     * @param twoWeeks    load synced responses valid for the current period
     * @param documentId  questionnaire id
     * @param outletId    outlet used to pre-fill outlet items, 0 if none
     * @return QRModel for work set
     */
    private static QRModel realMakeWorkingSet(long visitId, boolean obligatory,
                                              boolean twoWeeks, String documentId, long outletId) {
        // Always passes filterByOutletCta false, so the date, subject and Edit = 1 conditions
        // apply.
        return realMakeWorkingSet(visitId, obligatory, twoWeeks, documentId, outletId, false);
    }


    /**
     * Three outcomes. It builds when nothing is in tmp. When B_IS_RESTORING_QUESTIONNAIRE is set,
     * it leaves tmp untouched once and clears the flag. Otherwise it re-copies both detail tables
     * from the _E tables over what tmp holds.
     */
    private static QRModel realMakeWorkingSet(long visitId, boolean obligatory,
                                              boolean twoWeeks, String documentId,
                                              long outletId, boolean filterByOutletCta) {

        // A visit id of 0 means no visit; any other value, negative included, takes the visit
        // branch.
        final boolean hasVisit = visitId != 0;


        //data is not yet present in tmp tables
        if (!hasTmpDataAlreadyPresent(documentId)) {
            if (!MainDbProvider.inTransaction()) {
                MainDbProvider.runInTransaction(
                    () -> makeTmpData(visitId, obligatory, twoWeeks, documentId, outletId, filterByOutletCta, hasVisit)
                );
            } else {
                makeTmpData(visitId, obligatory, twoWeeks, documentId, outletId, filterByOutletCta, hasVisit);
            }
        } else if (Preferences.getObj().B_IS_RESTORING_QUESTIONNAIRE.get()) {
                // One-shot flag, cleared here so the next call goes back to reloading from the _E
                // tables.
                Preferences.getObj().B_IS_RESTORING_QUESTIONNAIRE.set(false);
        } else {
            //questionnaire is already present in tmp tables but
            //answers were not filled yet, so after moving single responses array from adapter back and forth they will be present again
            MainDbProvider.execSQL(
                    sDATA_PRESENT_SINGLE_RESPONSES.replace("[questionnaire_id]", escapeLiteral(documentId))
            );
            // REPLACE overwrites tmp rows with matching keys using the _E copies; tmp rows with no
            // _E counterpart stay.
            MainDbProvider.execSQL(
                    sDATA_PRESENT_TABLE_RESPONSES.replace("[questionnaire_id]", escapeLiteral(documentId))
            );
        }

        return makeQRList(documentId);
    }


    /**
     * Builds the header and questionnaire row, runs the optional outlet pre-fill, then copies
     * answers. With a visit they come from the visit's response; otherwise, with twoWeeks set,
     * from the validity period. With neither, no answers are copied.
     */
    private static void makeTmpData(long visitId, boolean obligatory,
                                    boolean twoWeeks, String documentId, long outletId,
                                    boolean filterByOutletOwner, boolean hasVisit) {

        prepareVisitTmpData(visitId, obligatory, documentId, filterByOutletOwner, 0);

        if (outletId > 0)
            DbPreInitDocumentItems.init(outletId, documentId);

        // A visit takes precedence over twoWeeks.
        if (hasVisit) {
            //visit single responses are loaded
            MainDbProvider.execSQL(sFILL_VISIT_SINGLE_RESPONSES
                    .replace("[questionnaire_id]", escapeLiteral(documentId)));
            //visit table responses are loaded
            MainDbProvider.execSQL(sFILL_VISIT_TABLE_RESPONSES
                    .replace("[questionnaire_id]", escapeLiteral(documentId)));

        } else if (twoWeeks) {
            //synced responses are loaded whose dates fall into the current validity period
            String merchSingleResp = sMERCH_SINGLE_RESPONSES
                    .replace("[validity_period]", sVALIDITY_PERIOD)
                    .replace("[twoWeeksPeriods]", sVALIDITY_PERIOD_WITH_ODD_NUMBERS);
            // Both statements embed the two-week CTE, and the periods are worked out against
            // today's local date when each one executes.
            MainDbProvider.execSQL(merchSingleResp);

            String merchTableResp = sMERCH_TABLE_RESPONSES
                    .replace("[validity_period]", sVALIDITY_PERIOD)
                    .replace("[twoWeeksPeriods]", sVALIDITY_PERIOD_WITH_ODD_NUMBERS);
            MainDbProvider.execSQL(merchTableResp);
        }

        //at the end of creation of tmp data, that is the last thing to update synced responses
        MainDbProvider.execSQL(sUPDATE_SYNCED_RESPONSES);
    }

    /**
     * Every build path calls this to choose between building the working set and reloading or
     * keeping it.
     */
    static boolean hasTmpDataAlreadyPresent(String documentId) {
        return MainDbProvider.hasRows(sGET_DATA_PRESENCE.replace("[questionnaire_id]", escapeLiteral(documentId)));
    }

    /**
     * Builds and runs the two inserts for one document: the visit queries when visitId is nonzero,
     * otherwise the non-visit ones with RequestID NULL.
     */
    static void prepareVisitTmpData(long visitId, boolean obligatory,
                                    String documentId, boolean filterByOutletOwner,
                                    int status) {

        String responsesH;
        String questionnaireResponse;

        final boolean hasVisit = visitId != 0;

        // A true filterByOutletOwner removes the today-validity check, the document subject check
        // and the Edit = 1 requirement on the card.
        String dateCondition = filterByOutletOwner ? "" : sRESPONSES_H_DATE_CONDITION;
        String obligatoryCondition = obligatory ? "AND p.isObligatory!=0 " : "";
        String isOutletEdit = filterByOutletOwner ? "" : "AND c.Edit=1";
        String documentSubjectCondition = filterByOutletOwner ? "" : sRESPONSES_H_DOCUMENT_SUBJECT_CONDITION;


        if (hasVisit) {
            // A new GUID is generated on each call but used only when no saved response on this
            // visit exists. Here replace applies to sGET_VISIT_RESPONSES_H alone, which holds the
            // markers.
            responsesH = sRESPONSES_H_HEADER + sGET_VISIT_RESPONSES_H
                    .replace("[response_id]", Commons.makeNewGuidForDB())
                    .replace("[response_status]", String.valueOf(status))
                    .replace("[dateCondition]", dateCondition)
                    .replace("[documentSubjectsCondition]", documentSubjectCondition);


            // Appended before the markers below are replaced, so its [visitId] markers receive the
            // visit id too.
            if (obligatory)
                responsesH += sVISIT_OBLIGATORY_MODE;

            responsesH = responsesH
                    .replace("[obligatoryFilter]", obligatoryCondition)
                    .replace("[visitId]", String.valueOf(visitId))
                    .replace("[document_id]", escapeLiteral(documentId));


            questionnaireResponse = sQUESTIONNAIRE_RESPONSES_HEADER + sGET_VISIT_QUESTIONNAIRE_RESPONSES
                    .replace("[review_condition]", isOutletEdit);
            questionnaireResponse = questionnaireResponse.replace("[visitId]", String.valueOf(visitId));
            questionnaireResponse = questionnaireResponse.replace("[document_id]", escapeLiteral(documentId));
        } else {
            // Without a visit the header always gets a new GUID, since the non-visit select does
            // not look up saved responses.
            responsesH = sRESPONSES_H_HEADER + sGET_NOT_VISIT_RESPONSES_H
                    .replace("[response_id]", Commons.makeNewGuidForDB())
                    .replace("[documentId]", escapeLiteral(documentId));


            // RequestID stays NULL outside the request path.
            questionnaireResponse = sQUESTIONNAIRE_RESPONSES_HEADER + sGET_NOT_VISIT_QUESTIONNAIRE_RESPONSES
                    .replace("[request_id]", "NULL");
            questionnaireResponse = questionnaireResponse.replace("[documentId]", escapeLiteral(documentId));
        }

        // The questionnaire select reads tmpResponsesH, so the header insert must run first.
        MainDbProvider.execSQL(responsesH);
        MainDbProvider.execSQL(questionnaireResponse);
    }

    /**
     * Method to check whether tmp tables already filled after Pause was called
     */
    private static boolean hasTmpResponses(String documentId) {
        return MainDbProvider.hasRows(sGET_TMP_RESPONSES_PRESENCE.replace("[questionnaire_id]", escapeLiteral(documentId)));
    }

    /**
     * Returns QRModel object after filling up working tables
     *
     * @return QRModel of the first matching questionnaire in the working tables, or null
     */
    private static QRModel makeQRList(String documentId) {
        // Joins working header, document and questionnaire row, so a header without its
        // questionnaire row is not returned. A null documentId drops the document filter and
        // yields the first working questionnaire by name. COLLATE LOCALIZED is Android's
        // locale-aware collation.
        try (Cursor cursor = MainDbProvider.query("SELECT h.Document_Id, h.Response_Id, d.Name, qr.Draft, qr.CurrentPosition " +
                "FROM tmpResponsesH h, tblDocuments d, tmpQuestionnaireResponse qr " +
                "WHERE qr.Response_Id=h.Response_Id " +
                "AND h.Document_id=d.Document_id " +
                (documentId == null ? "" : "AND h.Document_id = '" + escapeLiteral(documentId) + "' ") +
                " ORDER BY d.Name COLLATE LOCALIZED ")) {
            // The fourth argument is true when Draft is anything but 1; CurrentPosition is read as
            // an int.
            return (cursor != null&&cursor.moveToFirst()) ? new QRModel(
                    cursor.getString(IDX_DOCUMENT_ID),
                    cursor.getString(IDX_RESPONSE_ID),
                    cursor.getString(IDX_NAME),
                    cursor.getInt(IDX_IS_DRAFT) != 1,
                    cursor.getInt(IDX_CURRENT_POS)
            ) : null;

        }

    }


    /**
     * Same shape as makeQRList but over the saved tables, so it needs no working set.
     */
    public static QRModel getQRList(String documentId) {
        try (Cursor cursor = MainDbProvider.query("SELECT h.Document_Id, h.Response_Id, d.Name, qr.Draft, qr.CurrentPosition " +
                "FROM tblResponsesH h, tblDocuments d, tblQuestionnaireResponse qr " +
                "WHERE qr.Response_Id=h.Response_Id " +
                "AND h.Document_id=d.Document_id " +
                (documentId == null ? "" : "AND h.Document_id = '" + escapeLiteral(documentId) + "' ") +
                " ORDER BY d.Name COLLATE LOCALIZED ")) {
            return (cursor != null&&cursor.moveToFirst()) ? new QRModel(
                    cursor.getString(IDX_DOCUMENT_ID),
                    cursor.getString(IDX_RESPONSE_ID),
                    cursor.getString(IDX_NAME),
                    cursor.getInt(IDX_IS_DRAFT) != 1,
                    cursor.getInt(IDX_CURRENT_POS)
            ) : null;

        }

    }

    /**
     * Clears only headers with Status 0 and their questionnaire rows, keeping those localSave set
     * to 2; all detail rows are cleared. The questionnaire delete comes first because it finds its
     * ids through the headers.
     */
    public static void localDeleteWorkingSet() {
        MainDbProvider.execBlock(new String[]{
                "DELETE FROM tmpQuestionnaireResponse WHERE Response_Id IN (SELECT Response_Id FROM tmpResponsesH where status = 0)",
                "DELETE FROM tmpResponsesH where status = 0",
                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD"
        });
    }

    /**
     * The first three deletes find their ids through tmpQuestionnaireResponse, so its rows go
     * last. The visit id is inlined as a number.
     */
    public static void localDeleteSingleWorkingSet(long sViID) {
        MainDbProvider.execBlock(
                new String[]{
                        "DELETE FROM tmpResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse WHERE Visit_Id = [OLCard_Id])".replace("[OLCard_Id]", String.valueOf(sViID)),
                        "DELETE FROM tmpResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse WHERE Visit_Id = [OLCard_Id])".replace("[OLCard_Id]", String.valueOf(sViID)),
                        "DELETE FROM tmpResponsesH WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse WHERE Visit_Id = [OLCard_Id])".replace("[OLCard_Id]", String.valueOf(sViID)),
                        "DELETE FROM tmpQuestionnaireResponse WHERE Visit_Id = [OLCard_Id]".replace("[OLCard_Id]", String.valueOf(sViID))
                }
        );
    }

    /**
     * Removes tmp data in responses and questionnaire header
     */
    public static void deleteWorkingSet() {
        // Also resets SyncStatus to 1 and empties the _E tables, so answers kept by localSave but
        // not yet written by saveWorkingSet are dropped.
        MainDbProvider.execBlock(getDeleteWorkingSet());
    }


    /**
     * Removes tmp data in responses and questionnaire header without resetting the sync status
     */
    public static void deleteTmpResponses() {
        // Skips element 0, the SyncStatus reset, and runs the rest.
        MainDbProvider.execBlock(Arrays.copyOfRange(getDeleteWorkingSet(),1, getDeleteWorkingSet().length));
    }

    /**
     * The SyncStatus update must stay first: it selects ids from tmpQuestionnaireResponse, which
     * the next statement empties.
     */
    public static String[] getDeleteWorkingSet() {
        return new String[]{
                                    "UPDATE tblQuestionnaireResponse SET SyncStatus=1 WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                                    "DELETE FROM tmpQuestionnaireResponse",
                                    "DELETE FROM tmpResponsesH",
                                    "DELETE FROM tmpResponsesSingleD",
                                    "DELETE FROM tmpResponsesTableD",
                                    "DELETE FROM tblResponsesSingleD_E",
                                    "DELETE FROM tblResponsesTableD_E"
        };
    }



    /**
     * Writes working responses into the saved tables and clears the working set in the order set
     * by getSaveWorkingSet.
     */
    public static void saveWorkingSet() {
        MainDbProvider.execBlock(getSaveWorkingSet());
    }

    public static void cleanQuestionnaire(){
        // Blanks ResponseValue and ExternalCode for editable items not mapped to a field, only for
        // single answers with StepNumber > 0. REPLACE writes only the listed columns, so where it
        // conflicts with an existing row on a unique key, unlisted columns such as MappedValue
        // take their defaults.
        MainDbProvider.execSQL("REPLACE INTO tmpResponsesSingleD(Response_Id, Item_Id, StepNumber, ResponseValue, ExternalCode, Selected)"
                +" SELECT Response_Id, rsd.Item_Id, StepNumber, '', '', rsd.Selected"
                +" FROM tmpResponsesSingleD rsd INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly = 0 AND di.ExternalCode NOT IN (SELECT ExternalCode FROM tblDocumentItemToFieldMapping)"
                +" WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse)"
                +" AND StepNumber > 0"
        );
        // The table counterpart blanks the same items at every StepNumber and carries Reference_Id
        // but not Selected.
        MainDbProvider.execSQL("REPLACE INTO tmpResponsesTableD(Response_Id, Item_Id, StepNumber, Reference_Id, ResponseValue, ExternalCode)"
                +" SELECT Response_Id, rtd.Item_Id, StepNumber, Reference_Id, '', ''"
                +" FROM tmpResponsesTableD rtd INNER JOIN tblDocumentItems di ON di.Item_Id = rtd.Item_Id AND di.IsReadOnly = 0 AND di.ExternalCode NOT IN (SELECT ExternalCode FROM tblDocumentItemToFieldMapping)"
                +" WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse)"
        );
    }

    /**
     * Saved rows are first removed for every working response id; then only headers and
     * questionnaire rows with Status 2, which localSave sets, are written back. Questionnaire rows
     * get the current time as Dlm and the Ol_id of the card with Edit = 1. SyncStatus is 0 for
     * drafts and 1 otherwise, and OrgStructureID is set only when Visit_Id and BVisitID both are.
     * Details come from the _E tables with StepNumber > 0; single ones also need a non-null value.
     */
    public static String[] getSaveWorkingSet(){
        return new String[]{
                "DELETE FROM tblQuestionnaireResponse WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesH WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesSingleD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "DELETE FROM tblResponsesTableD WHERE Response_Id IN(SELECT Response_Id FROM tmpQuestionnaireResponse)",
                "REPLACE INTO tblQuestionnaireResponse(Response_Id" +
                        ",Visit_Id" +
                        ",BVisitID" +
                        ",SessionId" +
                        ",Merch_id" +
                        ",Date" +
                        ",ActualScore" +
                        ",RequestID" +
                        ",Dlm" +
                        ",Ol_id" +
                        ",Edit" +
                        ",Draft" +
                        ",CurrentPosition" +
                        ",SyncStatus" +
                        ",OrgStructureID" +
                        ") SELECT qr.Response_Id, Visit_Id, BVisitID, SessionId, Merch_id, Date,ActualScore, RequestID, julianday('now','localtime'), (SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1), 0, qr.Draft, qr.CurrentPosition, CASE WHEN qr.Draft THEN 0 ELSE 1 END, CASE WHEN Visit_Id is null or BVisitID is null THEN null ELSE (select OrgStructureID from tblMobileModuleUser limit 1) END FROM tmpQuestionnaireResponse qr INNER JOIN tmpResponsesH rH on qr.Response_Id = rH.Response_Id WHERE rH.Status = 2 ",
                "REPLACE INTO tblResponsesH(Response_Id,Document_Id,Dlm,Status, SourceResponse_ID) SELECT Response_Id,Document_Id,Dlm,Status, SourceResponse_ID FROM tmpResponsesH WHERE Status = 2",
                "REPLACE INTO tblResponsesSingleD(Response_Id,Item_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod) SELECT rsd.Response_Id,Item_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod FROM tblResponsesSingleD_E rsd INNER JOIN tmpResponsesH rH on rsd.Response_Id = rH.Response_Id WHERE ResponseValue NOTNULL AND StepNumber > 0",
                "REPLACE INTO tblResponsesTableD(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod) SELECT rtd.Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod FROM tblResponsesTableD_E rtd INNER JOIN tmpResponsesH rH on rtd.Response_Id = rH.Response_Id AND StepNumber > 0",
                "DELETE FROM tmpQuestionnaireResponse",
                "DELETE FROM tmpResponsesH",
                "DELETE FROM tblResponsesSingleD_E",
                "DELETE FROM tblResponsesTableD_E",
                "DELETE FROM tblResponseSectionsInfoState WHERE ProcessState = 3"

        };
    }

    /**
     * The first argument is matched against Response_Id, and null applies each statement to all
     * working rows. listSectionsId is placed as is into NOT IN (...), so it must be a
     * comma-separated list of SQL values of StepNumber concatenated with Section_Id, for example
     * '215' for step 2 of section 15.
     */
    public static void localSave(String documentId, boolean isDraft, String listSectionsId) {

        String strDoc = documentId == null ? "" : " WHERE Response_Id='" + escapeLiteral(documentId) + "' ";

        String strDocA = documentId == null ? "" : " AND Response_Id='" + escapeLiteral(documentId) + "' ";

        // Rows outside the listed sections are marked Deleted; StepNumber -1 rows never are.
        // Status 2 and Draft are set, and marked rows are dropped from the _E tables while the
        // rest are copied there. Content linked to deleted single rows gets Status 9, and the tmp
        // detail tables are emptied so the next makeWorkingSet reloads from _E. In the single copy
        // AND binds tighter than OR, so StepNumber -1 rows are copied whatever Deleted and
        // Selected hold.
        MainDbProvider.execBlock(new String[]{
                "UPDATE tmpResponsesSingleD SET Deleted=1 WHERE StepNumber||Item_Id IN (SELECT rsd.StepNumber || d.Item_Id FROM tblDocumentItems d INNER JOIN tmpResponsesSingleD rsd ON d.Item_Id = rsd.Item_Id" +
                        " WHERE rsd.StepNumber || d.Section_Id NOT IN (" + listSectionsId + "))" +
                        " AND StepNumber > -1 " + strDocA,
                "UPDATE tmpResponsesTableD SET Deleted=1 WHERE StepNumber||Item_Id IN (SELECT rsd.StepNumber || d.Item_Id FROM tblDocumentItems d INNER JOIN tmpResponsesTableD rsd ON d.Item_Id = rsd.Item_Id" +
                        " WHERE rsd.StepNumber || d.Section_Id NOT IN (" + listSectionsId + "))" +
                        " AND StepNumber > -1 " + strDocA,
                
                "UPDATE tmpResponsesH SET Status = 2 " + strDoc,
                "UPDATE tmpQuestionnaireResponse SET Draft=" + Integer.toString(isDraft ? 1 : 0) + strDoc,
                "DELETE FROM tblResponsesSingleD_E WHERE Response_Id || Item_Id || StepNumber IN (SELECT Response_Id || Item_Id || StepNumber FROM tmpResponsesSingleD WHERE Deleted=1)",
                "DELETE FROM tblResponsesTableD_E WHERE Response_Id || Item_Id || StepNumber IN (SELECT Response_Id || Item_Id || StepNumber FROM tmpResponsesTableD WHERE Deleted=1)",
                "DELETE FROM tblResponsesTableD_E WHERE Response_Id || Item_Id || Reference_id || StepNumber NOT IN (SELECT Response_Id || Item_Id || Reference_id || StepNumber FROM tmpResponsesTableD) " + strDocA,

                "REPLACE INTO tblResponsesSingleD_E(Response_Id, Item_Id, ResponseValue, ExternalCode, MappedValue,ResponseValueId,StepNumber,ScanMethod) SELECT Response_Id, Item_Id, ResponseValue, ExternalCode, MappedValue, ResponseValueId, StepNumber, ScanMethod FROM tmpResponsesSingleD WHERE Deleted=0 AND Selected=1 OR StepNumber = -1",
                "REPLACE INTO tblResponsesTableD_E(Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod) SELECT  Response_Id,Item_Id,Reference_Id,ResponseValue,ExternalCode,ResponseValueId,StepNumber,ScanMethod FROM tmpResponsesTableD WHERE Deleted=0",

                "UPDATE tblContent_E SET Status = 9 WHERE ContentID IN (SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN (SELECT rsd.Item_Id || Response_Id || StepNumber FROM tmpResponsesSingleD rsd INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id  WHERE Deleted))",
                "UPDATE tblContentByEntity_E SET Status = 9 WHERE ContentID IN (SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN (SELECT rsd.Item_Id || Response_Id || StepNumber FROM tmpResponsesSingleD rsd INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id  WHERE Deleted))",
                "UPDATE tblContentFiles_E SET Status = 9 WHERE ContentID IN (SELECT ContentID FROM tblContentByEntity_E WHERE EntityId IN (SELECT rsd.Item_Id || Response_Id || StepNumber FROM tmpResponsesSingleD rsd INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id  WHERE Deleted))",

                "DELETE FROM tmpResponsesSingleD",
                "DELETE FROM tmpResponsesTableD"

        });
    }

    /**
     * Removes all saved rows of the request from the four saved tables, details first; the working
     * tables are not touched.
     */
    public static void deleteOutletRequestResponses(String requestId){
        String[] queries = DbQResponses.getDeleteOutletRequestQueries();
        for (String query:queries){
            MainDbProvider.execSQL(query.replace("[request_id]", escapeLiteral(requestId)));
        }
    }



    /**
     * Keeps only the given request in the working tables; rows with a NULL RequestID stay too,
     * since != against NULL is never true.
     */
    public static void clearUnnecessaryResponses(String requestId) {
        String[] queries = getOldOutletRequestQueries();
        for (String query:queries){
            MainDbProvider.execSQL(query.replace("[request_id]", escapeLiteral(requestId)));
        }
    }


    /**
     * Returns the document of the first working header whose questionnaire has Type 1 and
     * Destination 0.
     */
    public static String getUnsavedMerchQuestionnaireId() {
        return MainDbProvider.queryForString(
                "SELECT rh.Document_Id FROM tmpResponsesH rh " +
                "INNER JOIN tblQuestionnaireOnVisit qr ON rh.Document_Id = qr.Document_Id " +
                "WHERE Type = 1 AND Destination = 0 LIMIT 1"
        );
    }

    private static final String[] getDeleteOutletRequestQueries() {
        // Details are deleted before the response rows they are found through. Each 'IN' subquery
        // covers every matching response.
        return new String[]{
                "DELETE FROM tblResponsesTableD WHERE Response_Id IN (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')",
                "DELETE FROM tblResponsesSingleD WHERE Response_Id IN (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')",
                "DELETE FROM tblResponsesH WHERE Response_Id IN (SELECT Response_Id FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]')",
                "DELETE FROM tblQuestionnaireResponse WHERE RequestID = '[request_id]'",
        };
    }

    /**
     * Same order for the working tables: tmpQuestionnaireResponse goes last because the other
     * deletes find their ids through it.
     */
    private static final String[] getOldOutletRequestQueries() {
        return new String[]{
                "DELETE FROM tmpResponsesTableD WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')",
                "DELETE FROM tmpResponsesSingleD WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')",
                "DELETE FROM tmpResponsesH WHERE Response_Id IN (SELECT Response_Id FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]')",
                "DELETE FROM tmpQuestionnaireResponse WHERE RequestID != '[request_id]'"
        };
    }

}
