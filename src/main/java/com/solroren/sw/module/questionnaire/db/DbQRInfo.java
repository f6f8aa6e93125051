/*
 * Builds and runs the SQLite statements behind a questionnaire: which sections are reachable and
 * in what order, which items a section shows with answers taken over from an earlier response,
 * copying answers between sections and steps, resetting prefilled answers, and per-document flag
 * lookups. Most members are SQL templates with bracketed placeholders such as [sectionId], filled
 * by String.replace with values passed through escapeSqlText and then handed to MainDbProvider.
 * The section list comes from running generated SQL twice, each pass collecting text rows into the
 * next statement, so building it already queries the database. The audit mode from
 * getCurrentAuditMode chooses, through getLastResponseQuery, which earlier response feeds the item
 * and reset queries. Answers being edited are read from and written to the tmp* response tables,
 * while earlier answers come from the tbl* ones.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyDao;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.questionnaire.QRModel;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

/**
 * Holds only static members, so every call works straight on the database through MainDbProvider
 * and keeps no state of its own apart from the preference written by addResponseToPreFilled.
 */
public class DbQRInfo {
    /**
     * Mode numbers returned by getCurrentAuditMode and switched on in getLastResponseQuery; 1 and
     * 2 are also the literal mode values selected by SQL_GET_CURRENT_AUDIT_MODE, so those numbers
     * must stay equal to the constants here.
     */
    public static final int AUDIT_MODE_MERCH = 1;
    private static final String TAG = "DbQRInfo";
    private static final int AUDIT_MODE_NONE = 0;
    private static final int AUDIT_MODE_OUTLET = 2;
    /**
     * Modes 3 and 4 never come from the SQL; getCurrentAuditMode returns them from the mobile
     * module mode preference before any query runs.
     */
    private static final int AUDIT_MODE_SALESWORKS = 3;
    private static final int AUDIT_MODE_BUILDERS = 4;
    /**
     * Item type codes compared with ItemTypeId in the event tables; they are concatenated into the
     * SQL strings below. The outlet-audit last-response query writes its filter as the literal 0,
     * the same value as ITEM_TYPE_OUTLETS_ID.
     */
    private static final int ITEM_TYPE_OUTLETS_ID = 0;
    private static final int ITEM_TYPE_AUDIT_MERCH = 2;
    private static final int ITEM_TYPE_AUDIT_DATE = 3;
    /**
     * Opens the sections CTE with a row that WHERE 0 discards; it only fixes the column names, so
     * each generated UNION ALL fragment from SAL_REPEAT_COUNT_SECTION_QUERIES can be appended
     * directly after it with no special case for the first one.
     */
    public static final String SQL_REPEAT_COUNT_SECTION_HEAD = "WITH sections AS ( SELECT null sid, null repeatBlockId, null repeatCount, null pid WHERE 0 ";
    /**
     * Column list used by copyAnswers; its order must match the eleven columns selected by
     * SQL_COPY_ANSWERS_VALUES, which is appended straight after it.
     */
    public static final String SQL_COPY_ANSWERS_REPLSE = "REPLACE INTO tmpResponsesSingleD (Response_Id, Item_Id, ResponseValue, PreResponseValue, Deleted, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber, ScanMethod) ";
    /**
     * Pairs each answer of the source section and step with a target answer of the destination
     * section and step whose item has the same ExternalCode, ValueType and ControlType; targets
     * must be undeleted and not read-only. Value, PreResponseValue, Deleted, Selected, the
     * answer's external code, ResponseValueId and ScanMethod come from the source, while
     * Response_Id, Item_Id, MappedValue and StepNumber stay those of the target.
     */
    public static final String SQL_COPY_ANSWERS_VALUES = "SELECT toCopy.Response_Id, toCopy.Item_Id, fromCopy.ResponseValue, fromCopy.PreResponseValue, fromCopy.Deleted, fromCopy.Selected, toCopy.MappedValue, fromCopy.ExternalCodeIn, fromCopy.ResponseValueId, toCopy.StepNumber, fromCopy.ScanMethod "
            + "FROM ( SELECT rs.Response_Id, rs.ResponseValue, rs.PreResponseValue, rs.Deleted, rs.Selected, rs.MappedValue, d.ExternalCode, rs.ResponseValueId, d.Section_Id, d.ValueType,d.ControlType,rs.ExternalCode ExternalCodeIn,rs.ScanMethod FROM tmpResponsesSingleD rs INNER JOIN tblDocumentItems d ON d.Item_Id = rs.Item_Id WHERE  d.Section_Id = '[sectionFromCopy]' AND rs.StepNumber = [stepNumberFromCopy]) fromCopy "
            + "INNER JOIN ( SELECT rs.Item_Id, rs.Response_Id, rs.ResponseValue, rs.PreResponseValue, rs.Deleted, rs.Selected, rs.MappedValue, d.ExternalCode, rs.ResponseValueId, d.Section_Id, d.ValueType, d.ControlType, rs.StepNumber FROM tmpResponsesSingleD rs "
            + "INNER JOIN tblDocumentItems d ON d.Item_Id = rs.Item_Id WHERE d.Section_Id = '[sectionToCopy]' AND rs.StepNumber = [stepNumberToCopy] AND rs.Deleted = 0 AND d.IsReadOnly = 0 ) toCopy ON fromCopy.ExternalCode = toCopy.ExternalCode AND fromCopy.ValueType = toCopy.ValueType AND fromCopy.ControlType = toCopy.ControlType ";
    /**
     * Closes the sections CTE and expands repeat blocks. repeat_count_from_parent gives each
     * section the evaluated repeat count of the section named by its repeatBlockId, or 1 when the
     * join finds no such section. duplicated_sec then emits steps recursively while the count
     * exceeds the step; for example a count of 3 gives rows with stepNumber 1, 2 and 3 for the
     * same sid. A count of 0 still yields step 1 here and is dropped by the repeatCount > 0 filter
     * in SAL_ACCESSIBLE_SECTION_QUERIES.
     */
    public static final String SQL_REPEATED_SECTION = "), repeat_count_from_parent AS ( "
            + "SELECT s.sid, s.repeatBlockId, CAST (ifnull(sp.repeatCount, 1) AS integer) repeatCount, s.pid FROM sections s "
            + "LEFT JOIN sections sp ON s.repeatBlockId = sp.sid ), "
            + "duplicated_sec as (SELECT s.sid, s.repeatBlockId, s.repeatCount, s.pid, 1 stepNumber FROM repeat_count_from_parent s "
            + "UNION ALL SELECT ds.sid, ds.repeatBlockId, ds.repeatCount,  ds.pid, ds.stepNumber + 1 "
            + "FROM duplicated_sec ds "
            + "INNER JOIN repeat_count_from_parent rc ON rc.sid = ds.sid "
            + "WHERE rc.repeatCount > stepNumber )";
    /**
     * Opens acc_rule with a discarded WHERE 0 row; its column order sid, expr, pid, repeatBlockId,
     * repeatCount, stepNumber must match the text fragments built by
     * SAL_ACCESSIBLE_SECTION_QUERIES.
     */
    public static final String SQL_ACCESSIBLE_SECTION_HEAD = "WITH acc_rule AS ( "
            + "SELECT null sid, null expr, null pid, null repeatBlockId, null repeatCount, null stepNumber WHERE 0 ";
    /**
     * Meta-query returning, for every section of the document, a text fragment that selects its
     * id, repeat block id, repeat expression and parent id, for getSectionsQuery to concatenate
     * into the sections CTE. RepeatRuleExpression is pasted in as a raw SQL expression with 1 as
     * the default, and null block or parent ids become the quoted text 'null', which is why the
     * later queries compare with 'null' instead of using IS NULL.
     */
    public static final String SAL_REPEAT_COUNT_SECTION_QUERIES = "SELECT ' UNION ALL SELECT '''||Section_Id||''', '''||ifnull(RepeatBlockId, 'null')||''', ('||ifnull(RepeatRuleExpression,'1')||"
            + "'), '''||ifnull(ParentSection_Id,'null')||''' ' FROM tblDocumentSections WHERE Document_Id='[documentId]'";
    /**
     * Meta-query run at the end of the repeat expansion: one fragment per section and step with a
     * positive repeat count, carrying AccessRuleExpr as a raw expression (default 1). The step
     * number appears twice, inside the text and as a second column, because getSectionsQuery reads
     * that column to fill [stepNumber] placeholders inside the rule; a section with repeat count 2
     * yields two fragments, for step 1 and step 2.
     */
    public static final String SAL_ACCESSIBLE_SECTION_QUERIES = "SELECT ' UNION ALL SELECT '''||ds.sid||''', ('||ifnull(sec.AccessRuleExpr,'1')||'), '''||ifnull(ds.pid,'null')||"
            + "''', ''' || ifnull(ds.repeatBlockId, 'null') || ''', ' || ds.repeatCount || ', ' || ds.stepNumber || ' ', ds.stepNumber FROM duplicated_sec ds "
            + "INNER JOIN tblDocumentSections sec ON ds.sid = sec.Section_Id WHERE repeatCount > 0 ";
    /**
     * Query for get questionnaire sections list
     * [responseId] - current response ID
     * [forCopySectionCondition] - condition for get copy source sections
     * [curSortOrder] - current section sort order
     */
    public static final String SQL_ACCESSIBLE_SECTION_MAIN =
            "), "
                    + "acc_sec as ("
                    + "SELECT sid, expr, repeatBlockId, repeatCount, stepNumber FROM acc_rule WHERE pid = 'null' AND expr UNION ALL "
                    + "SELECT s.sid, 1, s.repeatBlockId, s.repeatCount, s.stepNumber FROM acc_sec p, acc_rule s WHERE p.sid=s.pid AND p.expr AND s.expr "
                    + "AND (p.repeatBlockId = 'null' OR p.repeatBlockId != 'null' AND s.stepNumber = p.stepNumber) "
                    + "),"
                    + "visit_sec as (SELECT i.Section_Id, acc.stepNumber, "
                    + "(count(s.Item_Id)>0 OR count(t.Item_Id)>0 OR cbe.ContentId IS NOT NULL OR cbee.ContentId IS NOT NULL OR irs.ProcessState >= 1) isVisit "
                    + "FROM tblDocumentItems i "
                    + "INNER JOIN acc_sec acc ON acc.sid = i.Section_Id "
                    + "LEFT JOIN tblImgRecognitionSessions irs ON irs.Section_Id = i.Section_Id AND irs.stepNumber = acc.stepNumber AND irs.Response_Id = '[responseId]' "
                    + "LEFT JOIN (SELECT Item_Id, StepNumber FROM tmpResponsesSingleD WHERE Selected = 1 UNION ALL SELECT Item_Id, StepNumber FROM tblResponsesSingleD_E) s ON "
                    + "s.Item_Id=i.Item_Id AND s.stepNumber = acc.stepNumber "
                    + "LEFT JOIN (SELECT Item_Id, StepNumber FROM tmpResponsesTableD UNION ALL SELECT Item_Id, StepNumber FROM tblResponsesTableD_E) t ON "
                    + "t.Item_Id=i.Item_Id AND t.stepNumber = acc.stepNumber "
                    + "LEFT JOIN tblContentByEntity cbe ON cbe.entityTypeId = 31 AND cbe.EntityId = (acc.sid||'[responseId]'||acc.StepNumber) "
                    + "LEFT JOIN tblContentByEntity_E cbee ON cbee.entityTypeId = 31 AND cbee.EntityId = (acc.sid||'[responseId]'||acc.StepNumber) "
                    + "GROUP BY i.Section_Id, acc.stepNumber "
                    + "UNION ALL "
                    + "SELECT irs.Section_Id, irs.stepNumber, (irs.ProcessState >= 1) isVisit "
                    + "FROM tblImgRecognitionSessions irs "
                    + "WHERE irs.Response_Id = '[responseId]' AND Section_Id NOT IN (SELECT DISTINCT section_id FROM tblDocumentItems) "
                    + ") "
                    + "SELECT s.Section_Id, s.Name, s.GroupingType, s.RandomQuestionsNumber,(v.isVisit OR s.GroupingType = 2) isVisit, "
                    + "CAST(ds.SortOrder || substr('00' || f.stepNumber, length(f.stepNumber), 3) || substr('00' || s.SortOrder, length(s.SortOrder), 3) AS integer) RecalculatedSortOrder, "
                    + "s.ValidateRuleExpr, (s.AccessRuleExpr NOT NULL) isCondition,s.HReport_ID, s.EnableCopy, f.repeatBlockId, f.repeatCount, "
                    + "f.stepNumber, s.RepeatParamItemName, s.ExitAllowed, dbo.ObjectType, s.IsPhotoReport,hr.IsWebPage,hr.Url, dbo.DBTableName boTableName,s.ExternalCode,s.ExternalCodeForCopy, s.Script, s.AllowCropPhotos, s.IRCameraType "
                    + "FROM acc_sec f "
                    + "INNER JOIN tblDocumentSections s ON f.sid = s.Section_ID "
                    + "INNER JOIN tblDocumentSections ds ON (CASE WHEN f.repeatBlockId != 'null' THEN f.repeatBlockId ELSE f.sid END) = ds.Section_ID "
                    + "LEFT JOIN visit_sec v ON f.sid = v.Section_ID AND f.stepNumber = v.stepNumber "
                    + "LEFT JOIN tblDocumentBO dbo ON s.BO_Id = dbo.BO_Id "
                    + "LEFT JOIN tblHReports hr ON s.HReport_ID=hr.HReport_ID "
                    + "WHERE (s.GroupingType != 2 OR s.IsCallButton ISNULL OR s.IsCallButton = 0) AND RecalculatedSortOrder > [curSortOrder] [forCopySectionCondition] "
                    + "GROUP BY f.sid, f.stepNumber "
                    + "ORDER BY RecalculatedSortOrder ";

