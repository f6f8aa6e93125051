/*
 * Builds SQLite query text for the questionnaire lists used by visits, audits, event sessions,
 * organizations and outlet requests, and runs a few status and lookup queries directly. Large SQL
 * templates are held as string constants with bracketed placeholders such as [outletId],
 * [sort_order] or [with], plus markers wrapped in SQL comments. Methods and nested command classes
 * fill these in with String.replace before passing the text to MainDbProvider or QuestionnaireDao.
 * Each nested command class builds its SQL in update, which its private constructor calls, and
 * keeps it in mSqlCmd, so getItems reruns the same text until update is called again. Session,
 * event, survey and document ids placed inside quoted literals go through escapeLiteral.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireDao;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

/**
 * Stateless holder of the query templates and static entry points; any state that lasts between
 * calls lives in the nested command objects, each of which keeps the last SQL it built.
 */
public class DbQuestionnaireList
{
    //IsObligatory values: 1 - obligatory, 2 - recommended
    public static final short TYPE_OBLIGATORY = 1;
    /**
     * Cycle value that is concatenated into the visit list and status queries; there,
     * questionnaires with this cycle skip the "already answered in this period" filter.
     * GET_QUESTIONNAIRE_LIST writes the same value as a literal 6.
     */
    public static final short CYCLE_TYPE_NOT_USE = 6;
    /**
     * Used with TYPE_OBLIGATORY in the status query's SUM columns; rows whose IsObligatory is 0
     * are counted separately as the "simple" category.
     */
    public static final short TYPE_RECOMMENDED = 2;
    /**
     * Correlated lookup of the lastVisitInfo text for the current document in the
     * documents_filling_info CTE. That CTE exists only after [with] is filled with one of the
     * WITH_* blocks, so this must not be used without one. When the CTE has no row for the
     * document, the subquery yields NULL and ifnull turns it into ''.
     */
    private static final String ORGSTRUCTURE = "ifnull((SELECT lastVisitInfo FROM documents_filling_info WHERE d.Document_Id = documents_filling_info.Document_Id), '') ";

    /**
     * Audit mode values compared with mMode in DbQuestionnaireListSmd.update to choose the WITH
     * block; any other mode falls back to WITH_ANOTHER_VISIT. addHeadersForQuestionnaire also
     * compares the current audit mode with TYPE_AUDIT_TERRITORY.
     */
    public static final int TYPE_AUDIT_TERRITORY = 1;
    public static final int TYPE_AUDIT_TA = 2;