    /**
     * Query for delete prefilled responses
     * [last_response_query] - query for last response
     * [sectionIdsString] - list of section IDs
     */
    private static final String DELETE_PREFILLED = "REPLACE INTO tmpResponsesSingleD ( Response_Id, Item_Id, StepNumber, ResponseValue, Selected, MappedValue, ExternalCode, ResponseValueId, ScanMethod ) "
            + "SELECT Response_Id, rsd.Item_Id, StepNumber, NULL, Selected, MappedValue, NULL, NULL, ScanMethod "
            + "FROM tmpResponsesSingleD rsd "
            + "INNER JOIN "
            + "(SELECT di.Item_Id "
            + "FROM tblDocumentItems di "
            + "INNER JOIN tblDocumentSections docS ON docS.Section_Id = di.Section_Id "
            + "INNER JOIN tblDocuments doc ON doc.Document_Id = docS.Document_Id "
            + "INNER JOIN tblQuestionnaireOnVisit qov ON qov.Document_Id=doc.Document_Id "
            + "INNER JOIN tmpResponsesH rh ON rh.Document_Id = doc.Document_Id "
            + "LEFT JOIN([last_response_query]) lastResponse "
            + "lEFT JOIN tblResponsesSingleD rsd ON lastResponse.Response_Id = rsd.Response_Id AND di.ExternalCode IS NOT NULL AND di.ExternalCode != '' "
            + "AND di.ExternalCode = (SELECT ExternalCode FROM tblDocumentItems WHERE Item_Id = rsd.Item_Id) "
            + "WHERE di.Section_Id IN ([sectionIdsString]) AND rsd.ResponseValue IS NOT NULL ) toReset "
            + "ON toReset.Item_Id = rsd.Item_Id";
    /**
     * Placeholder response ID for sections queries without a response
     */
    private static final String FAKE_RESPONSE_ID = "fake";
    /************************************************************************* Questionnaire Info *************************************************************************/

    /**
     * Query for get document destination
     * [documentId] - current document ID
     */
    private static final String SQL_DOCUMENT_DESTINATION = "SELECT Destination FROM tblQuestionnaireOnVisit WHERE Document_Id = '[documentId]'";
    /**
     * Query for check if document reset prefilled responses
     * [documentId] - current document ID
     */
    private static final String SQL_MENU_RESET_PREFILLED_RESPONSES = "SELECT ResetPreFieldResponses FROM tblDocuments WHERE Document_Id = '[documentId]'";
    /**
     * Query for get Report ID from questionnaire in menu
     * [documentId] - current document ID
     */
    private static final String SQL_MENU_REPORT_ID_FOR_DOCUMENT = "SELECT HReport_ID FROM tblDocumentSections WHERE IsCallButton = 1 AND Document_Id = '[documentId]'";
    /**
     * Query for get Report url from questionnaire in menu
     * [documentId] - current document ID
     */
    private static final String SQL_MENU_REPORT_URL = "SELECT hr.Url FROM tblDocumentSections ds INNER JOIN tblHReports hr ON ds.HReport_ID = hr.HReport_ID WHERE hr.IsWebPage = 1 AND ds.IsCallButton = 1 AND ds.Document_Id = '[documentId]'";
    /**
     * Query for get current Audit Mode
     */
    private static final String SQL_GET_CURRENT_AUDIT_MODE = "SELECT mode FROM ("
            + "SELECT 1 mode "
            + "FROM tblEventExecutionSessionH_E eesh "
            + "INNER JOIN tblEventItems eiDate ON eiDate.EventId = eesh.EventId AND eiDate.ItemTypeId = " + ITEM_TYPE_AUDIT_DATE + " "
            + "INNER JOIN tblEventItems eesdMerch ON eesdMerch.EventId = eesh.EventId AND eesdMerch.ItemTypeId = " + ITEM_TYPE_AUDIT_MERCH + " "
            + "UNION ALL "
            + "SELECT 2 mode "
            + "FROM tblEventExecutionSessionD_E eesd "
            + "WHERE eesd.ItemTypeId = " + ITEM_TYPE_OUTLETS_ID + " AND NOT EXISTS (SELECT 1 FROM tblEventExecutionSessionD_E sd WHERE sd.ItemTypeId = " + ITEM_TYPE_AUDIT_DATE + ")"
            + ") LIMIT 1;";
    /**
     * Query for check is current document is MattoniSpecialSurvey
     * [documentId] - current document ID
     */
    private static final String IS_MATTONI_SPECIAL_SURVEY = "SELECT d.Document_Id, dc.ExternalCode FROM tblDocuments d "
            + "INNER JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = d.DocumentClassificationId "
            + "WHERE d.Document_Id = '[documentId]' AND dc.ExternalCode IN ( [externalCodeCondition] )";
    /**
     * Query for check is current document Prohibit Close
     * [documentId] - current document ID
     */
    private static final String IS_PROHIBIT_CLOSE = "SELECT qv.ProhibitCloseQuestionnaire FROM tblQuestionnaireOnVisit qv "
            + "WHERE qv.Document_Id = '[documentId]' AND qv.ProhibitCloseQuestionnaire = 1";
    /**
     * Query for check is current document Prohibit View
     * [documentId] - current document ID
     */
    private static final String IS_PROHIBIT_VIEW = "SELECT qv.ProhibitViewQuestionnaire FROM tblQuestionnaireOnVisit qv "
            + "WHERE qv.Document_Id = '[documentId]' AND qv.ProhibitViewQuestionnaire = 1";
    /**
     * Document condition for last visit response query
     * [sectionId] - current section ID
     */
    private static final String DOCUMENT_CONDITION = " ds.Document_Id "
            + " INNER JOIN tblDocumentSections ds ON ds.Section_Id = '[sectionId]' ";
    /**
     * Query for delete scanned codes
     * [activityId] - activity name
     * [otherConditions] - additional condition
     */
    private static final String DELETE_SCANNED_CODES_SQL = "DELETE FROM tblOutletCardScanCode_E "
            + "WHERE Activity_Id IN (SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";
    /**
     * Query for check scanned codes availability
     * [activityId] - activity name
     * [otherConditions] - additional condition
     */
    private static final String SCAN_CODES_AVAILABILITY_SQL = "SELECT * FROM tblOutletCardScanCode_E "
            + "WHERE Activity_Id IN (SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";
    /**
     * For get response ID from the last visit to this outlet
     * [documentCondition] - document condition
     */
    private static final String SQL_VISIT_LAST_RESPONSE = "SELECT rh.Response_Id, cast(rh.Dlm as text) Dlm "
            + "FROM tblOutletCardH och "
            + "INNER JOIN tblQuestionnaireResponse qr ON och.OL_Id = qr.Ol_id "
            + "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id "
            + "INNER JOIN tblDocuments d ON d.Document_Id = [documentCondition] "
            + "WHERE och.Edit <> 0 AND och.OLCard_Id <> qr.Visit_Id AND qr.Draft <> 1 AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) "
            + "AND (rh.Document_Id = d.Document_Id OR d.ExternalCode = "
            + "(SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id)) ORDER BY qr.Dlm DESC LIMIT 1";
    /**
     * Query for get response ID from the last visit for Merch audit mode
     * [visit_id] - current visit ID
     * [sectionId] - current section ID
     */
    private static final String SQL_MERCH_AUDIT_LAST_RESPONSE = "SELECT rh.Response_Id, rh.Dlm "
            + "FROM tblEventExecutionSessionH_E eesh "
            + "INNER JOIN tblEventExecutionSessionD_E eesd ON eesd.SessionId = eesh.SessionId AND eesd.ItemTypeId = " + ITEM_TYPE_OUTLETS_ID + " "
            + "INNER JOIN tblOutletCardH och ON och.OL_Id = CAST(eesd.ItemId AS INTEGER) "
            + "INNER JOIN tblEventItems eesdDate ON eesdDate.EventId = eesh.EventId AND eesdDate.ItemTypeId = " + ITEM_TYPE_AUDIT_DATE + " "
            + "INNER JOIN tblEventItems eesdMerch ON eesdMerch.EventId = eesh.EventId AND eesdMerch.ItemTypeId = " + ITEM_TYPE_AUDIT_MERCH + " AND eesdMerch.ItemId = och.OrgStructureID "
            + "INNER JOIN tblQuestionnaireResponse qr ON qr.Ol_id = och.OL_Id AND qr.Visit_Id = [visit_id] "
            + "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id AND date(eesdDate.ItemId) = date(rh.Dlm) "
            + "INNER JOIN tblDocumentSections ds ON ds.Section_Id = '[sectionId]' "
            + "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id "
            + "WHERE och.OLCard_Id = qr.Visit_Id AND qr.Draft <> 1 AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) "
            + "AND (rh.Document_Id = d.Document_Id OR d.ExternalCode = (SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id))"
            + "ORDER BY julianday(date(och.OLCardDate) || \" \" ||time(och.EndTime)) DESC LIMIT 1";
    /**
     * Query for get response ID from the last visit for Outlet mode
     * [sectionId] - current section ID
     */
    private static final String SQL_TERRITORY_AUDIT_LAST_RESPONSE =
            "SELECT rh.Response_Id, rh.Dlm "
                    + "FROM tblEventExecutionSessionD_E sd "
                    + "INNER JOIN tblQuestionnaireResponse qr ON qr.Ol_id = sd.ItemId "
                    + "INNER JOIN tblOutletCardH och ON qr.Visit_Id = och.OLCard_Id "
                    + "INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id "
                    + "INNER JOIN tblDocumentSections docS ON docS.Section_Id = '[sectionId]' "
                    + "INNER JOIN tblDocuments doc ON doc.Document_Id = docS.Document_Id "
                    + "WHERE sd.ItemTypeId = 0 AND qr.Draft <> 1 AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id UNION ALL "
                    + "SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) AND ( rh.Document_Id = doc.Document_Id OR "
                    + "doc.ExternalCode =( SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id ) ) "
                    + "ORDER BY date(och.OLCardDate)||' '||time(och.EndTime) DESC LIMIT 1";
    /**
     * Query for get response ID from the last visit for Builders mode
     * [sectionId] - current section ID
     */
    private static final String SQL_BUILDERS_LAST_RESPONSE =
            "SELECT rh.Response_Id, rh.Dlm "
                    + "FROM tblQuestionnaireResponse qr "
                    + " INNER JOIN tblResponsesH rh ON qr.Response_Id = rh.Response_Id "
                    + "INNER JOIN tblDocumentSections ds ON ds.Section_Id = '[sectionId]' "
                    + "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id "
                    + "WHERE qr.Draft <> 1 AND EXISTS ( "
                    + "SELECT 1 FROM tblResponsesSingleD WHERE Response_Id = rh.Response_Id "
                    + "UNION ALL SELECT 1 FROM tblResponsesTableD WHERE Response_Id = rh.Response_Id ) "
                    + "AND ( rh.Document_Id = d.Document_Id OR d.ExternalCode = ( "
                    + "SELECT ExternalCode FROM tblDocuments WHERE Document_Id = rh.Document_Id ) ) "
                    + "ORDER BY qr.Dlm DESC LIMIT 1";