    /**
     * Template for questionnaires that apply to the items of the running event session. It keeps
     * Type 0, non-Destination-1 rows that are valid today and whose outlet subject (ItemTypeId 0)
     * matches an item in tblEventExecutionSessionD_E. The NOT EXISTS block hides a questionnaire
     * once the same item already has a response with detail rows in an active event whose status
     * is not 9. Responses from the current event that were saved today do not hide it, because the
     * last condition needs another event or another day. Cycle 6 bypasses this check. The final
     * block keeps documents that have no event-type subject (ItemTypeId 3), or whose event type
     * matches an event in tblEventExecutionSessionH_E.
     */
    private static final String GET_QUESTIONNAIRE_LIST =
            "[with] " +
                    "[selection] " +
                    "[orgStructureName] OrgStructureName, 0 TypeEvent " +
                    "FROM tblDocuments d " +
                    "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +
                    "[join] " +
                    "WHERE /*[singleQuestionnaireFilter]*/ date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
                    "AND qv.Type=0 AND qv.Destination != 1 " +
                    "AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD_E d_E INNER JOIN tblDocumentSubjects m ON m.ItemTypeId=0 AND cast(m.ItemId as int)=d_E.ItemId " +
                    "WHERE m.Document_Id=d.Document_Id AND d_E.ItemTypeId=0 ) " +
            "AND (qv.Cycle = 6 OR " +
                  "NOT EXISTS ( " +
                  "SELECT 1 " +
                  "FROM tblEventExecutionSessionH exs " +
                  "INNER JOIN tblEventExecutionSessionD esd ON esd.SessionId = exs.SessionId " +
                  "INNER JOIN ( " +
                        "SELECT qrT.Response_Id, qrT.SessionId " +
                        "FROM tmpQuestionnaireResponse qrT " +
                        "UNION ALL " +
                        "SELECT qrR.Response_Id, qrR.SessionId " +
                        "FROM tblQuestionnaireResponse qrR " +
                        "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                              ") qr ON qr.SessionId = exs.SessionId " +
                  "INNER JOIN ( " +
                        "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                        "FROM tmpResponsesH t " +
                        "UNION ALL " +
                        "SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                        "FROM tblResponsesH r " +
                        "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                              ")rh ON rh.Response_Id = qr.Response_Id " +
                  "INNER JOIN tblEvents e ON e.EventId = exs.EventId " +
                        "AND date('now', 'localtime') BETWEEN date(e.DateStart) AND date(e.DateEnd) " +
                        "AND e.EventStatus <> 9 " +
                  "WHERE rh.Document_Id = qv.Document_Id " +
                        " AND esd.ItemTypeId=0 " +
                        "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
                        "AND esd.ItemId = (SELECT ItemId FROM tblEventExecutionSessionD_E) " +
                        "AND (e.EventId <> (SELECT EventId FROM tblEventExecutionSessionH_E) OR date(rh.Dlm) <> date('now','localtime')) " +
              "))" +
            "AND (NOT EXISTS(SELECT 1 FROM tblDocumentSubjects et WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) " +
                    "OR EXISTS (SELECT 1 FROM tblDocumentSubjects et " +
                                    "INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                                    "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                                    "WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) ) " +
                    "[SortOrder] ";

    /**
     * Left join that flags each document that has a response in the current session from
     * tblEventExecutionSessionH_E; answered is always 1 and draft comes from the response row. In
     * each inner union, temporary rows take precedence over permanent rows with the same
     * Response_Id through the NOT IN filter. Only permanent headers must have a detail row in the
     * single or table detail tables.
     */
    private static final String RESPONSE_JOIN =
            "LEFT JOIN ( " +
                    "SELECT rh.Document_Id, 1 answered, draft " +
                    "FROM tblEventExecutionSessionH_E eshE " +
                    "INNER JOIN ( " +
                            "SELECT qrT.Response_Id, qrT.SessionId, draft " +
                            "FROM tmpQuestionnaireResponse qrT " +
                            "UNION ALL " +
                            "SELECT qrR.Response_Id, qrR.SessionId, qrR.Draft " +
                            "FROM tblQuestionnaireResponse qrR " +
                            "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                    ") qr ON qr.SessionId = eshE.SessionId " +
                    "INNER JOIN ( " +
                                "SELECT t.Response_Id, t.Dlm, t.Document_Id " +
                                "FROM tmpResponsesH t " +
                                "UNION ALL " +
                                "SELECT r.Response_Id, r.Dlm, r.Document_Id " +
                                "FROM tblResponsesH r " +
                                "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                                "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=r.Response_Id) " +
                    ") rh ON rh.Response_Id = qr.Response_Id " +
            ") resp ON resp.Document_Id = d.Document_Id ";

    /**
     * Column list shared by the session and event templates. It ends with a trailing comma because
     * each template continues with "[orgStructureName] OrgStructureName, ... TypeEvent".
     * IsAnswered and Draft fall back to 0 when RESPONSE_JOIN found no row, and LastFillinDate is
     * always null here.
     */
    private static final String SELECTION =
            "SELECT " +
            " qv.Document_Id QuestionnaireId, " +
            "d.Name Name, " +
            " qv.IsObligatory, " +
            "ifnull(resp.answered, 0) IsAnswered, " +
            "qv.Cycle Cycle, " +
            "ifnull(resp.Draft, 0) Draft, " +
            "qv.ProhibitCloseQuestionnaire, " +
            "qv.ProhibitViewQuestionnaire, " +
            "null LastFillinDate, " +
            "ifnull(d.Details, '') Details, ";

    /**
     * Builds documents_filling_info for one event. For each document it finds responses at
     * [outletId] whose visit has the org structure and card date listed as event items of type 2
     * and type 3 with Status 2 for [eventId]. The text is org name, a space and the staff name in
     * parentheses, " - " and the visit date as dd/mm/yyyy. If LName is NULL the whole concatenated
     * name is NULL, so coalesce falls back to " (Name)" and then to the [stuffName] text. Example:
     * org "Org", LName "L", FName "F", SName NULL gives "Org (L F) - dd/mm/yyyy".
     */
    private static final String WITH_MERCH_AUDIT =
            "WITH documents_filling_info AS (" +
                    "SELECT " +
                        "ifnull(os.Name, '') || coalesce(' (' || s.LName || ifnull(' '|| s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]') || ' - ' || strftime('%d/%m/%Y', julianday(date(och.OLCardDate), time(och.BeginTime))) lastVisitInfo, " +
                        "rh.Document_Id " +
                        "FROM tblResponsesH rh " +
                        "INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
                        "INNER JOIN tblOutletCardH och ON qr.Visit_Id = och.OLCard_Id AND qr.Ol_id = [outletId] "+
                        "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID " +
                        "LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 " +
                        "LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id " +
                        "WHERE och.OrgStructureID = (SELECT ei.ItemId FROM tblEventItems ei WHERE ei.EventId='[eventId]' AND ei.ItemTypeId=2 AND ei.Status=2 LIMIT 1) " +
                            "AND och.OLCardDate = (SELECT ei.ItemId FROM tblEventItems ei WHERE ei.EventId='[eventId]' AND ei.ItemTypeId=3 AND ei.Status=2 LIMIT 1) " +
                            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
                        "GROUP BY rh.Document_Id" +
                    ") ";

    /**
     * Same lastVisitInfo text as the event variant, but over all responses at the outlet that have
     * detail rows, with no event filter. The bare max() makes SQLite take lastVisitInfo from the
     * row with the latest visit date and begin time in each document group, so each document shows
     * its most recent visit.
     */
    private static final String  WITH_TERRITORY_AUDIT =
            "WITH documents_filling_info AS ( " +
                    "SELECT " +
                        "ifnull(os.Name, '') || coalesce(' (' || s.LName || ifnull(' '|| s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]') || ' - ' || strftime('%d/%m/%Y', julianday(date(och.OLCardDate), time(och.BeginTime))) lastVisitInfo, " +
                        "rh.Document_Id, " +
                        "max(julianday(date(och.OLCardDate), time(och.BeginTime))) " +
                    "FROM tblResponsesH rh " +
                    "INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
                    "INNER JOIN tblOutletCardH och ON qr.Visit_Id = och.OLCard_Id AND qr.Ol_id = [outletId] "+
                    "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID " +
                    "LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 " +
                    "LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id " +
                        "WHERE EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
                    "GROUP BY rh.Document_Id) ";

    /**
     * One dummy row so that ORGSTRUCTURE can still reference documents_filling_info when no audit
     * mode applies. A document either matches nothing or picks up the empty lastVisitInfo, so
     * OrgStructureName is '' in both cases.
     */
    private static final String WITH_ANOTHER_VISIT =
            "WITH documents_filling_info AS (SELECT '' lastVisitInfo, -1 Document_Id) ";

    /**
     * Lists Type 1 questionnaires, valid today, whose organization-type subject (ItemTypeId 2)
     * matches the type of any organization in [org_id]. IsAnswered is true when a response for a
     * visit of those organizations was saved today, either in the permanent tables (with detail
     * rows) or in the temporary tables (without a detail check). [org_id] is placed verbatim into
     * three IN() lists. DISTINCT removes the duplicate rows that appear when several listed
     * organizations share one type.
     */
    private static final String GET_ORGANIZATION_QUESTIONNAIRE_LIST =
            "SELECT DISTINCT d.Document_id QuestionnaireId, " +
                    "d.Name Name, " +
                    "IsObligatory, " +
                    "EXISTS(" +
                                "SELECT 1 FROM tblResponsesH rh " +
                                "INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
                                "INNER JOIN tblVisits_E v ON v.BVisitID = qr.BVisitId " +
                                        "AND v.OrganizationID IN([org_id]) " +
                                "WHERE rh.Document_Id = d.Document_id " +
                                        "AND date(rh.Dlm)= date('now', 'localtime') " +
                                        "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
                                "UNION ALL " +
                                "SELECT 1 FROM tmpResponsesH rh " +
                                "INNER JOIN tmpQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id " +
                                "INNER JOIN tblVisits_E v ON v.BVisitID = qr.BVisitId " +
                                        "AND v.OrganizationID IN([org_id]) " +
                                "WHERE rh.Document_Id = d.Document_id " +
                                        "AND date(rh.Dlm)= date('now', 'localtime')" +
                    ") IsAnswered, " +
                    "qv.Cycle Cycle," +
                    "'' LastFillinDate, " +
                    "ifnull(d.Details, '') Details, " +
                    "qv.ProhibitCloseQuestionnaire, " +
                    "qv.ProhibitViewQuestionnaire, " +
                    "'' OrgStructureName, " +
                    "0 TypeEvent, " +
                    "0 Draft " +
            "FROM tblDocuments d " +
                "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_id = qv.Document_id AND qv.Type = 1 " +
                "INNER JOIN tblOrganizations o ON o.OrganizationID IN([org_id]) " +
                "INNER JOIN tblDocumentSubjects ot ON d.Document_id = ot.Document_id AND ot.ItemTypeId = 2 AND ot.ItemId = o.OrganizationTypeID " +
            "WHERE date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
                    "ORDER BY IsObligatory DESC, Name COLLATE LOCALIZED ASC";

    /**
     * Lists Type 1, Destination 1 questionnaires valid today for an outlet request. IsAnswered is
     * true when a non-draft response to the document was saved today for the request in
     * [REQUEST_ID]. A permanent response is ignored while the temporary table holds the same
     * Response_Id as a draft, so an edit in progress makes an earlier submission not count.
     * [sort_order] receives a full ORDER BY clause.
     */
    private static final String GET_OUTLET_REQUEST_QUESTIONNAIRE_LIST =
            "SELECT d.Document_id QuestionnaireId, " +
                    "d.Name Name, " +
                    "IsObligatory, " +
                    "EXISTS( " +
                    "SELECT RequestID FROM ( " +
                            "SELECT tblqr.RequestID, tblqr.Response_Id, tblr.Document_Id, tblr.dlm " +
                            "FROM tblQuestionnaireResponse tblqr " +
                            "INNER JOIN tblResponsesH tblr ON tblr.Response_Id = tblqr.Response_Id and tblqr.Draft = 0 " +
                            "AND NOT EXISTS(SELECT Response_Id FROM tmpQuestionnaireResponse WHERE Response_Id = tblqr.Response_Id AND Draft = 1) " +
                            "UNION ALL " +
                            "SELECT tmpqr.RequestID, tmpqr.Response_Id, tmpr.Document_Id, tmpr.dlm " +
                            "FROM tmpQuestionnaireResponse tmpqr " +
                            "INNER JOIN tmpResponsesH tmpr ON tmpqr.Response_Id = tmpr.Response_Id and tmpqr.Draft = 0 " +
                            ") qr " +
                    "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_ID = qr.Document_Id " +
                    "WHERE qr.Document_Id = d.Document_id " +
                            "AND date(qr.Dlm)= date('now', 'localtime') " +
                            "AND qr.RequestID = [REQUEST_ID] " +
                    ") IsAnswered, " +
                    "qv.Cycle Cycle, " +
                    "'' LastFillinDate, " +
                    "'' OrgStructureName, " +
                    "0 TypeEvent, " +
                    "0 Draft, " +
                    "qv.ProhibitCloseQuestionnaire, " +
                    "qv.ProhibitViewQuestionnaire " +
                    "FROM tblDocuments d " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_id = qv.Document_ID " +
            "WHERE qv.Type = 1 AND qv.Destination = 1 " +
                    "AND date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
                    "[sort_order] ";

    /**
     * The session id is placed inside quotes, so callers escape it first.
     */
    private static final String HAS_REVIEW_DATA =
            "SELECT 1 FROM tblQuestionnaireResponse WHERE SessionId = '[$$SessionId$$]'";

    /**
     * Lists questionnaires that have a response in session [$$SessionId$$], restricted to
     * questionnaire type [Type]. IsAnswered is 1 when any non-draft response to the document is
     * linked to a session detail row, narrowed by [outletCondition]. A temporary row, even a
     * draft, hides the permanent row with the same Response_Id. Sort maps IsObligatory 1 to 2, 2
     * to 1 and 0 to 0, so "Sort DESC" ranks obligatory, then recommended, then the rest. Its 13
     * columns match the merch templates in order, because UNION ALL pairs columns by position.
     */
    private static final String GET_REVIEW_QUESTIONNAIRE_LIST =
            "SELECT d.Document_Id QuestionnaireId, " +
                    "d.Name Name, " +
                    "qv.IsObligatory, " +
                    "ifnull( " +
                            "( " +
                                "SELECT 1 FROM tblEventExecutionSessionD esd " +
                                    "INNER JOIN ( " +
                                        "SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT where draft !=1 " +
                                        "UNION ALL " +
                                        "SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR " +
                                        "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) AND qrR.Draft != 1) qr ON qr.SessionId = esd.SessionId " +
                                        "INNER JOIN ( " +
                                        "SELECT t.Response_Id, t.Dlm, t.Document_Id FROM tmpResponsesH t " +
                                        "UNION ALL " +
                                        "SELECT r.Response_Id, r.Dlm, r.Document_Id FROM tblResponsesH r " +
                                        "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=r.Response_Id) )rh ON rh.Response_Id = qr.Response_Id " +
                                "WHERE rh.Document_Id = d.Document_Id [outletCondition] ) " +
                            ",0) IsAnswered, " +
                    "qv.Cycle Cycle, " +
                    "0 Draft, " +
                    "qv.ProhibitCloseQuestionnaire, " +
                    "qv.ProhibitViewQuestionnaire, " +
                    "'' LastFillinDate, " +
                    "ifnull(d.Details, '') Details, " +
                    "'' OrgStructureName, " +
                    "1 TypeEvent, " +
                    "CASE IsObligatory " +
                        "WHEN 0 THEN 0 " +
                        "WHEN 1 THEN 2 " +
                        "WHEN 2 THEN 1 END Sort " +
                    "FROM tblQuestionnaireResponse qr " +
                    "INNER JOIN tblResponsesH r ON qr.Response_Id = r.Response_Id " +
                    "INNER JOIN tblDocuments d ON r.Document_Id = d.Document_Id " +
                    "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_Id = qv.Document_Id AND qv.Type=[Type] " +
            "WHERE SessionId = '[$$SessionId$$]'";

    /**
     * Type 2 event questionnaires, valid today and not for Destination 1, whose event-type subject
     * matches an event in tblEventExecutionSessionH_E. It is appended to the merch list with UNION
     * ALL and has no ORDER BY of its own; the outer [sort_order] orders the combined result.
     */
    private static final String GET_MERCH_QUESTIONNAIRE_LIST_TYPE_EVENT =
            "[selection] " +
                        "[orgStructureName] OrgStructureName, " +
                        "1 TypeEvent, " +
                        "CASE IsObligatory " +
                        "WHEN 0 THEN 0 " +
                        "WHEN 1 THEN 2 " +
                        "WHEN 2 THEN 1 END Sort " +
                    "FROM tblDocuments d " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +
                        "[join] " +
                    "WHERE /*[singleQuestionnaireFilter]*/ " +
                    "date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
                            "AND qv.Type=2 " +
                            "AND qv.Destination != 1 " +
                    "AND EXISTS (SELECT 1 FROM tblDocumentSubjects et " +
                                    "INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                                    "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                                "WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) ";

    /**
     * twoWeeksPeriods pairs each report-period detail with the next one by DateFrom. The CTE
     * column list renames odd_row_number to toChoose. Example with details D1 to D4: row 1 spans
     * D1 to D2 with toChoose 1, row 2 spans D2 to D3 with 0, row 3 spans D3 to D4 with 1, and row
     * 4 is D4 alone with 0. The joins keep only rows with toChoose 1, so the two-week periods are
     * D1+D2 and D3+D4. IsAnswered checks that the document's latest response falls inside the
     * period computed in c for its Cycle and has detail rows.
     */
    private static final String GET_MERCH_QUESTIONNAIRE_LIST =
            "WITH twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (" +
                    "SELECT " +
                        "min(DateFrom) OVER w AS periodDateFrom, " +
                        "max(DateTo) OVER w AS periodDateTo, " +
                        "(row_number() OVER w) % 2 AS odd_row_number " +
                    "FROM tblReportPeriodDetails " +
                    "WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) " +
                    ") " +
            "SELECT DISTINCT n.Document_id QuestionnaireId, " +
                    "Name, " +
                    "IsObligatory," +
                    "EXISTS(SELECT 1 FROM tblResponsesH r " +
                            "WHERE r.Document_id=n.Document_id AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id) " +
                            "AND date(r.DLM, 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
                            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=r.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=r.Response_Id) " +
                    ") IsAnswered, " +
                    "c.Cycle Cycle, " +
                    "0 Draft, " +
                    "n.ProhibitCloseQuestionnaire, " +
                    "n.ProhibitViewQuestionnaire, " +
                    "'' LastFillinDate, " +
                    "'' Details, " +
                    "'' OrgStructureName, " +
                    "0 TypeEvent, " +
                    "CASE IsObligatory " +
                        "WHEN 0 THEN 0 " +
                        "WHEN 1 THEN 2 " +
                        "WHEN 2 THEN 1 END Sort " +
                "FROM (" +
                    "SELECT d.Document_id, " +
                        "Name, " +
                        "Details, " +
                        "IsObligatory, " +
                        "d.ProhibitCloseQuestionnaire, " +
                        "d.ProhibitViewQuestionnaire " +
                    "FROM tblDocuments h, tblQuestionnaireOnVisit d " +
                    "WHERE h.Document_ID=d.Document_ID AND d.Type=1 AND d.Destination=0 " +
                                "AND date('now','localtime') BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate) " +
                ") n, " + //Judge when questionnaire can be considered as answered
                "(" +
                    "SELECT Document_Id, " +
                            "CASE Cycle " +
                                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                                "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
                                "WHEN 6 THEN julianday('now', 'localtime', 'start of day', '+1 day') " +
                                "WHEN 8 THEN rpd.DateFrom " +
                                "WHEN 9 THEN rpd.DateFrom " +
                                "WHEN 10 THEN twp.periodDateFrom " +
                                "WHEN 11 THEN rp.ReportPeriodDateFrom " +
                                "ELSE ValidFromDate " +
                            "END DateFrom," +
                            "CASE Cycle " +
                                "WHEN 1 THEN julianday('now', 'localtime', 'start of day', '+1 day') " +
                                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                                "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                                "WHEN 6 THEN julianday('now', 'localtime', 'start of day', '+1 day') " +
                                "WHEN 8 THEN rpd.DateTo " +
                                "WHEN 9 THEN rpd.DateTo " +
                                "WHEN 10 THEN twp.periodDateTo " +
                                "WHEN 11 THEN rp.ReportPeriodDateTo ELSE ValidToDate " +
                            "END DateTo, " +
                            "Cycle " +
                        "FROM tblQuestionnaireOnVisit " +
                        "LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
                        "LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
                        "LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
                ") c " +
                "WHERE n.Document_id=c.Document_id " +
                    "[questionnaireTypeEventUnion] " +
                    "[sort_order] ";

    /**
     * Customer of a visit card; [olCardId] is a number, so it is not quoted.
     */
    private static final String SQL_GET_CUSTOMER =
            "SELECT Cust_Id " +
                    "FROM tblOutletCardH " +
            "WHERE OLCard_Id = [olCardId]";

    /**
     * surveyPeriods gives each valid questionnaire its current period by Cycle: 1 is today; 2 runs
     * from Monday to Sunday; 3 starts a week earlier; 4 is the month; 5 is the quarter; 8 and 9
     * use the current report-period detail; 10 uses the two-week pair; 11 uses the report period.
     * Cycle 6 and any other value use the validity range. For Cycle 2 on a Wednesday, -7 day gives
     * last Wednesday, weekday 0 moves to the Sunday before today, and +1 day gives this Monday.
     * For Cycle 5 in month 8, (8-1)/3*3 = 6, so the period starts at month 7 and ends the day
     * before month 10. timesInPeriod is 2 for Cycle 9 and 1 otherwise.
     */
    private static final String GET_VISIT_QUESTIONNAIRE_LIST =
            "WITH " +
            "surveyPeriods AS (" +
                "SELECT Document_Id, " +
                        "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
                "WHEN 8 THEN rpd.DateFrom " +
                "WHEN 9 THEN rpd.DateFrom " +
                "WHEN 10 THEN twp.periodDateFrom " +
                "WHEN 11 THEN rp.ReportPeriodDateFrom " +
                "ELSE ValidFromDate " +
                "END DateFrom," +
                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                "WHEN 8 THEN rpd.DateTo " +
                "WHEN 9 THEN rpd.DateTo " +
                "WHEN 10 THEN twp.periodDateTo " +
                "WHEN 11 THEN rp.ReportPeriodDateTo " +
                "ELSE ValidToDate " +
                "END DateTo,Cycle, " +
                "CASE Cycle " +
                "WHEN 9 THEN 2 " +
                "ELSE 1 " +
                "END timesInPeriod " +
                "FROM tblQuestionnaireOnVisit " +
                "LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
                "LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
                "LEFT JOIN " +
                "(SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS toChoose FROM tblReportPeriodDetails WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING)) twp " +
                "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
                "WHERE date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate)" +
            ") " + //Judge when questionnaire can be considered as answered
            "SELECT " +
                    "qv.Document_Id QuestionnaireId, " +
                    "h.Name Name, " +
                    "qv.IsObligatory IsObligatory, " +
                    "date(r.Dlm)=date('now','localtime') " +
                        "AND " +
                        "(" +
                                "h.ActivityId IS NULL AND " +
                                "(qv.Cycle!=9 OR ifnull(sr.responseCount,0)=2) OR " +
                                "ifnull(sr.currentVisit,0) OR EXISTS(SELECT 1 FROM tmpResponsesH th WHERE th.Document_Id=h.Document_Id)" +
                        ") IsAnswered," +
                    "qv.Cycle Cycle," +
                    "r.Draft Draft," +
                    "CASE WHEN h.DisplayLastResponseDate!=0 " +
                        "THEN ifnull(strftime('%d/%m/%Y',lr.DocLastResponseDate),'00/00/0000') " +
                        "ELSE null " +
                    "END LastFillinDate, " +
                    "'' OrgStructureName, " +
                    "0 TypeEvent, " +
                    "ifnull(h.Details, '') Details, "+
                    "qv.ProhibitCloseQuestionnaire, " +
                    "qv.ProhibitViewQuestionnaire " +
                "FROM tblDocuments h " +
                "INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id " +
                "LEFT JOIN ( " +
                            "SELECT t.Document_Id, qr.Draft, t.Dlm, t.Response_Id FROM tmpResponsesH t " +
                            "INNER JOIN tmpQuestionnaireResponse qr ON t.Response_Id = qr.Response_Id " +
                            "WHERE t.Status = 2 AND t.Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) " +
                        "UNION ALL " +
                            "SELECT rh.Document_Id, qr.Draft, rh.Dlm, rh.Response_Id FROM tblResponsesH rh " +
                            "INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id " +
                            "INNER JOIN tblOutletCardH och ON och.OlCard_Id = qr.Visit_Id AND och.Ol_id = [outletId] AND och.Edit = 0 " +
                            "INNER JOIN tblQuestionnaireOnVisit qVisit ON qVisit.Document_Id = rh.Document_Id " +
                            "WHERE rh.Status = 2 " +
                            "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblContentByEntity cbe WHERE cbe.EntityTypeId IN(9, 31) AND substr(cbe.EntityId, 39, 38) = rh.Response_Id) " +
                            "AND qr.Ol_id = och.Ol_id " +
                            "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) " +
                            "AND (qVisit.Cycle <> " + CYCLE_TYPE_NOT_USE + " OR och.OlCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)) " +
                        ") r ON r.Document_Id = qv.Document_Id " +
                "INNER JOIN surveyPeriods c ON c.Document_Id = h.Document_Id " +
                "LEFT JOIN tblDocumentLastResponseDates lr ON lr.DocumentId = h.Document_Id AND lr.OL_id=[outletId] " +
                "LEFT JOIN (" +
                            "SELECT rh.Document_id,count(DISTINCT rq.Response_id) responseCount,max(rh.Response_Id) Response_Id," +
                            "max(rq.Visit_Id)=(select OlCard_id from tblOutletCardH where Edit=1) currentVisit " +
                            "FROM tblResponsesH rh, tblQuestionnaireResponse rq, surveyPeriods c " +
                            "WHERE rh.Document_id=c.Document_id AND rh.Response_id = rq.Response_id " +
                                    "AND /*rq.Visit_id != [olCardId] AND*/ rq.Ol_id = [outletId] AND rq.Draft = 0 " +
                                    "AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
                                    "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL " +
                                        "SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id UNION ALL " +
                                            "SELECT 1 FROM tblContentByEntity cbe WHERE cbe.EntityTypeId IN(9, 31) AND " +
                                                "substr(cbe.EntityId, 39, 38) = rh.Response_Id" +
                                    ") " +
                            "GROUP BY rh.Document_id" +
                        ") sr ON sr.Document_Id = h.Document_Id " +
                "WHERE qv.Type=0 AND qv.Destination IN (0, 4, 5, 6) [activityCondition] [promoCondition] " +
                    "AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
              "AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc " +
                            "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
                        "WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId] AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND " +
                            "([Cust_id]=-1 OR mc.ItemId=[Cust_id]) AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND " +
                            "(NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                                "OR cast(mc.ItemId as int) IN(" +
                                    "SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND " +
                                        "(c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
                                    "UNION " +
                                    "SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id" +
                                ")" +
                            ")" +
                    ") AND( " +
                            "/*[VISIT_EDIT_CONDITION]*/ " +
                            "(qv.Cycle = " + CYCLE_TYPE_NOT_USE +" OR " +
                                "h.ActivityId IS NOT NULL OR " +
                                "EXISTS( " +
                                    "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och " +
                                            "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id " +
                                            "AND rq.Visit_id = och.OLCard_id " +
                                            "AND rq.Visit_id = [olCardId] AND och.Edit = 0 " +
                                ") OR " +
                                "ifnull(sr.responseCount, 0) < c.timesInPeriod " +
                            ")" +
                    ") GROUP BY QuestionnaireId [sort_order] ";

    private static final String SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING =
            " NOT EXISTS ( " +
                    "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq " +
                    "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id " +
                    "AND rq.Visit_id = [olCardId] " +
            ") AND ";

    /**
     * First temporary response of the document. The cross join with tblEventExecutionSessionH_E
     * yields no row when that table is empty; the left join adds no filter.
     */
    private static final String SQL_GET_CURRENT_RESPONSE =
                                "SELECT rh.Response_Id " +
                                "FROM tmpResponsesH rh, tblEventExecutionSessionH_E eh " +
                                        "LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id=rh.Response_Id " +
                                "WHERE rh.Document_Id = '[questionnaireId]' " +
                                "LIMIT 1";

    /**
     * Latest visit at the outlet that is not a quick order, not of a visit type marked IsMain=0 (a
     * NULL type becomes -1 and is kept), not being edited and with SyncStatus 0. The visit's org
     * structure and card date must match items of types 2 and 3 of event [eventId]. It must also
     * hold a response with detail rows to any document sharing [surveyId]'s ExternalCode. Ordering
     * by card date joined with end time, descending, with LIMIT 1 picks the most recent such
     * visit.
     */
    private static final String SQL_GET_LAST_SYNCED_VISIT_ID_4_TA_AUDIT =
            "SELECT v.OLCard_Id " +
            "FROM tblOutletCardH v, tblEventItems eo, tblEventItems ed, tblQuestionnaireResponse qr, tblResponsesH rh, tblDocuments d " +
            "WHERE v.OL_Id=[outletId] AND v.QuickOrder!=1 " +
                    "AND ifnull(v.VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) " +
                    "AND v.Edit=0 AND v.SyncStatus=0 " +
                    "AND eo.EventId='[eventId]' AND eo.ItemTypeId=2 AND eo.ItemId=v.OrgStructureID " +
                    "AND ed.EventId='[eventId]' AND ed.ItemTypeId=3 AND ed.ItemId=v.OLCardDate " +
                    "AND v.OLCard_Id=qr.Visit_Id AND qr.Response_Id=rh.Response_Id AND rh.Document_Id = d.Document_Id " +
                    "AND d.ExternalCode = (SELECT ExternalCode FROM tblDocuments WHERE Document_Id='[surveyId]') " +
                    "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
            "ORDER BY date(v.OLCardDate)||' '||time(v.EndTime) DESC LIMIT 1";

    /**
     * Returns a single row 1 only when the editing visit (Edit != 0) has applicable visit
     * questionnaires and [CONDITION] holds over the per-category totals. Answered sums need a
     * non-draft response and ResponseCount of at least timesInPeriod; for example, a Cycle 9
     * questionnaire with one response has 1 < 2 and is not counted. ResponseCount is a window
     * count, evaluated after the GROUP BY on Response_id and Draft, over responses sharing
     * document, outlet, draft flag and whether they fall in the current report-period detail. The
     * preference id is read through Preferences when the class is initialised, because this
     * constant is not a compile-time constant.
     */
    private static final String OBLIGATORY_QUESTIONNAIRE_STATUS =
            "WITH twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS (" +
                    "SELECT " +
                    "min(DateFrom) OVER w AS periodDateFrom, " +
                    "max(DateTo) OVER w AS periodDateTo, " +
                    "(row_number() OVER w) % 2 AS odd_row_number " +
                    "FROM tblReportPeriodDetails " +
                    "WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) " +
                    ") " +
            "SELECT 1 " +
                "FROM (" +
                "SELECT " +
                    "COUNT(h.Document_Id) totalDocuments," +
                    "SUM(rh.Draft NOTNULL AND rh.Draft = 1) totalDrafts," +
                    "SUM(qv.IsObligatory = " + TYPE_OBLIGATORY + ") totalObligatary," +
                    "SUM(qv.IsObligatory = " + TYPE_RECOMMENDED + ") totalNotObligatary," +
                    "SUM(qv.IsObligatory = 0) totalSimple," +
                    "SUM(qv.IsObligatory = " + TYPE_OBLIGATORY + " AND (rh.Draft ISNULL OR rh.Draft = 0) AND rh.Response_id NOTNULL AND rh.ResponseCount >= c.timesInPeriod) totalObligataryAnsvered," +
                    "SUM(qv.IsObligatory = " + TYPE_RECOMMENDED + " AND (rh.Draft ISNULL OR rh.Draft = 0) AND rh.Response_id NOTNULL AND rh.ResponseCount >= c.timesInPeriod) totalNotObligataryAnsvered," +
                    "SUM(qv.IsObligatory = 0 AND (rh.Draft ISNULL OR rh.Draft = 0) AND rh.Response_id NOTNULL AND rh.ResponseCount >= c.timesInPeriod) totalSimpleAnsvered," +
                    "SUM(qv.IsObligatory = " + TYPE_OBLIGATORY + " AND IFNULL(rh.Draft, 0) = 1) totalObligataryDraft," +
                    "SUM(qv.IsObligatory = " + TYPE_RECOMMENDED + " AND IFNULL(rh.Draft, 0) = 1) totalNotObligataryDraft," +
                    "SUM(qv.IsObligatory = 0 AND IFNULL(rh.Draft, 0) = 1) totalSimpleDraft " +
                    "FROM tblDocuments h," +
                    "tblQuestionnaireOnVisit qv," +
                    "(SELECT OlCard_Id,Ol_id,Cust_id FROM tblOutletCardH WHERE Edit != 0 ) ch " +
                                "INNER JOIN ( " +
                                    "SELECT Document_Id," +
                                        "CASE Cycle " +
                                            "WHEN 1 THEN julianday('now','localtime','start of day') " +
                                            "WHEN 2 THEN julianday('now','localtime','start of day','-7 day','weekday 0','+1 day') " +
                                            "WHEN 3 THEN julianday('now','localtime','start of day','-14 day','weekday 0','+1 day') " +
                                            "WHEN 4 THEN julianday('now','localtime','start of month') " +
                                            "WHEN 5 THEN julianday('now','localtime','start of year','+' || CAST ((strftime('%m',date('now', 'localtime')) - 1) / 3 * 3 AS text) || ' month') " +
                                            "WHEN 8 THEN rpd.DateFrom " +
                                            "WHEN 9 THEN rpd.DateFrom " +
                                            "WHEN 10 THEN twp.periodDateFrom " +
                                            "WHEN 11 THEN rp.ReportPeriodDateFrom " +
                                            "ELSE ValidFromDate " +
                                        "END DateFrom," +
                                        "CASE Cycle " +
                                            "WHEN 1 THEN julianday('now','localtime','start of day') " +
                                            "WHEN 2 THEN julianday('now','localtime','start of day','weekday 0') " +
                                            "WHEN 3 THEN julianday( 'now','localtime','start of day','weekday 0') " +
                                            "WHEN 4 THEN julianday('now','localtime','start of month','+1 month','-1 day') " +
                                            "WHEN 5 THEN julianday('now','localtime','start of year','+' || CAST ((strftime('%m',DATE('now', 'localtime')) - 1) / 3 * 3 + 3 AS text) || ' month','-1 day') " +
                                            "WHEN 8 THEN rpd.DateTo " +
                                            "WHEN 9 THEN rpd.DateTo " +
                                            "WHEN 10 THEN twp.periodDateTo " +
                                            "WHEN 11 THEN rp.ReportPeriodDateTo " +
                                            "ELSE ValidToDate " +
                                        "END DateTo, " +
                                        "Cycle, " +
                                        "CASE Cycle "+
                                            "WHEN 9 THEN 2 "+
                                            "ELSE 1 "+
                                        "END timesInPeriod " +
                                        "FROM tblQuestionnaireOnVisit qv " +
                                        "LEFT JOIN tblReportPeriods rp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
                                        "LEFT JOIN tblReportPeriodDetails rpd ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
                                        "LEFT JOIN twoWeeksPeriods twp ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
                                    "WHERE  Destination IN (0,4,5,6) AND qv.Type = 0 " +
                                        "AND date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate)" +
                                    ") c ON c.Document_Id = h.Document_Id " +
                                "LEFT JOIN (" +
                                            "SELECT *, count(*) OVER (PARTITION BY rh.Document_id, rq.Ol_id, rq.Draft, " +
                                                    "EXISTS(SELECT 1 FROM tblReportPeriodDetails p WHERE julianday('now','localtime','start of day') BETWEEN p.DateFrom AND p.DateTo " +
                                                    "AND date(rh.Dlm) BETWEEN date(p.DateFrom) AND date(p.DateTo))) ResponseCount FROM (" +
                                                    "SELECT " +
                                                        "tqr.Response_id," +
                                                        "tqr.Visit_id," +
                                                        "inC.Ol_id," +
                                                        "tqr.Draft " +
                                                    "FROM tmpQuestionnaireResponse tqr " +
                                                        "INNER JOIN tblOutletCardH inC ON inC.OlCard_Id = tqr.Visit_id " +
                                                    "UNION ALL " +
                                                    "SELECT " +
                                                        "qr.Response_id," +
                                                        "qr.Visit_id," +
                                                        "qr.Ol_id," +
                                                        "qr.Draft " +
                                                    "FROM tblQuestionnaireResponse qr " +
                                        ") rq,(" +
                                                    "SELECT Document_id,Response_id,Dlm FROM tmpResponsesH WHERE Status = 2" +
                                                    " UNION ALL " +
                                                    "SELECT Document_id,Response_id,Dlm FROM tblResponsesH WHERE Status = 2" +
                                        ") rh " +
                                                    "INNER JOIN  (" +
                                                            "SELECT Response_Id FROM tblResponsesSingleD " +
                                                            " UNION " +
                                                            "SELECT Response_Id FROM tmpResponsesSingleD " +
                                                            " UNION " +
                                                            "SELECT Response_Id FROM tblResponsesSingleD_E " +
                                                            " UNION " +
                                                            "SELECT Response_Id FROM tmpResponsesTableD " +
                                                            " UNION " +
                                                            "SELECT Response_Id FROM tblResponsesTableD " +
                                                            " UNION " +
                                                            "SELECT Response_Id FROM tblResponsesTableD_E " +
                                            ") responseDetails ON rh.Response_id = responseDetails.Response_Id " +
                                                    "WHERE rh.Response_id = rq.Response_id " +
                                                    "GROUP BY rq.Response_id, rq.Draft " +
                                        ")  rh ON h.Document_id = rh.Document_id " +
                                "AND (" +
                                                "((qv.CYCLE = " + CYCLE_TYPE_NOT_USE +" AND " +
                                                "EXISTS (SELECT 1 FROM tblOutletCardH rch WHERE(date(rch.OlCardDate) = date('now', 'localtime') AND " +
                                                "rch.OLCard_id = ch.OLCard_id AND rh.Visit_id = rch.OLCard_id))" +
                                                " )" +
                                                " OR " +
                                                "(qv.Cycle <> " + CYCLE_TYPE_NOT_USE +" AND rh.Ol_id = ch.Ol_id AND date(rh.Dlm) " +
                                                "BETWEEN date(c.DateFrom) AND date(c.DateTo)))" +
                    ") WHERE h.ActivityId IS NULL AND h.Document_ID = qv.Document_ID AND qv.Type = 0 AND " +
                    "date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
                    "AND EXISTS (" +
                                "SELECT 1 FROM tblDocumentSubjects m,tblDocumentSubjects mc " +
                                        "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=ch.Ol_id AND oo.OrgStructureId=m.OrgStructureId " +
                                        "WHERE h.Document_ID = m.Document_ID AND m.ItemTypeId = 0 AND CAST (m.ItemId AS int) = ch.Ol_id " +
                                        "AND h.Document_ID = mc.Document_ID AND mc.ItemTypeId = 4 " +
                    "AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id) AND CAST (mc.ItemId AS int) = ch.Cust_id " +
                                        "AND (NOT EXISTS (" +
                                                "SELECT 1 FROM tblPreferences WHERE pref_id = " + Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.Id + " AND prefValue = 1 " +
                                                ") OR CAST (mc.ItemId AS int) IN (" +
                                                "SELECT c.cust_id FROM tblCustomers c,tblOutlets o " +
                                                        "WHERE o.ol_id = ch.Ol_id AND o.cust_id = c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS (" +
                                                                "SELECT 1 FROM tblOutletWarehouses owi,tblWarehouses wi " +
                                                                        "WHERE owi.ol_id = ch.Ol_id AND owi.W_id = wi.W_id" + ")" +
                                                                ") UNION SELECT w.cust_id " +
                                                                "FROM tblOutletWarehouses ow,tblWarehouses w " +
                                                        "WHERE ow.ol_id = ch.Ol_id AND ow.W_id = w.W_id " +
                    "))) ) WHERE totalDocuments > 0 AND [CONDITION]";

    /**
     * For each document, the inner query takes the largest OLCard_Id among qualifying visits at
     * the outlet (not a quick order, main visit type, not editing, SyncStatus 0) that hold a
     * response with detail rows or linked content. The outer query matches visit/document pairs
     * through the string "OLCard_Id,Document_Id". The ORDER BY inside the IN subquery does not
     * change which pairs qualify. Details carries the visit id, and LastFillinDate is formatted as
     * "dd.mm.yyyy  HH:MM".
     */
    private static final String GET_LAST_VISIT_QUESTIONNAIRE_LIST =
            "SELECT " +
                    "distinct d.Document_Id QuestionnaireId, " +
                    "d.Name Name, " +
                    "qv.IsObligatory IsObligatory, " +
                    "0 IsAnswered, " +
                    "0 Cycle, " +
                    "0 Draft, " +
                    "strftime('%d.%m.%Y',och.OLCardDate) || '  ' || strftime('%H:%M', och.BeginTime) LastFillinDate, " +
                    "och.OlCard_Id Details, " +
                    "qv.ProhibitCloseQuestionnaire, " +
                    "qv.ProhibitViewQuestionnaire, " +
                    "ifnull(os.Name, '') || coalesce(' (' || s.LName || ifnull(' '|| s.FName, '') || ifnull(' ' || s.SName, '') || ')', ' (' || s.Name || ')', '[stuffName]') OrgStructureName, " +
                    "0 TypeEvent " +
            "FROM tblDocuments d " +
                "INNER JOIN tblResponsesH rh ON d.Document_Id = rh.Document_Id " +
                "INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id and qr.Draft = 0 " +
                "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_Id = qv.Document_Id " +
                "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND och.Draft = 0 " +
                        "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = och.OrgStructureID " +
                        "LEFT JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain = 1 " +
                        "LEFT JOIN tblStaff s ON s.Staff_id = sosl.Staff_id " +
            "WHERE och.OLCard_Id || ',' || d.Document_Id IN " +
                    "(" +
                    "SELECT " +
                        "visitWithQuest.OLCard_Id || ',' || visitWithQuest.Document_Id " +
                    "FROM" +
                    "( " +
                        "SELECT " +
                            "max(ch1.OLCard_Id) OLCard_id, " +
                            "rh1.Document_Id Document_Id " +
                            "FROM tblOutletCardH ch1 " +
                            "INNER JOIN tblQuestionnaireResponse qr1 ON ch1.OLCard_Id = qr1.Visit_Id " +
                            "INNER JOIN tblResponsesH rh1 ON qr1.Response_Id = rh1.Response_Id " +
                            "LEFT JOIN tblResponsesSingleD rsd1 ON rh1.Response_Id = rsd1.Response_Id " +
                            "LEFT JOIN tblResponsesTableD rtd1 ON rh1.Response_Id = rtd1.Response_Id " +
                            "LEFT JOIN tblContentByEntity cbe1 ON rh1.Response_Id = substr(cbe1.EntityId,39,38) AND cbe1.EntityTypeId IN(9, 31) " +
                            "WHERE ch1.OL_Id = [outletId] AND ch1.QuickOrder != 1 " +
                                "AND ifnull(ch1.VisitTypeID,-1) NOT IN(SELECT vt.VisitTypeID FROM tblMMVisitTypes vt WHERE vt.IsMain=0) " +
                                "AND ch1.Edit = 0 AND ch1.SyncStatus = 0 " +
                                "AND (rsd1.Response_Id IS NOT NULL OR rtd1.Response_Id IS NOT NULL OR cbe1.ContentID IS NOT NULL) " +
                            "GROUP BY rh1.Document_Id " +
                        "ORDER BY date(ch1.OLCardDate) || ' ' || time(ch1.EndTime) DESC " +
                    ") visitWithQuest " +
                    ") " +
                    "AND d.ActivityId IS NULL " +
                    "AND qv.Destination != 1 " +
                    "AND date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
            "ORDER BY qv.IsObligatory DESC, d.Name COLLATE LOCALIZED ASC";

    /**
     * Doubles single quotes so the value stays inside a '...' literal; for example a'b becomes
     * a''b. null is returned as null, and String.replace throws NullPointerException on a null
     * replacement, so values passed on to replace must be non-null.
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The query is built once in the constructor with the default sort; call update on the
     * returned object to change the sort or session.
     */
    public static DbQuestionnaireListSmd getQuestionnaireList(String sessionId, int mode, long outletId, String eventId)
    {
        return new DbQuestionnaireListSmd(sessionId, mode, outletId, eventId);
    }

    /**
     * True when the event-session list, built without sorting or audit columns, returns at least
     * one questionnaire.
     */
    public static boolean hasDataForActivity()
    {
        return MainDbProvider.hasRows(getSupervisorListSql());
    }

    /**
     * For each questionnaire in the event-session list that has no temporary data yet, prepares
     * that data and then links the new temporary response to the last earlier response of the
     * first section. Territory audits look up the last synced visit for this outlet, with
     * sessionId passed in the event slot; other modes pass 0. The link is made only when both the
     * earlier and the current response ids are found. The cursors are closed by
     * try-with-resources.
     */
    public static void addHeadersForQuestionnaire(String sessionId, long olId)
    {
        try(Cursor diffList = MainDbProvider.query(getSupervisorListSql()))
        {
            // moveToFirst is false for an empty result, so nothing is prepared.
            if (diffList.moveToFirst())
            {
                do
                {
                    String docId = diffList.getString(0);
                    // Skipping documents that already have temporary data keeps repeated calls
                    // from preparing them again.
                    if (!DbQResponses.hasTmpDataAlreadyPresent(docId))
                    {
                        DbQResponses.prepareTmpData(docId, 2);
                        String sectionId = null;
                        // Only the first row of the sections query is used.
                        try(Cursor cursor = MainDbProvider.query(DbQRInfo.getSectionsQuery(docId)))
                        {
                            if (cursor != null && cursor.moveToFirst())
                                sectionId = cursor.getString(0);
                        }

                        if (!TextUtils.isEmpty(sectionId))
                        {
                            int currentMode = DbQRInfo.getCurrentAuditMode();
                            String lastResponseId = null;
                            // The mode-specific query is built first and [sectionId] is filled in
                            // afterwards.
                            try (Cursor cursor = MainDbProvider.query(DbQRInfo.getLastResponseQuery(currentMode, currentMode == TYPE_AUDIT_TERRITORY ? getLastSyncedVisitId(olId, docId, sessionId) : 0, false).replace("[sectionId]", sectionId)))
                            {
                                if (cursor != null && cursor.moveToFirst())
                                    lastResponseId = cursor.getString(0);
                            }
                            // The current response comes from the temporary headers created by
                            // prepareTmpData above.
                            String currentResponseId = MainDbProvider.queryForString(SQL_GET_CURRENT_RESPONSE.replace("[questionnaireId]", escapeLiteral(docId)));

                            if (!TextUtils.isEmpty(lastResponseId) && !TextUtils.isEmpty(currentResponseId))
                                DbQResponses.updateSourceResponseId(lastResponseId, currentResponseId);
                        }
                    }
                }while (diffList.moveToNext());
            }
        }
    }

    /**
     * Prepares temporary visit data for every questionnaire that the visit list returns once
     * SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING is applied. sortOrder is inserted verbatim after
     * GROUP BY, so it must be a complete ORDER BY clause or an empty string, and not null.
     */
    public static void addVisitHeadersForQuestionnaire(long olId, long olCardId, int custId, String sortOrder)
    {
        try(Cursor diffList = MainDbProvider.query(getVisitListSql(olId, olCardId, custId, sortOrder)))
        {
            if (diffList.moveToFirst())
            {
                do
                {
                    String docId = diffList.getString(0);
                    prepareVisitTmpData(docId, olCardId);
                }while (diffList.moveToNext());
            }
        }
    }

    /**
     * The guard prevents data that is already in the temporary tables from being prepared a second
     * time for the same document.
     */
    private static void prepareVisitTmpData(String documentId, long olCardId)
    {
        if (!DbQResponses.hasTmpDataAlreadyPresent(documentId))
            DbQResponses.prepareVisitTmpData(olCardId, false, documentId, true, 2);
    }

    /**
     * Unlike DbVisitQuestionnaireListCmd, this fills the edit-condition marker, applies no promo
     * filter and keeps only questionnaires without an activity.
     */
    private static String getVisitListSql(long outletId, long olCardId, int custId, String sortOrder)
    {
        String condition = GET_VISIT_QUESTIONNAIRE_LIST.replace("/*[VISIT_EDIT_CONDITION]*/", SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING);
        return condition.replace("[sort_order]", sortOrder)
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[Cust_id]", String.valueOf(custId))
                .replace("[olCardId]", String.valueOf(olCardId))
                .replace("[promoCondition]", "")
                .replace("[activityCondition]", " AND h.ActivityId IS NULL ");
    }

    /**
     * Minimal form of GET_QUESTIONNAIRE_LIST: no WITH block, so ORGSTRUCTURE is replaced by '', no
     * response join and no ORDER BY. Column 0 is the Document_Id that addHeadersForQuestionnaire
     * reads, and the single-questionnaire marker stays an SQL comment.
     */
    private static String getSupervisorListSql()
    {
        String sql = GET_QUESTIONNAIRE_LIST;
        sql = sql.replace("[with]", "")
                .replace("[selection]", "SELECT qv.Document_Id, ")
                .replace("[orgStructureName]", "'' ")
                .replace("[join]", "")
                .replace("[SortOrder]", "");

        return sql;
    }

    public static boolean hasReviewDataForActivity(String sessionId)
    {
        String sql = HAS_REVIEW_DATA;
        // The escaped id fills the quoted SessionId literal; a null sessionId makes replace throw.
        sql = sql.replace("[$$SessionId$$]", escapeLiteral(sessionId));

        return MainDbProvider.hasRows(sql);
    }

    /**
     * Fills [CONDITION] with one of two CASE tests over the totals. With isAnswered true, the
     * result is true only when obligatory questionnaires exist and every present category still
     * has unanswered items and no drafts. Example: 3 obligatory, 1 answered, 0 drafts gives 1<>3
     * and 0=0, so true; one draft makes it false. With isAnswered false, drafts or unanswered
     * items make it true, but mixed categories also need overall incompleteness. Example: 2
     * obligatory answered, 1 recommended untouched: 2<>3 and 2<>0, so true. With nothing started,
     * the sum 0 makes it false.
     */
    public static boolean getQuestionnaireStatus(boolean isAnswered)
    {
        String sql = OBLIGATORY_QUESTIONNAIRE_STATUS;
        String condition;
        if (isAnswered)
            condition = "(CASE " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple = 0 THEN totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0 " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple = 0 THEN (totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0) AND (totalNotObligataryAnsvered <> totalNotObligatary AND totalNotObligataryDraft = 0) " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple > 0 THEN (totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0) AND (totalSimpleAnsvered <> totalSimple AND totalSimpleDraft = 0) " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple > 0 THEN (totalObligataryAnsvered <> totalObligatary AND totalObligataryDraft = 0) AND (totalSimpleAnsvered <> totalSimple AND totalSimpleDraft = 0) AND (totalNotObligataryAnsvered <> totalNotObligatary AND totalNotObligataryDraft = 0) " +
                    "ELSE 0 " +
            "END)";
        else
            condition = "(CASE " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple = 0 THEN totalObligataryDraft > 0 " +
                    "WHEN totalObligatary = 0 AND totalNotObligatary > 0 AND totalSimple = 0 THEN (totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary) " +
                    "WHEN totalObligatary = 0 AND totalNotObligatary = 0 AND totalSimple > 0 THEN (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple) " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary = 0 AND totalSimple > 0 THEN ((totalObligataryDraft > 0 OR totalObligataryAnsvered <> totalObligatary) OR (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple))" +
                    "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple = 0 THEN " +
                        "((totalObligataryDraft > 0 OR totalObligataryAnsvered <> totalObligatary) OR (totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary)) " +
                        "AND ((totalObligataryAnsvered + totalNotObligataryAnsvered) <> (totalObligatary + totalNotObligatary) AND (totalObligataryAnsvered + totalObligataryDraft + totalNotObligataryAnsvered + totalNotObligataryDraft) <> 0) " +
                    "WHEN totalObligatary = 0 AND totalNotObligatary > 0 AND totalSimple > 0 THEN " +
                            "((totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary) OR (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple)) " +
                            "AND ((totalSimpleAnsvered + totalNotObligataryAnsvered) <> (totalSimple + totalNotObligatary)) " +
                    "WHEN totalObligatary > 0 AND totalNotObligatary > 0 AND totalSimple > 0 THEN " +
                            "((totalObligataryDraft > 0 OR totalObligataryAnsvered <> totalObligatary) OR (totalNotObligataryDraft > 0 OR totalNotObligataryAnsvered <> totalNotObligatary) OR (totalSimpleDraft > 0 OR totalSimpleAnsvered <> totalSimple)) " +
                            "AND ((totalObligataryAnsvered + totalNotObligataryAnsvered + totalSimpleAnsvered) <> (totalObligatary + totalNotObligatary + totalSimple)) " +
                    "ELSE 0 " +
            "END)";

        // The condition follows "totalDocuments > 0 AND", so a visit with no applicable
        // questionnaires always returns false.
        sql = sql.replace("[CONDITION]", condition);
        return MainDbProvider.hasRows(sql);
    }

    public static DbVisitQuestionnaireListCmd getVisitQuestionnaireList(long outletAreaID, long olCardId, int custID)
    {
        // Null promo and activity mean no promo filter and only questionnaires without an
        // activity; the first argument fills [outletId].
        return new DbVisitQuestionnaireListCmd(outletAreaID, olCardId, custID, null, null);
    }

    public static DbVisitQuestionnaireListCmd getVisitQuestionnaireList(long outletAreaID, long olCardId, int custID, String promoId, String activityDocument)
    {
        return new DbVisitQuestionnaireListCmd(outletAreaID, olCardId, custID, promoId, activityDocument);
    }

    public static DbMerchQuestionnaireCmd getMerchQuestionnaireList(String sessionId, String eventId)
    {
        return new DbMerchQuestionnaireCmd(sessionId, eventId);
    }

    public static DbOrganizationQuestionnaireListCmd getOrganizationQuestionnaireList(String organizationId)
    {
        return new DbOrganizationQuestionnaireListCmd(organizationId);
    }

    /**
     * Returns query text without running it, selecting Destination 1, Type 1 questionnaires whose
     * validity range contains the start of today as a Julian day number.
     */
    public static String getQuestionnairesForOuletRequestSql()
    {
        StringBuilder docIds = new StringBuilder();
        docIds.append("SELECT Document_Id FROM tblQuestionnaireOnVisit ");
        docIds.append("WHERE Destination = 1 ");
        docIds.append("AND Type = 1 ");
        docIds.append("AND julianday('now','localtime','start of day') BETWEEN ValidFromDate AND ValidToDate");
        return docIds.toString();
    }

    public static DbOutletRequestQuestionnaireListCmd getOutletRequestQuestionnaireList(String olRequestId)
    {
        return new DbOutletRequestQuestionnaireListCmd(olRequestId);
    }

    /**
     * Fills the outlet, survey and event placeholders; survey and event are escaped and must be
     * non-null for replace.
     */
    public static long getLastSyncedVisitId(long olId, String surveyId, String event)
    {
        String sql = SQL_GET_LAST_SYNCED_VISIT_ID_4_TA_AUDIT;
        sql = sql.replace("[outletId]", String.valueOf(olId));
        sql = sql.replace("[surveyId]", escapeLiteral(surveyId));
        sql = sql.replace("[eventId]", escapeLiteral(event));
        return MainDbProvider.queryForLong(-1,sql);
    }

    /**
     * [stuffName] becomes " (label)" in B_MARS_MODE, with quotes doubled because it sits inside a
     * quoted literal, and an empty string otherwise. Without that mode, a visit with no staff name
     * shows only the org name.
     */
    public static List<QuestionnaireListModel> getLastVisitQuestionnaireList(long olId)
    {
        String sql = GET_LAST_VISIT_QUESTIONNAIRE_LIST;
        sql = sql.replace("[outletId]", String.valueOf(olId));

        String userName = CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy);
        sql = sql.replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + userName.replace("'", "''") + ")" + "" : "");

        return QuestionnaireDao.get().getQuestionnaireListModels(sql);
    }

    /**
     * Fills the card id into SQL_GET_CUSTOMER and runs it through queryForInt with -1 as its first
     * argument.
     */
    public static int getCustId(long olCardId)
    {
        String sql = SQL_GET_CUSTOMER;
        sql = sql.replace("[olCardId]", String.valueOf(olCardId));
        return MainDbProvider.queryForInt(-1,sql);
    }

    /**
     * Holds the event-session list query. Mode, outlet and event are stored, but the session id is
     * passed to each update call instead. The constructor builds the default-sorted SQL
     * immediately.
     */
    public static class DbQuestionnaireListSmd
    {
        String mEventId;
        private String mSqlCmd;
        int mMode;
        long mOutletId;

        private DbQuestionnaireListSmd(String sessionId, int mode, long outletId, String eventId)
        {
            mMode = mode;
            mOutletId = outletId;
            mEventId = eventId;
            update(null, sessionId);
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }

        /**
         * Inserts a document filter, ending in AND, into the marker before the date test. The
         * marker exists only in the non-session template; SQL built from the review template has
         * none, so replace leaves the text unchanged.
         */
        public QuestionnaireListModel getItem(String docId)
        {
            String filter = mSqlCmd.replace("/*[singleQuestionnaireFilter]*/", "d.Document_Id = '" + escapeLiteral(docId) + "' AND");
            return QuestionnaireDao.get().getQuestionnaireListModel(filter);
        }

        /**
         * A non-empty sessionId selects the review template with Type 0 and responses limited to
         * this outlet; otherwise the session template is assembled with a WITH block chosen by
         * mMode. A null sortOrder gives the default sort, obligatory first and then by localized
         * name.
         */
        public void update(String sortOrder, String sessionId)
        {
            final StringBuilder stringBuilderOrder = new StringBuilder("ORDER BY ");
            if (sortOrder == null)
                stringBuilderOrder.append("IsObligatory DESC, Name COLLATE LOCALIZED ASC");
            else
                stringBuilderOrder.append(sortOrder);

            if(!TextUtils.isEmpty(sessionId))
            {
                mSqlCmd = GET_REVIEW_QUESTIONNAIRE_LIST;
                mSqlCmd = mSqlCmd.replace("[$$SessionId$$]", escapeLiteral(sessionId));
                // The condition contains its own [outletId] placeholder, so it has to be inserted
                // before [outletId] is replaced on the next lines.
                String outletCondition = "AND esd.ItemId = [outletId] ";
                mSqlCmd = mSqlCmd.replace("[outletCondition]", outletCondition);
                mSqlCmd = mSqlCmd.replace("[outletId]", String.valueOf(mOutletId));
                mSqlCmd = mSqlCmd.replace("[Type]", "0");
            }
            else
            {
                String sql = GET_QUESTIONNAIRE_LIST;

                String tempWith = WITH_ANOTHER_VISIT;
                // Modes other than the two audit types keep the dummy CTE.
                switch (mMode)
                {
                    case TYPE_AUDIT_TERRITORY:
                        tempWith = WITH_TERRITORY_AUDIT;
                        break;
                    case TYPE_AUDIT_TA:
                        tempWith = WITH_MERCH_AUDIT;
                        break;
                }

                String userName = CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy);

                tempWith = tempWith.replace("[stuffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + userName.replace("'", "''")
                        + ")" + "" : "");

                // Only the two audit CTEs contain these placeholders, but escapeLiteral(null)
                // returns null and String.replace rejects it, so mEventId must be non-null in
                // every mode.
                tempWith = tempWith.replace("[outletId]", String.valueOf(mOutletId));
                tempWith = tempWith.replace("[eventId]", escapeLiteral(mEventId));
                // [with] goes in before [orgStructureName], whose subquery reads the CTE that
                // [with] defines.
                sql = sql.replace("[with]", tempWith);

                sql = sql.replace("[selection]", SELECTION);
                sql = sql.replace("[orgStructureName]", ORGSTRUCTURE);
                sql = sql.replace("[join]", RESPONSE_JOIN);
                sql = sql.replace("[SortOrder]", stringBuilderOrder.toString());
                mSqlCmd = sql;
            }
        }

    }

    /**
     * Holds the visit list query; the constructor's first parameter, named offset, carries the
     * outlet id.
     */
    public static class DbVisitQuestionnaireListCmd
    {
        private String mSqlCmd;

        private DbVisitQuestionnaireListCmd(long offset, long olCardId, int custID, String promoId, String activityDocument)
        {
            update(offset, olCardId, custID, null, promoId, activityDocument);
        }

        /**
         * Non-supervisor modes sort unanswered items first and drafts before non-drafts. The
         * default sort "IsObligatory=1 DESC, IsObligatory DESC" orders IsObligatory values 0, 1
         * and 2 as 1, then 2, then 0. The edit-condition marker is left as an SQL comment here,
         * unlike getVisitListSql.
         */
        public void update(long olId, long olCardId, int customerId, String sortOrder, String promoId, String activityDocument)
        {
            final StringBuilder stringBuilderOrder = new StringBuilder("ORDER BY ");
            String sql = GET_VISIT_QUESTIONNAIRE_LIST;
            boolean isTASupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

            stringBuilderOrder.append(isTASupervisor ? "" : " IsAnswered asc, Draft desc, ");
            if (sortOrder == null)
                stringBuilderOrder.append(" IsObligatory=1 DESC, IsObligatory DESC, Name COLLATE LOCALIZED ASC");
            else
                stringBuilderOrder.append(sortOrder);

            sql = sql.replace("[sort_order]", stringBuilderOrder.toString())
                    .replace("[outletId]", String.valueOf(olId))
                    .replace("[Cust_id]", String.valueOf(customerId))
                    .replace("[olCardId]", String.valueOf(olCardId));

            // A non-null promoId limits the list to Destination 4 questionnaires tied to that
            // promo or to none. It is inserted as it stands, unquoted.
            sql = sql.replace("[promoCondition]", promoId != null
                    ? (" AND qv.Destination = 4" +
                    " AND (h.PromoActivities_ID = " + promoId + " OR h.PromoActivities_ID ISNULL) ") : "");

            // A null activityDocument keeps only questionnaires without an activity, an empty one
            // applies no activity filter, and any other value matches the activity by name with
            // quotes doubled.
            String activityCondition = "";
            if (activityDocument == null)
                activityCondition = " AND h.ActivityId IS NULL ";
            else if (!activityDocument.isEmpty())
                activityCondition = " AND h.ActivityId=(SELECT Activity_ID FROM tblActivities WHERE Name='" + activityDocument.replace("'", "''") + "')";

            sql = sql.replace("[activityCondition]", activityCondition);

            mSqlCmd = sql;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }

        /**
         * Runs the full list query and takes a single model from it; no document filter is
         * applied.
         */
        public QuestionnaireListModel getItem()
        {
            return QuestionnaireDao.get().getQuestionnaireListModel(mSqlCmd);
        }
    }

    /**
     * Holds the merch list query, built once in the constructor with the default sort.
     */
    public static class DbMerchQuestionnaireCmd
    {
        String mEventId;
        String mSessionId;
        private String mSqlCmd;

        private DbMerchQuestionnaireCmd(String sessionId, String eventId)
        {
            mEventId = eventId;
            mSessionId = sessionId;
            update(null);
        }

        /**
         * Non-supervisor modes, or an empty event id, get only the periodic Type 1 list.
         * Supervisors with an event also get, through UNION ALL, the Type 2 event questionnaires
         * when there is no session, or the session's Type 2 review rows, with no outlet filter,
         * when there is one. The default sort "Sort DESC" ranks obligatory, then recommended, then
         * others.
         */
        public void update(String sortOrder)
        {
            boolean isNotMMSupervisor = Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor;
            final StringBuilder stringBuilderOrder = new StringBuilder("ORDER BY ");

            String sql = GET_MERCH_QUESTIONNAIRE_LIST;
            stringBuilderOrder.append(isNotMMSupervisor ? " IsAnswered asc, Draft desc, " : "");
            if (sortOrder == null)
                stringBuilderOrder.append("Sort DESC, Name COLLATE LOCALIZED ASC");
            else
                stringBuilderOrder.append(sortOrder);

            sql = sql.replace("[sort_order]", stringBuilderOrder.toString());

            if (isNotMMSupervisor || TextUtils.isEmpty(mEventId))
                sql = sql.replace("[questionnaireTypeEventUnion]", "");
            else
            {
                if (TextUtils.isEmpty(mSessionId))
                {
                    // The placeholders of the appended template are filled after the union is
                    // spliced in, because they exist only in that template.
                    sql = sql.replace("[questionnaireTypeEventUnion]", "UNION ALL " + GET_MERCH_QUESTIONNAIRE_LIST_TYPE_EVENT);
                    sql = sql.replace("[selection]", SELECTION);
                    sql = sql.replace("[orgStructureName]", "'' ");
                    sql = sql.replace("[join]", RESPONSE_JOIN);
                }
                else
                {
                    sql = sql.replace("[questionnaireTypeEventUnion]", "UNION ALL " + GET_REVIEW_QUESTIONNAIRE_LIST);
                    sql = sql.replace("[$$SessionId$$]", escapeLiteral(mSessionId));
                    String outletCondition = "";
                    sql = sql.replace("[outletCondition]", outletCondition);
                    sql = sql.replace("[Type]", "2");
                }
            }
            mSqlCmd = sql;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }
    }

    /**
     * Holds the outlet-request list query; the constructor builds it with the default sort.
     */
    public static class DbOutletRequestQuestionnaireListCmd
    {
        private String mSqlCmd;

        private DbOutletRequestQuestionnaireListCmd(String olRequestId)
        {
            update(null, olRequestId);
        }

        public void update(String sortOrder, String olRequestId)
        {
            final StringBuilder stringBuilderOrder = new StringBuilder("ORDER BY ");
            boolean isNotMMSupervisor = Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor;

            String sql = GET_OUTLET_REQUEST_QUESTIONNAIRE_LIST;
            stringBuilderOrder.append(isNotMMSupervisor ? "IsAnswered asc, Draft desc, " : "");

            if (sortOrder == null)
                stringBuilderOrder.append("IsObligatory DESC, Name COLLATE LOCALIZED ASC");
            else
                stringBuilderOrder.append(sortOrder);

            sql = sql.replace("[sort_order]", stringBuilderOrder.toString());

            String requestId;
            // A given request id is quoted and escaped; otherwise coalesce takes the RequestID
            // from the create, edit and delete request tables, the first non-null in that order.
            if (!TextUtils.isEmpty(olRequestId))
                requestId = "'" + escapeLiteral(olRequestId) + "'";
            else
                requestId = "coalesce((SELECT RequestID FROM tblOutletCreateRequest_E),(SELECT RequestID FROM tblOutletEditRequest_E),(SELECT RequestID FROM tblOutletDeleteRequest_E) ) ";
            sql = sql.replace("[REQUEST_ID]", requestId);
            mSqlCmd = sql;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }
    }

    /**
     * Holds the organization list query. It has no sorting parameter because the template has a
     * fixed ORDER BY.
     */
    public static class DbOrganizationQuestionnaireListCmd
    {
        private String mSqlCmd;

        private DbOrganizationQuestionnaireListCmd(String organizationId)
        {
            update(organizationId);
        }

        public void update(String organizationId)
        {
            // organizationId is placed verbatim into the IN() lists, so it must be SQL text such
            // as one id or a comma-separated list, and not null.
            String sql = GET_ORGANIZATION_QUESTIONNAIRE_LIST.replace("[org_id]", organizationId);
            mSqlCmd = sql;
        }

        public List<QuestionnaireListModel> getItems()
        {
            return QuestionnaireDao.get().getQuestionnaireListModels(mSqlCmd);
        }
    }
}