    /**
     * Query for copy responses from the last response to the current response
     * [responseId] - current response ID
     * [documentId] - current document ID
     * [lastResponse_Id] - last response ID
     * [lastResponseDlm] - last response date
     */
    public static final String COPY_RESPONSES_FOR_LAST_PAGE_NAVIGATION = "REPLACE INTO tmpResponsesSingleD SELECT '[responseId]', rsd.Item_Id, rsd.StepNumber, rsd.ResponseValue, NULL, 0, 1, NULL, rsd.ExternalCode, rsd.ResponseValueId, rsd.ScanMethod "
            + "FROM tblResponsesSingleD rsd "
            + "INNER JOIN tblDocumentItems doci ON doci.Item_Id = rsd.Item_Id "
            + "INNER JOIN tblDocumentSections ds ON ds.Section_Id = doci.Section_Id "
            + "INNER JOIN tblDocuments doc ON doc.Document_Id = ds.Document_Id "
            + "LEFT JOIN tblDocumentSubjects dsub ON dsub.Document_Id = '[documentId]' AND dsub.ItemTypeId = 1 AND dsub.ItemId = ( SELECT OrgStructureId FROM tblMobileModuleUser ) "
            + "WHERE rsd.Response_Id = '[lastResponse_Id]' AND ds.Document_Id = '[documentId]' AND doci.ExternalCode IS NOT NULL AND doci.ExternalCode != '' "
            + "AND (( doci.UseResponseFromPreviousQuestionnaire AND dsub.ResponseReuseMode = 1 ) OR dsub.ResponseReuseMode = 2 ) "
            + "AND ds.GroupingType = 0 AND ds.RandomQuestionsNumber = 0 "
            + "AND NOT ( doc.ClearPreFilledResponses AND ifnull( ( SELECT julianday(date('now', 'localtime')) > julianday(date(rp.ReportPeriodDateTo)) FROM tblReportPeriods rp "
            + "WHERE doc.ClearPreFilledResponses AND julianday(date([lastResponseDlm])) >= julianday(date(rp.ReportPeriodDateFrom)) "
            + "AND julianday(date([lastResponseDlm])) <= julianday(date(rp.ReportPeriodDateTo)) ) , 0) )";

    /**
     * Query for get first answer of section
     * [sectionId] - current section ID
     * [stepNumber] - current step number
     */
    public static final String GET_FIRST_ANSWER = "SELECT ifnull( substr(rsd.ResponseValue, 3), '' ) " +
            "FROM tblDocumentItems doci " +
            "LEFT JOIN tmpResponsesSingleD rsd ON rsd.Item_Id = doci.Item_Id " +
            "WHERE Section_Id = '[sectionId]' AND rsd.StepNumber = [stepNumber] ORDER BY SortOrder LIMIT 1";
    /**
     * Query for get ID`s from prefilled content by current response
     * [last_response_query] - query for last response (if hasRelated or reset prefilled)
     */
    private static final String sGET_PREFILLED_CONTENT_IDS = "SELECT ifnull( group_concat('''' || cbee.ContentID || '''', ', '), '' ) " +
            "FROM tblContentByEntity cbe " +
            "INNER JOIN ([last_response_query]) lastResponse " +
            "ON lastResponse.Response_Id = substr(cbe.EntityId,39,38) AND cbe.EntityTypeId = " + ContentTypes.MdbContent.getValue() + " AND cbe.Status = 2 " +
            "INNER JOIN tblContentByEntity_E cbee ON substr(cbee.EntityId,1,38) = substr(cbe.EntityId,1,38) AND cbee.EntityTypeId = " + ContentTypes.MdbContent.getValue() + " AND cbee.Status = 2 " +
            "INNER JOIN tblDocumentItems di ON di.Item_Id = substr(cbee.EntityId, 1, 38) AND di.UsePreviousVisitContent ";
    /**
     * Query for get question items for section
     * [sectionId] - current section ID
     * [stepNumber] - current step number
     * [last_response_query] - query for get last response query
     */
    private static final String sGET_ITEMS_QUERY = "WITH lastResponseFilledSections AS "
            + "( SELECT DISTINCT doci.Section_Id || rsd.StepNumber filledSections FROM tblResponsesSingleD rsd "
            + "INNER JOIN tblDocumentItems doci ON rsd.Item_Id = doci.Item_Id WHERE Response_Id = lastResponse.Response_Id ) "
            + "SELECT di.Item_Id, di.DisplayValue, di.ControlType, CASE WHEN di.ControlType=6 AND di.ValueType != 0 THEN 0 ELSE di.ValueType END ValueType, di.TotalType + 1, di.UseContentCDB, "
            + "di.UseContentMDB AND NOT di.IsReadOnly UseContentMDB, di.ResponseFormat, di.HighlightInColor, doc.HighlightColor, "
            + "(di.IsReadOnly OR (qov.Type=0 AND ifnull(ifm.IsDisabled, 0) AND docS.GroupingType = 0)"
            + "OR (qov.Type=1 AND qov.Destination=1 AND ifnull(((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1005) "
            + "OR (ifm.IsDisabled AND (NOT EXISTS(SELECT 1 FROM tblOutletCreateRequest WHERE RequestId =(SELECT RequestID FROM tblOutletCreateRequest_E)) AND NOT EXISTS(SELECT 1 FROM tblOutletCreateRequest_E)))"
            + "OR (EXISTS(SELECT 1 FROM tblOutletDeleteRequest_E WHERE RequestId =(SELECT RequestID FROM tblOutletDeleteRequest_E)) OR EXISTS(SELECT 1 FROM tblOutletDeleteRequest_E))), 0)) "
            + "OR (qov.Type=0 AND docS.GroupingType = 0 AND di.IsProhibitEditingPreviousAnswer AND lastResponse.Dlm IS NOT NULL AND "
            + "(SELECT '[sectionId]'||[stepNumber] IN (SELECT * FROM lastResponseFilledSections))"
            + " AND NOT ifnull( ( SELECT julianday(date('now', 'localtime')) > julianday(date(rp.ReportPeriodDateTo)) FROM tblReportPeriods rp "
            + "WHERE julianday(date(lastResponse.Dlm)) >= julianday(date(rp.ReportPeriodDateFrom)) "
            + "AND julianday(date(lastResponse.Dlm)) <= julianday(date(rp.ReportPeriodDateTo)) ) , 0)"
            + " AND instr(ifnull(pref.Prefvalue, ''), rh.Response_Id) = 0 )) IsDisabled, "
            + "rh.Response_Id, di.AccessRuleExpr, di.ContentRuleExpr, di.ValidateRuleExpr, di.DefaultRuleExpr, "
            + "di.ListRuleExpr, di.Parent_Id, di.DependentItems, di.DependentSections, di.ValueType,mapped.MappedValue, "
            + "di.Hint,CASE WHEN (di.ControlType = 1 OR di.ControlType = 6) AND rsd.ExternalCode NOTNULL THEN "
            + "(SELECT CASE WHEN di.ValueType = 0 THEN 'S_' WHEN di.ValueType  = 1 THEN 'I_' WHEN di.ValueType  = 9 THEN 'L_' "
            + "WHEN di.ValueType = 2 THEN 'D_' WHEN di.ValueType = 3 THEN 'B_' ELSE 'T_' END || "
            + "group_concat(substr(drp.DisplayValue, 3), ';') "
            + "FROM tblDocumentRules dr INNER JOIN tblDocumentRuleParams drp ON dr.Rule_Id = drp.Rule_Id AND dr.Object_Id = di.Item_Id "
            + " WHERE instr(';' || rsd.ExternalCode || ';', ';' || dr.ExternalCode ||"
            + " ';') > 0) ELSE rsd.ResponseValue END,rsd.ExternalCode, rsd.ResponseValueId, tr.Item_Id NOTNULL HasAnswer,"
            + "ifnull((((muo.Value = 0 AND ds.ResponseReuseMode = 1 AND di.UseResponseFromPreviousQuestionnaire = 1)"
            + "OR(muo.Value = 0 AND ds.ResponseReuseMode = 2)) AND ifm.ExternalCode ISNULL), 0) AnswerFilling,"
            + "ifnull(((muo.Value = 1 AND ds.ResponseReuseMode = 1 AND di.UseResponseFromPreviousQuestionnaire = 1)"
            + "OR(muo.Value = 1 AND ds.ResponseReuseMode = 2)), 0) AnswerTip, ( doc.ClearPreFilledResponses AND ifnull( "
            + "( SELECT julianday(date('now', 'localtime')) > julianday(date(rp.ReportPeriodDateTo)) FROM tblReportPeriods rp "
            + "WHERE doc.ClearPreFilledResponses "
            + "AND julianday(date(lastResponse.Dlm)) >= julianday(date(rp.ReportPeriodDateFrom)) "
            + "AND julianday(date(lastResponse.Dlm)) <= julianday(date(rp.ReportPeriodDateTo)) ) , 0) ) ExpiredAnswerPeriod,"
            + "lastResponse.Response_Id, di.UsePreviousVisitContent, [previousVisitContentIds] previousVisitContentIds,di.MDBContentCountLimit, di.BarcodeScanning, tr.ScanMethod, di.IsReadOnly "
            + "FROM tblDocumentItems di "
            + "INNER JOIN tblDocumentSections docS ON docS.Section_Id = di.Section_Id "
            + "INNER JOIN tblDocuments doc ON doc.Document_Id = docS.Document_Id "
            + "LEFT JOIN tblDocumentSubjects ds ON ds.Document_Id = doc.Document_Id "
            + "AND ds.ItemTypeId=1 AND ds.ItemId = (SELECT OrgStructureId FROM tblMobileModuleUser) "
            + "INNER JOIN tblQuestionnaireOnVisit qov ON qov.Document_Id=doc.Document_Id "
            + "INNER JOIN tmpResponsesH rh ON rh.Document_Id = doc.Document_Id "
            + "LEFT JOIN tblDocumentItemToFieldMapping ifm ON ifm.ExternalCode = di.ExternalCode "
            + "LEFT JOIN tmpResponsesSingleD tr ON di.Item_Id=tr.Item_Id AND tr.StepNumber = [stepNumber] "
            + "LEFT JOIN tmpResponsesSingleD mapped ON di.Item_Id=mapped.Item_Id AND mapped.StepNumber = -1 "
            + "LEFT JOIN tblMobileModuleUserOptions muo ON Code = 'UsePreviousOutletAnswersAsTip' "
            + "LEFT JOIN([last_response_query])lastResponse "
            + "LEFT JOIN tblPreferences pref ON Pref_id = -1216 "
            + "lEFT JOIN tblResponsesSingleD rsd ON lastResponse.Response_Id = rsd.Response_Id "
            + "AND di.ExternalCode IS NOT NULL AND di.ExternalCode != '' "
            + "AND di.ExternalCode = (SELECT ExternalCode FROM tblDocumentItems WHERE Item_Id = rsd.Item_Id) "
            + "AND instr(ifnull(pref.Prefvalue, ''), rh.Response_Id) = 0 "
            + "[lastResponseContentJoin] "
            + "WHERE di.Section_Id='[sectionId]' AND docS.HReport_Id IS NULL "
            + "AND (docS.RandomQuestionsNumber = 0 OR NOT EXISTS (SELECT 1 FROM tmpResponsesSingleD WHERE Item_Id = di.Item_Id AND StepNumber = [stepNumber]) OR tr.Selected = 1) "
            + "AND CASE WHEN docS.GroupingType = 1 THEN di.ControlType IN(0,3,2,6,1,4,7) ELSE 1 END "
            + "GROUP BY di.Item_Id ORDER BY di.SortOrder";

    /**
     * Queries for fill single responses by script
     * [Script] - script for filling data
     */
    public static final String[] FILL_ANSWER_BY_SCRIPT_SINGLE_D = new String[]{
            "REPLACE INTO tmpResponsesSingleD [Script]",
            "DELETE FROM tmpResponsesSingleD " +
                    "WHERE NOT (typeof(Item_Id)IN('null','text')and Item_Id glob '{[0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F]}')"
    };

    /**
     * Queries for fill table responses by script
     * [Script] - script for filling data
     */
    public static final String[] FILL_ANSWER_BY_SCRIPT_TABLE_D = new String[]{
            "REPLACE INTO tmpResponsesTableD [Script]",
            "DELETE FROM tmpResponsesTableD " +
                    "WHERE NOT (typeof(Item_Id)IN('null','text')and Item_Id glob '{[0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F]-[0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F][0-9A-F]}')"
    };

    /**
     * Query for get section items for Review Mode
     * [sectionId] - current section ID
     * [condition] - condition for get response
     * [stepNumber] - current step number
     */
    private static final String sGET_ITEMS_QUERY_FOR_REVIEW = "SELECT di.Item_Id, di.DisplayValue, di.ControlType, CASE WHEN di.ControlType = 6 AND di.ValueType != 0 THEN 0 ELSE di.ValueType END ValueType, "
            + "di.TotalType + 1, di.UseContentCDB, di.UseContentMDB AND NOT di.IsReadOnly UseContentMDB, di.ResponseFormat, di.HighlightInColor, doc.HighlightColor, 1 IsDisabled, rh.Response_Id, "
            + "di.AccessRuleExpr, di.ContentRuleExpr, di.ValidateRuleExpr, di.DefaultRuleExpr, di.ListRuleExpr, di.Parent_Id, di.DependentItems, di.DependentSections, di.ValueType, tr.mappedValue, "
            + "di.Hint, rd.ResponseValue,'' ExternalCode, '' ResponseValueId, 1 HasAnswer,0 AnswerFilling,0 AnswerTip, "
            + "0 ExpiredAnswerPeriod, '' LastResponse_Id, 0 UsePreviousVisitContent, '' previousVisitContentIds,di.MDBContentCountLimit, di.BarcodeScanning, tr.ScanMethod, di.IsReadOnly "
            + "FROM tblDocumentItems di INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id INNER JOIN tblDocuments doc ON doc.Document_Id = ds.Document_Id "
            + "INNER JOIN tblResponsesH rh ON rh.Document_Id = ds.Document_Id INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rh.Response_Id "
            + "LEFT JOIN tmpResponsesSingleD tr ON di.Item_Id = tr.Item_Id AND tr.StepNumber = [stepNumber] LEFT JOIN tblResponsesSingleD rd ON rd.Item_Id = di.Item_Id "
            + "AND rd.Response_Id = rh.Response_Id AND rd.StepNumber = [stepNumber] WHERE [condition] AND di.Section_Id = '[sectionId]' ORDER BY di.SortOrder";

    /**
     * Section list for a document with no response: FAKE_RESPONSE_ID feeds the response-keyed
     * joins and -1 is the lower sort bound, so the sort filter keeps rows whose
     * RecalculatedSortOrder is above -1.
     */
    public static String getSectionsQuery(String documentId) {
        return getSectionsQuery(documentId, FAKE_RESPONSE_ID, -1);
    }

    /**
     * Same query for an open response, so the visit flags can use that response's
     * image-recognition sessions and content links.
     */
    public static String getSectionsQuery(QRModel model) {
        return getSectionsQuery(model.getQuestionnaireId(), model.getResponseId(), -1);
    }

    /**
     * Builds SQL only, without writing to the database; it keeps just the rows whose
     * RecalculatedSortOrder exceeds the value of section.getSortOrder().
     */
    public static String updateSection(QRModel model, Section section) {
        return getSectionsQuery(model.getQuestionnaireId(), model.getResponseId(), section.getSortOrder());
    }

    /**
     * Reset prefilled responses for sections
     *
     * @param responseId current response ID
     * @param sectionIds section IDs
     */
    public static void resetPreFilledResponses(String responseId, List<String> sectionIds) {
        // A null or empty responseId skips the whole reset, including recording the id in the
        // preference.
        if (!TextUtils.isEmpty(responseId)) {
            // Recorded before the section check, so the response joins the reset list even when
            // sectionIds is empty.
            addResponseToPreFilled(responseId);
            if (!sectionIds.isEmpty()) {
                // The reset always looks up the earlier response with the mode-3 query
                // (SQL_VISIT_LAST_RESPONSE), whatever the current audit mode, and passes
                // isRepeatable false so it is not swapped for the all-null row.
                String lastResponseQuery = getLastResponseQuery(AUDIT_MODE_SALESWORKS, 0L, false);
                // Order matters: the last-response text carries its own [sectionId] placeholder
                // from DOCUMENT_CONDITION, so it must be inserted before [sectionId] is filled,
                // and the first section id then picks the document. The statement rewrites through
                // REPLACE the working answers of items in these sections that had a non-null value
                // in the earlier response, setting ResponseValue, ExternalCode and ResponseValueId
                // to NULL while keeping Selected, MappedValue and ScanMethod.
                String sqlDelete = DELETE_PREFILLED
                        .replace("[last_response_query]", lastResponseQuery)
                        .replace("[sectionId]", escapeSqlText(sectionIds.get(0)))
                        .replace("[sectionIdsString]", createIdsString(sectionIds));
                Log.d("Prefilled", "resetPreFilledResponses: sqlDelete= " + sqlDelete);
                MainDbProvider.execSQL(sqlDelete);
                // Collects, as one comma-separated string of quoted ids, content that items
                // flagged UsePreviousVisitContent hold from the earlier response; entity ids are
                // split by substr into a first 38-character part compared with the item id and a
                // second compared with the response id. The template's only [sectionId] is the one
                // inside the inserted last-response query, and ifnull makes the result an empty
                // string when nothing matches.
                String prefilledContentIds = MainDbProvider.queryForString(sGET_PREFILLED_CONTENT_IDS
                        .replace("[last_response_query]", lastResponseQuery)
                        .replace("[sectionId]", escapeSqlText(sectionIds.get(0))));
                Log.d("Prefilled", "prefilledContentIds  = " + prefilledContentIds);
                // Skipped for the empty string the query yields when no content matched.
                if (!TextUtils.isEmpty(prefilledContentIds)) {
                    DbContent.unregisterContentsFromMdb(prefilledContentIds);
                }
            }
        }
    }

    /**
     * Turns ids into a quoted, escaped SQL list, for example a and b'c become 'a','b''c'. The list
     * needs at least one element because the first is read unconditionally;
     * resetPreFilledResponses checks this before calling.
     */
    private static String createIdsString(List<String> ids) {
        StringBuilder builder = new StringBuilder("'");
        builder.append(escapeSqlText(ids.get(0)));
        builder.append("'");
        for (int i = 1; i < ids.size(); i++) {
            builder.append(",'");
            builder.append(escapeSqlText(ids.get(i)));
            builder.append("'");
        }
        Log.d("Prefilled", "createIdsString: " + builder);
        return builder.toString();
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. it's becomes
     * it''s. Null is returned as null, and String.replace throws NullPointerException for a null
     * replacement, so callers that pass the result to replace need non-null input.
     */
    private static String escapeSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Appends responseId to the comma-separated preference S_RESPONSES_TO_RESET_PREFILLED unless
     * the stored text already contains it. The check is a plain substring test, and each append
     * adds a leading comma, so an empty value becomes ,r1 and then ,r1,r2.
     */
    static void addResponseToPreFilled(String responseId) {
        Log.d(TAG, "resetPreFilledResponses responseId = " + responseId);
        StringBuilder responses = new StringBuilder(Preferences.getObj().S_RESPONSES_TO_RESET_PREFILLED.get());
        if (!responses.toString().contains(responseId)) {
            Preferences.getObj().S_RESPONSES_TO_RESET_PREFILLED.set(responses.append(",").append(responseId).toString());
        }
    }

    /**
     * Review mode returns fixed read-only rows (IsDisabled 1, no prefill or tips) from the saved
     * answers of the response found by visit or session; otherwise it builds the editable item
     * query whose earlier-response joins come from getLastResponseQuery.
     */
    public static String getSectionItems(Section section, String sessionId, int auditMode, long visitId, boolean isReviewMode, boolean useSessionCondition) {
        if (isReviewMode) {
            // The visit id is used only when it is non-zero and useSessionCondition is false; a
            // visitId of 0 always falls back to matching qr.SessionId.
            return sGET_ITEMS_QUERY_FOR_REVIEW
                    .replace("[sectionId]", escapeSqlText(section.getId()))
                    .replace("[condition]", visitId != 0L && !useSessionCondition ? "qr.Visit_Id = " + visitId : "qr.SessionId = '" + escapeSqlText(sessionId) + "'")
                    .replace("[stepNumber]", String.valueOf(section.getStepNumber()));
        }
        // Repeatable sections get the all-null last-response row, so their items find no earlier
        // answers. For other sections the earlier answer to an item with the same ExternalCode
        // fills the value column; the user option UsePreviousOutletAnswersAsTip decides whether it
        // counts as filling (value 0, and only when the item has no field mapping) or as a tip
        // (value 1), and ResponseReuseMode 1 also needs the item's
        // UseResponseFromPreviousQuestionnaire while mode 2 does not.
        String lastResponseQuery = getLastResponseQuery(auditMode, visitId, section.isRepeatable());
        // Content of the previous visit is linked only in SalesWorks mode
        String itemsQuery = auditMode == AUDIT_MODE_SALESWORKS
                ? sGET_ITEMS_QUERY
                .replace("[previousVisitContentIds]", "ifnull( group_concat(cbel.ContentID, ';'), '' ) ")
                .replace("[lastResponseContentJoin]",
                        "LEFT JOIN tblContentByEntity cbel ON cbel.entityTypeId = 9 AND cbel.EntityId = di.Item_Id||lastResponse.Response_Id||[stepNumber] ")
                : sGET_ITEMS_QUERY
                .replace("[previousVisitContentIds]", "'' ")
                .replace("[lastResponseContentJoin]", " ");
        // The two slots filled above must go in first: the inserted content join contains
        // [stepNumber], and every mode's last-response query contains [sectionId]. Filling
        // [sectionId] and [stepNumber] last gives every copy, including those inside inserted
        // text, the same values.
        return itemsQuery
                .replace("[last_response_query]", lastResponseQuery)
                .replace("[sectionId]", escapeSqlText(section.getId()))
                .replace("[stepNumber]", String.valueOf(section.getStepNumber()));
    }

    /**
     * Returns SQL yielding at most one row (Response_Id, Dlm) for the earlier response whose
     * answers feed the current one. Repeatable sections and modes without a case get a single
     * all-null row, so the LEFT JOINs against it still produce item rows but match no saved
     * answers.
     */
    public static String getLastResponseQuery(int auditMode, long visitId, boolean isRepeatable) {
        String lastResponseQuery = "SELECT null Response_Id, null Dlm ";
        if (!isRepeatable) {
            switch (auditMode) {
                case AUDIT_MODE_MERCH:
                    // Merch mode takes the response saved on the given visit for an outlet in the
                    // event's organisational unit, dated on the event's audit date, latest visit
                    // end time first; visitId is inserted as a bare number.
                    lastResponseQuery = SQL_MERCH_AUDIT_LAST_RESPONSE.replace("[visit_id]", String.valueOf(visitId));
                    break;
                case AUDIT_MODE_OUTLET:
                    // Outlet mode searches responses of outlets listed in the execution session
                    // and keeps the one whose visit ended latest.
                    lastResponseQuery = SQL_TERRITORY_AUDIT_LAST_RESPONSE;
                    break;
                case AUDIT_MODE_SALESWORKS:
                    // DOCUMENT_CONDITION makes d.Document_Id come from the section named by
                    // [sectionId], filled later by the caller. The query keeps the most recently
                    // modified non-draft response, from a visit other than the outlet card's own,
                    // that has saved answers and belongs to the same document or one sharing its
                    // ExternalCode.
                    lastResponseQuery = SQL_VISIT_LAST_RESPONSE.replace("[documentCondition]", DOCUMENT_CONDITION);
                    break;
                case AUDIT_MODE_BUILDERS:
                    // Mode 4 ignores outlet and visit and takes the latest non-draft response with
                    // saved answers for the same or an equivalent document.
                    lastResponseQuery = SQL_BUILDERS_LAST_RESPONSE;
                    break;
                default:
                    break;
            }
        }
        return lastResponseQuery;
    }

    /**
     * Reads Destination from the document's questionnaire-on-visit row through queryForInt.
     */
    public static int getDocumentDestination(String documentId) {
        return MainDbProvider.queryForInt(SQL_DOCUMENT_DESTINATION.replace("[documentId]", escapeSqlText(documentId)));
    }

    /**
     * Report id of the document's call-button section.
     */
    public static int getDocumentReportId(String documentId) {
        return MainDbProvider.queryForInt(SQL_MENU_REPORT_ID_FOR_DOCUMENT.replace("[documentId]", escapeSqlText(documentId)));
    }

    /**
     * True only when ResetPreFieldResponses reads as a positive number.
     */
    public static boolean hasResetPreFilledResponses(String documentId) {
        return MainDbProvider.queryForInt(SQL_MENU_RESET_PREFILLED_RESPONSES.replace("[documentId]", escapeSqlText(documentId))) > 0;
    }

    /**
     * Url of a web-page report attached to a call-button section of the document.
     */
    public static String getDocumentReportUrl(String documentId) {
        return MainDbProvider.queryForString(SQL_MENU_REPORT_URL.replace("[documentId]", escapeSqlText(documentId)));
    }

    /**
     * The mobile module mode preference is checked first; only other modes consult the event
     * tables, where 1 comes from a session header whose event has both audit-date and merch items,
     * and 2 from an outlet session row when no audit-date session row exists. LIMIT 1 keeps a
     * single value if both branches match.
     */
    public static int getCurrentAuditMode() {
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            return AUDIT_MODE_SALESWORKS;
        }
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Builders) {
            return AUDIT_MODE_BUILDERS;
        }
        return MainDbProvider.queryForInt(SQL_GET_CURRENT_AUDIT_MODE);
    }

    /**
     * Overload with an empty extra condition, used by every public section-list entry point except
     * getForCopySections.
     */
    private static String getSectionsQuery(String documentId, String responseId, int curSortOrder) {
        return getSectionsQuery(documentId, responseId, curSortOrder, "");
    }

    /**
     * Builds the section-list SQL in three passes. Pass one generates one repeat-count row per
     * document section. Pass two runs those rows through the repeat expansion and yields one
     * access-rule row per section and step. The result is that text followed by the main query.
     * The main query keeps a top-level section only while its own rule is true, and a child
     * section only when both its parent's rule and its own rule are true (in repeat blocks, on the
     * same step), and orders rows by RecalculatedSortOrder.
     */
    private static String getSectionsQuery(String documentId, String responseId, int curSortOrder, String forCopySectionCondition) {
        // Start of pass one; fragments are appended in cursor order after the discarded head row.
        StringBuilder repeatCountQuery = new StringBuilder(SQL_REPEAT_COUNT_SECTION_HEAD);
        // The cursor is closed by try-with-resources; a null cursor or a document with no sections
        // leaves only the head row, and then the later passes produce no sections.
        try (Cursor cursor = MainDbProvider.query(SAL_REPEAT_COUNT_SECTION_QUERIES.replace("[documentId]", escapeSqlText(documentId)))) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    repeatCountQuery.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        // Appending SQL_REPEATED_SECTION closes the sections CTE, and the accessibility meta-query
        // becomes the final SELECT, so running this statement returns text fragments rather than
        // sections.
        repeatCountQuery.append(SQL_REPEATED_SECTION + SAL_ACCESSIBLE_SECTION_QUERIES);

        // Pass two builds acc_rule from those fragments.
        StringBuilder accessibleQuery = new StringBuilder(SQL_ACCESSIBLE_SECTION_HEAD);
        try (Cursor cursor = MainDbProvider.query(repeatCountQuery.toString())) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 1 is the step; any [stepNumber] in the fragment's rule becomes that
                    // number, so a rule in a repeated section is evaluated per step, e.g. step 2
                    // turns [stepNumber] into 2.
                    int stepNumber = cursor.getInt(1);
                    accessibleQuery.append(cursor.getString(0).replace("[stepNumber]", Integer.toString(stepNumber)));
                } while (cursor.moveToNext());
            }
        }
        // The main query goes last. RecalculatedSortOrder joins the SortOrder of the repeat block
        // (or of the section itself), the step padded to three digits, and the section SortOrder
        // padded to three digits; block 5, step 2, section 7 gives 5, 002, 007, i.e. 5002007.
        // Sections with GroupingType 2 always count as visited, and those with IsCallButton set
        // are dropped. [forCopySectionCondition] is pasted after the sort filter, so it must be
        // empty or begin with AND.
        return accessibleQuery.append(SQL_ACCESSIBLE_SECTION_MAIN
                .replace("[curSortOrder]", Integer.toString(curSortOrder))
                .replace("[forCopySectionCondition]", forCopySectionCondition)
                .replace("[documentId]", escapeSqlText(documentId))
                .replace("[responseId]", escapeSqlText(responseId))).toString();
    }

    /**
     * activityId is compared with tblActivities.Name; an empty or null documentId drops the
     * document filter, so codes of every document for that activity count.
     */
    public static boolean checkDeleteScanCodesAvailability(String activityId, String documentId) {
        // Unlike deleteScannedCode, this condition is padded with spaces on both sides; both forms
        // fit the template.
        String otherConditions = !TextUtils.isEmpty(documentId) ? " AND Document_Id = '" + escapeSqlText(documentId) + "' " : "";
        return MainDbProvider.hasRows(SCAN_CODES_AVAILABILITY_SQL
                .replace("[activityId]", escapeSqlText(activityId))
                .replace("[otherConditions]", otherConditions));
    }

    /**
     * Uses the same WHERE filters as checkDeleteScanCodesAvailability, so it removes the rows that
     * check finds.
     */
    public static void deleteScannedCode(String activityId, String documentId) {
        String otherConditions = !TextUtils.isEmpty(documentId) ? "AND Document_Id = '" + escapeSqlText(documentId) + "'" : "";
        MainDbProvider.execSQL(DELETE_SCANNED_CODES_SQL
                .replace("[activityId]", escapeSqlText(activityId))
                .replace("[otherConditions]", otherConditions));
    }

    /**
     * Checks for matching pairs before writing, so nothing runs and false is returned when the two
     * sections share no compatible items; true means the REPLACE was executed.
     */
    public static boolean copyAnswers(String sectionFromCopy, int stepNumberFromCopy, String sectionToCopy, int stepNumberToCopy) {
        String valuesQuery = SQL_COPY_ANSWERS_VALUES
                .replace("[sectionFromCopy]", escapeSqlText(sectionFromCopy))
                .replace("[stepNumberFromCopy]", String.valueOf(stepNumberFromCopy))
                .replace("[sectionToCopy]", escapeSqlText(sectionToCopy))
                .replace("[stepNumberToCopy]", String.valueOf(stepNumberToCopy));
        // Both step numbers are inserted as bare integers, the section ids as escaped quoted text.
        boolean hasRows = MainDbProvider.hasRows(valuesQuery);
        if (hasRows) {
            // The same filled SELECT becomes the source of the REPLACE, so the check and the write
            // use one pairing rule.
            MainDbProvider.execSQL(SQL_COPY_ANSWERS_REPLSE + valuesQuery);
        }
        return hasRows;
    }

    /**
     * Reuses the section-list query with an extra filter: only visited sections, excluding the
     * given section at the given step. Apart from GroupingType 2, visited means a selected or
     * table answer, linked content, or an image-recognition session with ProcessState of at least
     * 1 at that step; with FAKE_RESPONSE_ID the response-keyed joins only match rows stored under
     * that text.
     */
    public static List<QuestionnaireCopyModel> getForCopySections(String documentId, String sectionId, int stepNumber) {
        return QuestionnaireCopyDao.get().getVisitedSectionsForCopy(
                DbQRInfo.getSectionsQuery(documentId, FAKE_RESPONSE_ID, -1, "AND isVisit AND NOT (s.Section_Id == '"
                        + escapeSqlText(sectionId) + "' AND f.stepNumber == " + stepNumber + ") ")
        );
    }

    /**
     * @param documentId documentId
     * @return boolean if current document is Mattoni Special Survey
     */
    public static boolean isMattoniSpecialSurvey(String documentId) {
        // Matches when the document's classification ExternalCode is one of the four codes listed
        // here.
        String externalCondition = "'SP', 'Pillar', 'OnTop', 'On-Top'";
        return MainDbProvider.hasRows(IS_MATTONI_SPECIAL_SURVEY.replace("[documentId]", escapeSqlText(documentId)).replace("[externalCodeCondition]", externalCondition));
    }

    /**
     * @param documentId documentId
     * @return boolean if current document is Prohibit Close Survey
     */
    public static boolean isProhibitClose(String documentId) {
        // True when the questionnaire-on-visit row has ProhibitCloseQuestionnaire equal to 1.
        return MainDbProvider.hasRows(IS_PROHIBIT_CLOSE.replace("[documentId]", escapeSqlText(documentId)));
    }

    /**
     * @param documentId documentId
     * @return boolean if current document is Prohibit View Survey
     */
    public static boolean isProhibitView(String documentId) {
        // True when the questionnaire-on-visit row has ProhibitViewQuestionnaire equal to 1.
        return MainDbProvider.hasRows(IS_PROHIBIT_VIEW.replace("[documentId]", escapeSqlText(documentId)));
    }

    /**
     * Copy responses of the last response for the document
     *
     * @param responseId current response ID
     * @param documentId current document ID
     */
    public static void copyResponsesForLastPageNavigation(String responseId, String documentId) {
        Log.d(TAG, "copyResponsesForLastPageNavigation: start");
        try {
            String lastResponseId = null;
            String lastResponseDlm = null;
            // [documentCondition] first becomes a quoted [documentId] placeholder, which is then
            // filled with the escaped id, so d.Document_Id is compared with the document id
            // directly instead of through a section as DOCUMENT_CONDITION does.
            try (Cursor lastResponseCursor = MainDbProvider.query(SQL_VISIT_LAST_RESPONSE
                    .replace("[documentCondition]", "'[documentId]'")
                    .replace("[documentId]", escapeSqlText(documentId)))) {
                if (lastResponseCursor != null && lastResponseCursor.moveToFirst()) {
                    lastResponseId = lastResponseCursor.getString(0);
                    lastResponseDlm = lastResponseCursor.getString(1);
                }
            }
            Log.d(TAG, "lastResponseId = " + lastResponseId + ", lastResponseDlm = " + lastResponseDlm);

            // Copies only when an earlier response with a date was found; the null checks also
            // keep String.replace from receiving null.
            if (lastResponseId != null && lastResponseDlm != null && documentId != null && responseId != null) {
                String sql = COPY_RESPONSES_FOR_LAST_PAGE_NAVIGATION
                        .replace("[lastResponse_Id]", escapeSqlText(lastResponseId))
                        .replace("[lastResponseDlm]", lastResponseDlm)
                        .replace("[documentId]", escapeSqlText(documentId))
                        .replace("[responseId]", escapeSqlText(responseId));
                // Writes into the working answers, under the current responseId, earlier answers
                // of items with an ExternalCode in sections with GroupingType 0 and no random
                // questions, as allowed by the subject's reuse mode, unless the document clears
                // prefilled responses and the report period covering the earlier date has ended.
                MainDbProvider.execSQL(sql);
                // Content links are then carried over from the earlier response to the current
                // one.
                DbQItemValue.createContentLinksAllDocument(lastResponseId, responseId);
            }
            Log.d(TAG, "copyResponsesForLastPageNavigation: end");
        } catch (Exception e) {
            Log.e(TAG, "copyResponsesForLastPageNavigation failed ", e);
        }
    }

    /**
     * Get first answer for questions from itemsList
     *
     * @return first question answer
     */
    public static String getFirstAnswer(Section section) {
        // Sections that are not item lists always get an empty string.
        String answer = "";
        if (section.isItemsList()) {
            // Takes the answer of the section's lowest-SortOrder item at this step and drops its
            // first two characters, the value-type prefix such as S_ that the items query also
            // builds, so S_Yes gives Yes. The WHERE on rsd.StepNumber skips items without an
            // answer row at that step.
            String result = MainDbProvider.queryForString(GET_FIRST_ANSWER
                    .replace("[sectionId]", escapeSqlText(section.getId()))
                    .replace("[stepNumber]", String.valueOf(section.getStepNumber())));
            // Keeps the empty default when queryForString returns null.
            if (result != null) {
                answer = result;
            }
        }
        return answer;
    }

    /**
     * @param isTableD   isTableD for Single or Table responses
     * @param script     script for DELETE and REPLACE data
     * @param responseId response id
     */
    public static void fillAnswerByScript(boolean isTableD, String script, String responseId) {
        // Runs both statements as one block: the script's rows are replaced into the working
        // table, then rows with a malformed Item_Id are deleted.
        MainDbProvider.execBlock(getQueryForAnswerByScript(isTableD, script, responseId));
    }

    /**
     * @param isTableD   isTableD for Single or Table responses
     * @param script     script for DELETE and REPLACE data
     * @param responseId response id
     * @return queries for filling data
     */
    public static String[] getQueryForAnswerByScript(boolean isTableD, String script, String responseId) {
        // The constant arrays are cloned because element 0 is overwritten; writing into the shared
        // array would remove its [Script] placeholder for every later call.
        String[] queries = isTableD ? FILL_ANSWER_BY_SCRIPT_TABLE_D.clone() : FILL_ANSWER_BY_SCRIPT_SINGLE_D.clone();
        // The script is inserted first and [Response_Id] replaced afterwards, so that placeholder
        // may appear inside the script text itself; script and responseId must be non-null. The
        // second statement is left as is: it deletes rows whose Item_Id is non-text, or text not
        // in the braced 8-4-4-4-12 uppercase hex form, while a null Item_Id makes the test NULL
        // and the row stays.
        queries[0] = queries[0].replace("[Script]", script).replace("[Response_Id]", responseId);
        return queries;
    }
}
