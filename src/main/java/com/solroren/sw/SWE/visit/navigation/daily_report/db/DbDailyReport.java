/*
 * Builds SQLite query text for the daily-report screens of a visit and runs it through
 * MainDbProvider or the daily-report DAOs. Each query is a constant holding bracketed
 * placeholders. A method fills them with plain String.replace just before execution, using the
 * outlet, customer and visit card ids, user-preference flags and localized labels.
 * SQL_DAILY_REPORT yields one row per report group with its availability and question ids, and
 * getDailyReportTypeList, getDailyReportGroups and hasDailyReports all reuse it. getReportStatus
 * instead reduces the same documents to a single 0, 1 or 2 state with SQL_ACTIVITY_STATE, and
 * DbDailyReportItemsCmd lists the questionnaires behind one group's id list.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.List;

/**
 * Has only static members plus a nested command class, so every call rebuilds its SQL from the
 * constants and the current preference values. The queries each carry their own copy of shared
 * CTEs. twoWeeksPeriods pairs each tblReportPeriodDetails row with the next row of the same
 * ReportPeriodID and sets its third column to 1 on odd row numbers. With details D1..D4 it yields
 * D1–D2 (1), D2–D3 (0), D3–D4 (1) and D4 alone (0), so joins that require toChoose match only the
 * pairs starting at D1 and D3.
 */
public class DbDailyReport
{
    /**
     * Destination value of questionnaires on full daily-report pages; the queries write the
     * literal 2 themselves, so changing this constant does not change them. A full-page document
     * with IsMain = 1 is counted on the full page unless type-0 TRAX parameters exist, it is
     * PetCare and test mode is off; such documents form the TRAX group instead.
     */
    public static final int DESTINATION_FULL_DAILY_REPORT = 2;
    /**
     * Destination value of questionnaires on short daily-report pages; the queries pair the
     * literal 3 with IsMain = 0 and do not read this constant.
     */
    public static final int DESTINATION_SHORT_DAILY_REPORT = 3;
    /**
     * Written as the QuestIds value of the TRAX Live group (GroupId 4) in SQL_DAILY_REPORT, whose
     * row is built without reading surveysAll; it is spliced between single quotes in that SQL.
     */
    public static final String FAKE_DOCUMENT_ID = "{00000000-0000-0000-0000-000000000000}";
    /**
     * Computes one activity state for a visit as min(Result). surveysAll keeps documents whose
     * current cycle window contains today and that are bound to both the outlet (ItemTypeId 0) and
     * the customer (ItemTypeId 4). Cycle 2 runs Monday to Sunday: on a Wednesday, -7 days gives
     * last Wednesday, 'weekday 0' moves to the Sunday before today, and +1 day gives this Monday.
     * Cycle 5 in August computes ('08' - 1)/3*3 = 6, so the window runs from July 1 to start of
     * year + 9 months - 1 day, which is September 30.
     */
    private static final String SQL_ACTIVITY_STATE = "WITH " +
            "surveysAll(Document_id, IsMain, Destination, DateTo, DateFrom, Cycle, IsPetCare) AS " +
            // All DailyReports on Visit
            "(SELECT h.Document_id Document_id, qv.IsMain IsMain, qv.Destination Destination, c.DateTo DateTo, c.DateFrom DateFrom, qv.Cycle Cycle, " +
            "ifnull(dc.Parent = 5, 0) IsPetCare " +
            "FROM tblDocuments h " +
                //Questionnaires
                "INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id " +
                "LEFT JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = h.DocumentClassificationId " +
                //Actual Cycles
                "INNER JOIN (" +
                    "SELECT Document_Id, CASE Cycle " +
                        "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " + // Begin Date of day
                        "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " + // Begin Date of week
                        "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " + // Begin Date of two weeks
                        "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " + // Begin date of month
                        "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " + // Begin date of quarter
                        "WHEN 8 THEN rpd.DateFrom " + // Current report period detail Date From
                        "WHEN 9 THEN rpd.DateFrom " + // Current report period detail Date From
                        "WHEN 10 THEN twp.periodDateFrom " + // Every two weeks per report period date From
                        "WHEN 11 THEN rp.ReportPeriodDateFrom " + // Whole report period date from
                        "ELSE ValidFromDate END DateFrom," +
                    "CASE Cycle " +
                        "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " + // End date of day
                        "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of week
                        "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of two weeks
                        "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " + // End date of month
                        "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " + // End date of quarter
                        "WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo " + // Current Date To
                        "WHEN 10 THEN twp.periodDateTo " + // Every two weeks per report period date To
                        "WHEN 11 THEN rp.ReportPeriodDateTo " + // Whole report period date to
                        "ELSE ValidToDate END DateTo," +
                    "Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod " +
                    "FROM tblQuestionnaireOnVisit " +
                    "LEFT JOIN tblReportPeriods rp " +
                        "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
                    "LEFT JOIN tblReportPeriodDetails rpd " +
                        "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
                    "LEFT JOIN twoWeeksPeriods twp " +
                        "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
                        "WHERE date('now', 'localtime')" +
                        "BETWEEN date(ValidFromDate) " +
                        "AND date(ValidToDate)" +
                ") c ON c.Document_Id = h.Document_Id " +
                // Current daily reports
                "WHERE h.ActivityId IS NULL " +
                "AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
                "AND qv.Destination > 1 " +
                "AND EXISTS(" +
                    "SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc " +
                        "LEFT JOIN tblOutletOwners oo " +
                        "ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
                        "WHERE h.Document_ID=m.Document_ID " +
                        "AND m.ItemTypeId=0 " +
                        "AND m.ItemId=[outletId] " +
                        "AND h.Document_ID=mc.Document_ID " +
                        "AND mc.ItemTypeId=4 " +
                        "AND mc.ItemId=[Cust_id] " +
                        "AND (" +
                            "(SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) " +
                            "OR oo.Ol_id" +
                        ") " +
                        // Filter by warehouses.
                        "AND (" +
                                "NOT " +
                                "EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                                "OR " +
                                "cast(mc.ItemId as int) " +
                                "IN(" +
                                    "SELECT c.cust_id FROM tblCustomers c, tblOutlets o " +
                                        "WHERE o.ol_id=[outletId] " +
                                        "AND o.cust_id=c.cust_id " +
                                        "AND " +
                                            /* Own distributor check */
                                            "(c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
                                    "UNION " +
                                    "SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w " +
                                        "WHERE ow.ol_id=[outletId] " +
                                        "AND ow.W_id=w.W_id" +
                                ")" +
                        ")" +
                ") " +
                // Limit revision count
                "AND( " +
                    "/*[VISIT_EDIT_CONDITION]*/" +
                    "(qv.Cycle == 6 OR " +
                    "EXISTS( " +
                        "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och " +
                        "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND " +
                        "rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 " +
                    ") OR (" +
                        "(SELECT q.usedQuestTimes + t.usedTraxTimes < timesInPeriod FROM " +
                            "( SELECT count(DISTINCT rq.Response_id) usedQuestTimes FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblResponsesSingleD rsd " +
                                "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rsd.Response_id = rh.Response_id AND " +
                                "rq.Visit_id != [olCardId] AND rq.Ol_id = [outletId] AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
                            ") q, (" +
                            "SELECT count(s.SessionId) usedTraxTimes FROM tblTraxSessions s " +
                                "INNER JOIN tblOutletCardH och ON s.OlCard_id = och.OlCard_id " +
                                "WHERE s.Document_ID = h.Document_id AND s.OlCard_id != [olCardId] AND och.OL_Id = [outletId] AND " +
                                "date(s.Timestamp) BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
                            ") t " +
                        ")" +
                        "/*[HEADERS_CONDITION]*/" +
                    ")" +
                    ")" +
                ")" +
            "), twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS " +
            // Two weeks periods: each report period detail joined with the following one of the same ReportPeriodID.
            "(SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number " +
                "FROM tblReportPeriodDetails " +
                "WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) " +
            "), traxParams(ParamsCount, TraxType) AS " +
            // Count of TRAX Parameters per TRAX type that are active now and available for this outlet.
            "( " +
                "SELECT * FROM ( " +
                "SELECT 0 count, 0 UNION ALL SELECT 0 count, 1 UNION ALL " +
                "SELECT count(tp.ParameterId)," +
                "tp.TraxType " +
                "FROM tblTraxParameters tp " +
                "INNER JOIN( " +
                "SELECT ParameterId, " +
                // Start date of the current period
                "CASE Cycle WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " + // Begin Date of week
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " + // Begin Date of two weeks
                "WHEN 2 THEN rp.ReportPeriodDateFrom " + // Whole report period date from
                "WHEN 3 THEN rpd.DateFrom " + // Current Date From
                "WHEN 4 THEN rpd.DateFrom " + // Current Date From
                "WHEN 5 THEN twp.periodDateFrom " + // Every two weeks per report period date From
                "ELSE tp.DateFrom END ValidFrom, " +
                // End date of the current period
                "CASE Cycle WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of week
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of two weeks
                "WHEN 2 THEN rp.ReportPeriodDateTo " + // Whole report period date to
                "WHEN 3 THEN rpd.DateTo " + // Current Date To
                "WHEN 4 THEN rpd.DateTo " + // Current Date To
                "WHEN 5 THEN twp.periodDateTo " + // Every two weeks per report period date To
                "ELSE tp.DateTo END ValidTo, Cycle, CASE Cycle WHEN 4 THEN 2 ELSE 1 END timesInPeriod " +
                "FROM tblTraxParameters tp " +
                "LEFT JOIN tblReportPeriods rp " +
                "ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
                "LEFT JOIN tblReportPeriodDetails rpd " +
                "ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo " +
                "LEFT JOIN twoWeeksPeriods twp " +
                "ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
                "WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo " +
                "AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo) c " +
                "ON c.ParameterId = tp.ParameterId " +
                "WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo " +
                "AND EXISTS(" +
                "SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0" +
                ") AND EXISTS(" +
                // Only for owners of this outlet with activity type 1
                "SELECT 1 FROM tblOutletOwners oo, tblOrganizationalStructureActivityTypes oa, tblTraxParameterSubjects so, tblTraxParameterSubjects su " +
                    "WHERE oo.Ol_id=[outletId] " +
                    "AND oo.OrgStructureID=oa.OrgStructureID " +
                    "AND oa.ActivityType=1 " +
                    "AND tp.ParameterId=so.ParameterId " +
                    "AND su.ParameterId=so.ParameterId " +
                    "AND oo.OrgStructureID=so.OrgStructureID " +
                    "AND so.ItemTypeId=0 " +
                    "AND so.ItemId='[outletId]' " +
                    "AND oo.OrgStructureID=su.OrgStructureID " +
                    "AND su.ItemTypeId=1 " +
                    "AND su.ItemId=oo.OrgStructureID" +
                ") " +
                // Filter by periodicity
                "AND ( SELECT usedTimes < timesInPeriod FROM ( " +
                        "SELECT count(DISTINCT ts.SessionId) usedTimes FROM tblTraxSessions ts " +
                            "INNER JOIN tblOutletCardH och " +
                            "ON ts.OlCard_id=och.OLCard_Id AND " +
                            "och.OL_Id = [outletId] " +
                        "WHERE ts.Timestamp BETWEEN c.ValidFrom AND c.ValidTo AND " +
                        "ts.OlCard_id != [olCardId] AND ts.TraxType = tp.TraxType AND " +
                        "och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)" +
                    ")" +
                ")" +
                "GROUP BY tp.TraxType " +
                ") ORDER BY count DESC LIMIT 2" +
            "), groups(QuestIds, GroupId, IsTrax, DateTo, DateFrom, Cycle, IsAvailable)AS" +
            "( " +
            // Daily Report Full Pages
            "SELECT s.Document_id Document_id, 1 GroupId, 0 IsTrax, s.DateTo DateTo, s.DateFrom DateFrom, s.Cycle Cycle, 1 IsAvailable " +
                "FROM surveysAll s " +
                "WHERE s.IsMain = 1 " +
                "AND s.Destination = 2 " + // DESTINATION_FULL_DAILY_REPORT
                " AND (" +
                    // If there are no TRAX Parameters
                    "(SELECT ParamsCount FROM traxParams WHERE TraxType = 0) = 0 " +
                    // or the report is not a PetCare one
                    "OR ((SELECT ParamsCount FROM traxParams WHERE TraxType = 0) <> 0 AND IsPetCare = 0) " +
                    // or TRAX test mode is on
                    "OR [use_test_mode]" +
                ") " +
            "UNION ALL " +
            // Daily Report Short Pages
            "SELECT s.Document_id, 2 GroupId, 0, s.DateTo, s.DateFrom, s.Cycle, 1 " +
                "FROM surveysAll s " +
                "WHERE s.IsMain = 0 AND s.Destination = 3 " + // DESTINATION_SHORT_DAILY_REPORT
            "UNION ALL " +
            // TRAX Page
            "SELECT s.Document_id, 3 GroupId, 1, s.DateTo, s.DateFrom, s.Cycle, 1 " +
                "FROM surveysAll s " +
                "WHERE s.IsMain = 1 " +
                "AND s.Destination = 2 " + // DESTINATION_FULL_DAILY_REPORT
                "AND s.IsPetCare = 1 " +
                // Only if there are TRAX Parameters
                "AND (SELECT ifnull(ParamsCount, 0) > 0 FROM traxParams WHERE TraxType = 0)" +
            ")" +
            // All Response_id's with Status = 2 from All report tables
            ", rh(Document_id, Response_id, Dlm) AS " +
            "( " +
                "SELECT Document_id, Response_id, Dlm FROM tmpResponsesH WHERE Status=2 " +
                    " UNION ALL " +
                " SELECT Document_id, Response_id, Dlm FROM tblResponsesH WHERE Status=2 " +
            " ), rq(Response_id, Visit_id, Ol_id, Draft) AS " +
            "( " +
                "SELECT tqr.Response_id, tqr.Visit_id, inC.Ol_id, tqr.Draft " +
                    "FROM tmpQuestionnaireResponse tqr " +
                    "INNER JOIN tblOutletCardH inC " +
                    "ON inC.OlCard_Id = tqr.Visit_id " +
                    "UNION ALL " +
                " SELECT qr.Response_id, qr.Visit_id, qr.Ol_id, qr.Draft " +
                    "FROM tblQuestionnaireResponse qr " +
            ")" +
            // IsAvailable flag
            ", trax (IsAvailable) AS" +
            "(" +
            "SELECT IsAvailable FROM groups WHERE isTrax = 1" +
            ") " +
            // Fill Activity state
            "SELECT min(Result) FROM " +
            "( " +
            // Completed
            "SELECT 2 Result FROM groups s WHERE s.IsAvailable AND " +
            "NOT EXISTS( " +
            "SELECT 1 WHERE s.QuestIds NOT IN(" +
                "SELECT rh.Document_id FROM rq " +
                "INNER JOIN rh ON rh.Response_id=rq.Response_id " +
                    "WHERE rq.Draft = 0 " +
                    "AND rq.OL_id = [outletId] " +
                    "AND rq.Visit_Id = [olCardId] " +
                "UNION ALL " +
                "SELECT ts.Document_id FROM tblTraxSessions ts, trax WHERE trax.IsAvailable = 1 AND ts.ProcessedState = 2 AND ts.OlCard_id = [olCardId]" +
            ") " +
            ")" +
            "UNION ALL " +
            // On edit
            "SELECT 1 " +
                "FROM groups s WHERE s.IsAvailable AND " +
                "NOT EXISTS( " +
                    "SELECT 1 WHERE s.QuestIds NOT IN(" +
                        "SELECT rh.Document_id FROM rq " +
                            "INNER JOIN rh ON rh.Response_id=rq.Response_id " +
                            "WHERE rq.Draft = 1 " +
                            "AND rq.OL_id = [outletId] " +
                            "AND rq.Visit_Id = [olCardId] " +
                        "UNION ALL " +
                        "SELECT ts.Document_id FROM tblTraxSessions ts, trax WHERE trax.IsAvailable = 1 AND ts.ProcessedState IN(0, 1) AND ts.OlCard_id = [olCardId]" +
                    ") " +
                ")" +
            "UNION All  " +
            // Empty
            "SELECT 0 " +
                "FROM groups s WHERE s.IsAvailable AND EXISTS( " +
                    "SELECT 1 WHERE s.QuestIds NOT IN(" +
                        "SELECT rh.Document_id FROM rq " +
                            "INNER JOIN rh ON rh.Response_id=rq.Response_id " +
                            "WHERE rq.OL_id = [outletId] " +
                            "AND rq.Visit_Id = [olCardId] " +
                        "UNION ALL " +
                        "SELECT ts.Document_id FROM tblTraxSessions ts, trax WHERE trax.IsAvailable = 1 AND [not_test_mode] AND ts.OlCard_id = [olCardId]" +
                    ") " +
                ")" +
            "OR ((SELECT IsAvailable FROM trax) = 1 AND NOT EXISTS " +
                "(SELECT 1 FROM tblTraxSessions WHERE OlCard_id = [olCardId])" +
            ")" +
            ") ";



    /**
     * Returns the four group rows ordered by GroupId, built without the header conditions. Group 1
     * is available when it has documents (or, in TRAX test mode, ids), and group 2 when it has
     * documents. Groups 3 and 4 need TRAX parameters, and the session id kept in preference -1200
     * (type 0) or -1210 (type 1) must not belong to a card with Edit <> 0. Group 3 also needs a
     * PetCare full-page document.
     */
    public static List<DailyReportTypeModel> getDailyReportTypeList(long outletId, long olCardId, int cust_Id)
    {
        return DailyReportTypeDao.get().getDailyReportTypeList(getDailyReportGroups(outletId, olCardId, cust_Id));
    }

    /**
     * Same as the four-argument form with forHeaders false, which leaves both optional conditions
     * out.
     */
    public static String getDailyReportGroups(long outletId, long olCardId, int cust_Id)
    {
        return getDailyReportGroups(outletId, olCardId, cust_Id, false);
    }

    /**
     * Fills SQL_DAILY_REPORT without running it, so callers can execute or embed the text. Its
     * surveysAll, like the one in SQL_ACTIVITY_STATE, requires an outlet owner row for the
     * document's org structure unless preference 480 is present and not '1'. When preference 364
     * is 1, the customer subject must also be either a warehouse customer of the outlet or the
     * outlet's own customer, the latter only if that customer has a base warehouse or the outlet
     * has no warehouses.
     */
    public static String getDailyReportGroups(long outletId, long olCardId, int cust_Id, boolean forHeaders) {
        return SQL_DAILY_REPORT
                .replace("/*[HEADERS_CONDITION]*/", forHeaders ? SQL_HEADERS_CONDITION : "")
                .replace("/*[VISIT_EDIT_CONDITION]*/", forHeaders ? SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING : "")
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[Cust_id]", String.valueOf(cust_Id))
                .replace("[olCardId]", String.valueOf(olCardId))
                .replace("[state]", String.valueOf(0))
                .replace("[full_type_name]", SalesWorksApplication.getContext().getString(R.string.label_daily_report_full))
                .replace("[short_type_name]", SalesWorksApplication.getContext().getString(R.string.label_daily_report_short))
                .replace("[trax_type_name]", SalesWorksApplication.getContext().getString(R.string.label_daily_report_trax))
                .replace("[trax_live_name]", "TRAX Live")
                .replace("[use_test_mode]", (((boolean) UserPrefs.getObj().USE_TRAX_TEST_MODE.get())) ? "1" : "0");
    }

    /**
     * Tells whether the visit should show daily reports at all; it returns false without touching
     * the database when the B_MARS_MODE preference is off.
     */
    public static boolean hasDailyReports(long olCardId, long outletId, int custId)
    {
        // The query yields a single 1 when any group is available or this card already has a TRAX
        // session, and no row otherwise, so only a result above 0 means true. Type-name
        // placeholders stay unfilled because only IsAvailable is read.
        return Preferences.getObj().B_MARS_MODE.get() &&
                (MainDbProvider.queryForLong(SQL_HAS_DAILY_REPORTS
                        .replace("[outletId]", String.valueOf(outletId))
                        .replace("[Cust_id]", String.valueOf(custId))
                        .replace("[olCardId]", String.valueOf(olCardId))
                        .replace("[use_test_mode]", ((boolean) UserPrefs.getObj().USE_TRAX_TEST_MODE.get()) ? "1" : "0")
                ) > 0);
    }

    /**
     * Inserted at the head of the revision-limit clause when forHeaders is true, so a document
     * survives only if this visit has no stored response for it. Without it, that clause keeps
     * cycle 6 documents, documents this visit answered on a card with Edit = 0, and documents
     * whose responses plus TRAX sessions from other visits of this outlet inside the window stay
     * below timesInPeriod (2 for cycle 9, else 1). With this prefix the middle alternative can no
     * longer match.
     */
    private static final String SQL_HAS_NO_HEADERS_FOR_VISIT_IS_EDITING = " NOT EXISTS ( " +
            "SELECT 1 " +
            "FROM tblResponsesH rh, tblQuestionnaireResponse rq " +
            "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND " +
            "rq.Visit_id = [olCardId] " +
            ") AND ";
    /**
     * Appended after the periodicity count in that same clause when forHeaders is true. An
     * under-quota document is then dropped once this visit holds a type-0 TRAX session for it
     * whose Failed is NULL; cycle 6 documents sit in a separate OR branch and are unaffected.
     */
    private static final String SQL_HEADERS_CONDITION = " AND NOT EXISTS ( SELECT 1 FROM tblTraxSessions s " +
            "WHERE s.Document_ID = h.Document_id AND s.OlCard_id = [olCardId] AND s.Failed ISNULL " +
            // Disallow editing headers if it has a TRAX report session.
            "AND s.TraxType = 0" +
            ") ";

    /**
     * [report_id] sits inside single quotes, so the value must be escaped before substitution, as
     * getDailyReportName does.
     */
    private static final String SQL_GET_REPORT_NAME = "SELECT Name FROM tblDocuments WHERE Document_Id = '[report_id]'";

    /**
     * reportId must not be null, because replace is called on it before any query runs.
     */
    public static String getDailyReportName(String reportId)
    {
        // Quotes are doubled so the id can't break out of the SQL literal
        String s = MainDbProvider.queryForString(SQL_GET_REPORT_NAME.replace("[report_id]", reportId.replace("'", "''")));
        // A null from queryForString is mapped to an empty string, so callers can show or compare
        // the name without a null check.
        return s == null ? "" : s;
    }

    /**
     * Builds but does not run the command; its SQL text is ready as soon as the constructor
     * returns.
     */
    public static DbDailyReportItemsCmd getDailyReportItems(String itemIds)
    {
        return new DbDailyReportItemsCmd(itemIds);
    }

    /**
     * Produces four rows, one per groups entry (full 1, short 2, TRAX 3, TRAX Live 4), LEFT JOINed
     * to reports by GroupId. Groups 3 and 4 take QuestCount from traxParams, which counts
     * parameters of TraxType 0 or 1 that are active today with preference 415 set. Each counted
     * parameter also needs an outlet owner of activity type 1, and fewer sessions by this user's
     * org structure from other visits than timesInPeriod (2 for cycle 4). Two zero seed rows, one
     * per type, sort below any real count before LIMIT 2.
     */
    private static final String SQL_DAILY_REPORT = "WITH groups(TypeName, IsTrax, GroupId)AS( " +
            "SELECT '[full_type_name]' TypeName, 0 IsTrax, 1 GroupId UNION ALL " +
            "SELECT '[short_type_name]' TypeName, 0 IsTrax, 2 GroupId UNION ALL " +
            "SELECT '[trax_type_name]' TypeName, 1 IsTrax, 3 GroupId " +
            // TRAX Live
            "UNION ALL " +
            "SELECT '[trax_live_name]' TypeName, 1 IsTrax, 4 GroupId" +
            "),"+
            "surveysAll(Document_id, IsMain, Destination, DateTo, DateFrom, Cycle, IsPetCare) AS " +
            // All DailyReports on Visit
            "(SELECT h.Document_id Document_id, qv.IsMain IsMain, qv.Destination Destination, c.DateTo DateTo, c.DateFrom DateFrom, qv.Cycle Cycle, " +
            "ifnull(dc.Parent = 5, 0) IsPetCare " +
            "FROM tblDocuments h " +
            //Questionnaires
            "INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id " +
            "LEFT JOIN tblDocumentClassification dc ON dc.DocumentClassificationId = h.DocumentClassificationId " +
            //Actual Cycles
            "INNER JOIN (" +
            "SELECT Document_Id, CASE Cycle " +
            "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " + // Begin Date of day
            "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " + // Begin Date of week
            "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " + // Begin Date of two weeks
            "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " + // Begin date of month
            "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " + // Begin date of quarter
            "WHEN 8 THEN rpd.DateFrom " + // Current report period detail Date From
            "WHEN 9 THEN rpd.DateFrom " + // Current report period detail Date From
            "WHEN 10 THEN twp.periodDateFrom " + // Every two weeks per report period date From
            "WHEN 11 THEN rp.ReportPeriodDateFrom " + // Whole report period date from
            "ELSE ValidFromDate END DateFrom," +
            "CASE Cycle " +
            "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " + // End date of day
            "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of week
            "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of two weeks
            "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " + // End date of month
            "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " + // End date of quarter
            "WHEN 8 THEN rpd.DateTo WHEN 9 THEN rpd.DateTo " + // Current Date To
            "WHEN 10 THEN twp.periodDateTo " + // Every two weeks per report period date To
            "WHEN 11 THEN rp.ReportPeriodDateTo " + // Whole report period date to
            "ELSE ValidToDate END DateTo," +
            "Cycle, CASE Cycle WHEN 9 THEN 2 ELSE 1 END timesInPeriod " +
            "FROM tblQuestionnaireOnVisit " +
            "LEFT JOIN tblReportPeriods rp " +
            "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
            "LEFT JOIN tblReportPeriodDetails rpd " +
            "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN rpd.DateFrom AND rpd.DateTo " +
            "LEFT JOIN twoWeeksPeriods twp " +
            "ON julianday( 'now', 'localtime', 'start of day' ) BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
            "WHERE date('now', 'localtime')" +
            "BETWEEN date(ValidFromDate) " +
            "AND date(ValidToDate)" +
            ") c ON c.Document_Id = h.Document_Id " +
            // Current daily reports
            "WHERE h.ActivityId IS NULL " +
            "AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
            "AND qv.Destination > 1 " +
            "AND EXISTS(" +
            "SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc " +
            "LEFT JOIN tblOutletOwners oo " +
            "ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
            "WHERE h.Document_ID=m.Document_ID " +
            "AND m.ItemTypeId=0 " +
            "AND m.ItemId=[outletId] " +
            "AND h.Document_ID=mc.Document_ID " +
            "AND mc.ItemTypeId=4 " +
            "AND mc.ItemId=[Cust_id] " +
            "AND (" +
            "(SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) " +
            "OR oo.Ol_id" +
            ") " +
            // Filter by warehouses.
            "AND (" +
            "NOT " +
            "EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
            "OR " +
            "cast(mc.ItemId as int) " +
            "IN(" +
            "SELECT c.cust_id FROM tblCustomers c, tblOutlets o " +
            "WHERE o.ol_id=[outletId] " +
            "AND o.cust_id=c.cust_id " +
            "AND " +
            /* Own distributor check */
            "(c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
            "UNION " +
            "SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w " +
            "WHERE ow.ol_id=[outletId] " +
            "AND ow.W_id=w.W_id" +
            ")" +
            ")" +
            ") " +
            // Limit revision count
            "AND( " +
            "/*[VISIT_EDIT_CONDITION]*/" +
            "(qv.Cycle == 6 OR " +
            "EXISTS( " +
            "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och " +
            "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND " +
            "rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 " +
            ") OR (" +
            "(SELECT q.usedQuestTimes + t.usedTraxTimes < timesInPeriod FROM " +
            "( SELECT count(DISTINCT rq.Response_id) usedQuestTimes FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblResponsesSingleD rsd " +
            "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id AND rsd.Response_id = rh.Response_id AND " +
            "rq.Visit_id != [olCardId] AND rq.Ol_id = [outletId] AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
            ") q, (" +
            "SELECT count(s.SessionId) usedTraxTimes FROM tblTraxSessions s " +
            "INNER JOIN tblOutletCardH och ON s.OlCard_id = och.OlCard_id " +
            "WHERE s.Document_ID = h.Document_id AND s.OlCard_id != [olCardId] AND och.OL_Id = [outletId] AND " +
            "date(s.Timestamp) BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
            ") t " +
            ")" +
            "/*[HEADERS_CONDITION]*/" +
            ")" +
            ")" +
            ")" +
            "), twoWeeksPeriods(periodDateFrom, periodDateTo, toChoose) AS " +
            // Two weeks periods: each report period detail joined with the following one of the same ReportPeriodID.
            "(SELECT min(DateFrom) OVER w AS periodDateFrom, max(DateTo) OVER w AS periodDateTo, (row_number() OVER w) % 2 AS odd_row_number " +
            "FROM tblReportPeriodDetails " +
            "WINDOW w AS (PARTITION BY ReportPeriodID ORDER BY DateFrom ROWS BETWEEN CURRENT ROW AND 1 FOLLOWING) " +
            "), traxParams(ParamsCount, TraxType) AS " +
            // Count of TRAX Parameters per TRAX type that are active now and available for this outlet.
            "( " +
            "SELECT * FROM ( " +
            "SELECT 0 count, 0 UNION ALL SELECT 0 count, 1 UNION ALL " +
            "SELECT count(tp.ParameterId)," +
            "tp.TraxType " +
            "FROM tblTraxParameters tp " +
            "INNER JOIN( " +
            "SELECT ParameterId, " +
            // Start date of the current period
            "CASE Cycle WHEN 0 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " + // Begin Date of week
            "WHEN 1 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " + // Begin Date of two weeks
            "WHEN 2 THEN rp.ReportPeriodDateFrom " + // Whole report period date from
            "WHEN 3 THEN rpd.DateFrom " + // Current Date From
            "WHEN 4 THEN rpd.DateFrom " + // Current Date From
            "WHEN 5 THEN twp.periodDateFrom " + // Every two weeks per report period date From
            "ELSE tp.DateFrom END ValidFrom, " +
            // End date of the current period
            "CASE Cycle WHEN 0 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of week
            "WHEN 1 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " + // End date of two weeks
            "WHEN 2 THEN rp.ReportPeriodDateTo " + // Whole report period date to
            "WHEN 3 THEN rpd.DateTo " + // Current Date To
            "WHEN 4 THEN rpd.DateTo " + // Current Date To
            "WHEN 5 THEN twp.periodDateTo " + // Every two weeks per report period date To
            "ELSE tp.DateTo END ValidTo, Cycle, CASE Cycle WHEN 4 THEN 2 ELSE 1 END timesInPeriod " +
            "FROM tblTraxParameters tp " +
            "LEFT JOIN tblReportPeriods rp " +
            "ON julianday('now', 'localtime', 'start of day') BETWEEN rp.ReportPeriodDateFrom AND rp.ReportPeriodDateTo " +
            "LEFT JOIN tblReportPeriodDetails rpd " +
            "ON julianday('now', 'localtime', 'start of day') BETWEEN rpd.DateFrom AND rpd.DateTo " +
            "LEFT JOIN twoWeeksPeriods twp " +
            "ON julianday('now', 'localtime', 'start of day') BETWEEN twp.periodDateFrom AND twp.periodDateTo AND twp.toChoose " +
            "WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo " +
            "AND julianday('now', 'localtime', 'start of day') BETWEEN ValidFrom AND ValidTo) c " +
            "ON c.ParameterId = tp.ParameterId " +
            "WHERE julianday('now', 'localtime', 'start of day') BETWEEN tp.DateFrom AND tp.DateTo " +
            "AND EXISTS(" +
            "SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue <> 0" +
            ") AND EXISTS(" +
            // Only for owners of this outlet with activity type 1
            "SELECT 1 FROM tblOutletOwners oo, tblOrganizationalStructureActivityTypes oa, tblTraxParameterSubjects so, tblTraxParameterSubjects su " +
            "WHERE oo.Ol_id=[outletId] " +
            "AND oo.OrgStructureID=oa.OrgStructureID " +
            "AND oa.ActivityType=1 " +
            "AND tp.ParameterId=so.ParameterId " +
            "AND su.ParameterId=so.ParameterId " +
            "AND oo.OrgStructureID=so.OrgStructureID " +
            "AND so.ItemTypeId=0 " +
            "AND so.ItemId='[outletId]' " +
            "AND oo.OrgStructureID=su.OrgStructureID " +
            "AND su.ItemTypeId=1 " +
            "AND su.ItemId=oo.OrgStructureID" +
            ") " +
            // Filter by periodicity
            "AND ( SELECT usedTimes < timesInPeriod FROM ( " +
            "SELECT count(DISTINCT ts.SessionId) usedTimes FROM tblTraxSessions ts " +
            "INNER JOIN tblOutletCardH och " +
            "ON ts.OlCard_id=och.OLCard_Id AND " +
            "och.OL_Id = [outletId] " +
            "WHERE ts.Timestamp BETWEEN c.ValidFrom AND c.ValidTo AND " +
            "ts.OlCard_id != [olCardId] AND ts.TraxType = tp.TraxType AND " +
            "och.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser)" +
            ")" +
            ")" +
            "GROUP BY tp.TraxType " +
            ") ORDER BY count DESC LIMIT 2" +
            "), reports (QuestCount, QuestIds, GroupId) AS " +
            "( " +
            // Daily Report Full Pages
            "SELECT count(s.Document_id) QuestCount, '''' || group_concat(s.Document_id, ''',''') || '''' QuestIds, 1 GroupId " +
            "FROM surveysAll s " +
            "WHERE s.IsMain = 1 AND s.Destination = 2 " +
            "AND (" +
            // If there are no TRAX Parameters
            "(SELECT ParamsCount FROM traxParams WHERE TraxType = 0) = 0 " +
            // or the report is not a PetCare one
            "OR ((SELECT ParamsCount FROM traxParams WHERE TraxType = 0) <> 0 AND IsPetCare = 0) " +
            // or TRAX test mode is on
            "OR [use_test_mode]" +
            ")" +
            "UNION ALL " +
            // Daily Report Short Pages
            "SELECT count(s.Document_id) QuestCount, '''' || group_concat(s.Document_id, ''',''') || '''' QuestIds, 2 GroupId " +
            "FROM surveysAll s " +
            "WHERE s.IsMain = 0 AND s.Destination = 3 " +
            "UNION ALL " +
            // TRAX Page
            "SELECT (SELECT ParamsCount FROM traxParams WHERE TraxType = 0) QuestCount, group_concat(s.Document_id, ''',''') QuestIds, 3 GroupId FROM surveysAll s " +
            "WHERE s.IsMain = 1 AND s.Destination = 2 " +
            "AND s.IsPetCare = 1 " +
            "UNION ALL " +
            // TRAX Live
            "SELECT (SELECT ParamsCount FROM traxParams WHERE TraxType = 1) QuestCount, " +
            "'"+ DbDailyReport.FAKE_DOCUMENT_ID + "' QuestIds, 4 GroupId " +
            ")" +
            "SELECT TypeName, IsTrax, " +
            " CASE groups.GroupId " +
            // Full Pages Visibility
            "WHEN 1 THEN (QuestCount > 0 OR ([use_test_mode] AND QuestIds IS NOT NULL)) " +
            // Short Pages Visibility
            "WHEN 2 THEN QuestCount > 0 " +
            // TRAX Page Visibility: hidden while the current TRAX report session belongs to an edited visit.
            "WHEN 3 THEN QuestCount > 0 AND QuestIds IS NOT NULL AND NOT EXISTS(" +
            "SELECT 1 FROM tblTraxSessions ts INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = ts.OlCard_id WHERE ch.Edit <> 0" +
            " AND ts.TraxType = 0 AND ts.SessionId = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1200)" +
            ") " +
            // TRAX Live Visibility
            "WHEN 4 THEN QuestCount > 0 AND NOT EXISTS ( " +
            "SELECT 1 FROM tblTraxSessions ts INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = ts.OlCard_id WHERE ch.Edit <> 0" +
            " AND ts.TraxType = 1 AND ts.SessionId = ( SELECT PrefValue FROM tblPreferences WHERE Pref_Id = - 1210)" +
            " ) " +
            "END IsAvailable, groups.GroupId GroupId, QuestIds, QuestCount, groups.GroupId = 4 TraxType " +
            "FROM groups " +
            "LEFT JOIN reports ON groups.GroupId = reports.GroupId " +
            "ORDER BY groups.GroupId";

    /**
     * Wraps the whole group query as a subquery and reduces it to one row, where max(IsAvailable)
     * is true when any group is available. The trailing EXISTS still reports daily reports for a
     * visit that already has a TRAX session when no group is available now.
     */
    private static final String SQL_HAS_DAILY_REPORTS = "SELECT 1 WHERE (SELECT max(IsAvailable) FROM (" + SQL_DAILY_REPORT
            + ")) OR EXISTS (SELECT 1 FROM tblTraxSessions ts WHERE ts.OlCard_id = [olCardId]) ";


    /**
     * Holds the SQL that lists the questionnaires of one daily-report group. The id list is fixed
     * at construction, update() rebuilds the text from it, and getItems() runs whatever text is
     * current.
     */
    public static class DbDailyReportItemsCmd
    {

        /**
         * Full SQL text that getItems executes; only update() assigns it.
         */
        private String mSqlCmd;
        /**
         * Lists each questionnaire in [quest_ids] relative to the visit card with Edit = 1.
         * [quest_ids] is spliced raw into IN (...), so it must already be comma-separated quoted
         * ids: SQL_DAILY_REPORT's group_concat with separator ''',''' wrapped in '''' turns ids A
         * and B into 'A','B'. The r subquery takes the newest status-2 temporary response per
         * document. Without a temporary header, it takes the newest stored one from non-edit
         * visits to the outlet that has detail rows. GROUP BY keeps one row per questionnaire.
         */
        private static final String SQL_DAILY_REPORT_ITEMS =
                "WITH visit AS (SELECT Ol_Id, OLCard_Id FROM tblOutletCardH WHERE Edit=1) SELECT qv.Document_Id QuestionnaireId," +
                        "h.Name Name,qv.IsObligatory IsObligatory," +
                        "r.Visit_id=(select OlCard_id from visit) IsAnswered," +
                        "CASE WHEN h.DisplayLastResponseDate!=0 THEN ifnull(strftime('%m/%d/%Y',lr.DocLastResponseDate),'00/00/0000') ELSE null END LastFillinDate, " +
                        "r.Draft Draft," +
                        "qv.IsMain IsFullReport " +
                        "FROM tblDocuments h " +
                        "INNER JOIN tblQuestionnaireOnVisit qv " +
                        "ON h.Document_Id = qv.Document_Id " +
                        "LEFT JOIN ( " +
                        "SELECT t.Document_Id, qr.Draft, t.Dlm, qr.Visit_id " +
                        "FROM tmpResponsesH t " +
                        "INNER JOIN tmpQuestionnaireResponse qr " +
                        "ON t.Response_Id = qr.Response_Id " +
                        "WHERE t.Status = 2 AND t.Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) " +
                        // Responses of earlier visits to this outlet
                        "UNION ALL " +
                        "SELECT rh.Document_Id, qr.Draft, rh.Dlm, qr.Visit_id " +
                        "FROM tblResponsesH rh " +
                        "INNER JOIN tblQuestionnaireResponse qr " +
                        "ON rh.Response_Id = qr.Response_Id " +
                        "INNER JOIN tblOutletCardH och " +
                        "ON och.OlCard_Id = qr.Visit_Id " +
                        "AND och.Ol_id=(SELECT Ol_Id FROM visit) " +
                        "AND och.Edit = 0 " +
                        "INNER JOIN tblQuestionnaireOnVisit qVisit " +
                        "ON qVisit.Document_Id = rh.Document_Id " +
                        "WHERE rh.Status = 2 AND rh.Dlm =(SELECT max(Dlm) FROM tblResponsesH WHERE rh.Document_Id = Document_Id) " +
                        "AND EXISTS(SELECT 1 FROM tblResponsesSingleD WHERE Response_Id=rh.Response_Id " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblResponsesTableD WHERE Response_Id=rh.Response_Id) " +
                        "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) " +
                        // Cycle 6 reports only from the edited visit
                        "AND (qVisit.Cycle <> 6 OR " +
                            "och.OlCard_Id =(SELECT OLCard_Id FROM visit)" +
                        ") " +
                        ") r " +
                        "ON r.Document_Id = qv.Document_Id " +
                        "LEFT JOIN tblDocumentLastResponseDates lr ON lr.DocumentId=h.Document_Id " +
                        "AND lr.OL_id=(SELECT Ol_Id FROM visit) " +
                        "WHERE qv.Document_Id IN ([quest_ids]) " +
                        "GROUP BY QuestionnaireId " +
                        "ORDER BY isFullReport DESC, qv.IsObligatory=1 DESC, qv.IsObligatory DESC";
        /**
         * Caller-supplied id list, kept so update() can rebuild the SQL; it must not be null,
         * since String.replace throws on a null replacement.
         */
        private String mQuestIds;

        public DbDailyReportItemsCmd(String itemIds)
        {
            mQuestIds = itemIds;
            // Builds mSqlCmd at once so getItems works without a separate update() call.
            update();
        }

        /**
         * Rows come back with full reports first, then IsObligatory = 1, then by IsObligatory
         * descending. LastFillinDate is NULL when DisplayLastResponseDate is 0; otherwise it is
         * the outlet's last response date as mm/dd/yyyy, or '00/00/0000' when none is recorded.
         */
        public List<DailyReportModel> getItems()
        {
            return DailyReportDao.get().getDailyReportItems(mSqlCmd);
        }

        /**
         * Regenerates mSqlCmd from the template and mQuestIds; table data is read only later, when
         * getItems runs.
         */
        public void update()
        {
            mSqlCmd = SQL_DAILY_REPORT_ITEMS.replace("[quest_ids]", mQuestIds);
        }
    }

    /**
     * Returns 2 when every available group document has a non-draft response of this visit or a
     * processed TRAX session (state 2). It returns 1 when some document has only drafts or
     * sessions in states 0 or 1, and 0 when any document has no response at all. Each group row
     * yields its own results and min() keeps the lowest, so one completed and one draft document
     * give min(2, 1) = 1. When a TRAX page exists but the card has no TRAX session, every group
     * row also yields 0.
     */
    public static int getReportStatus(long olCardId, long outletId, int cust_Id)
    {
        // Read once, so [not_test_mode] and [use_test_mode] always come out opposite. In test mode
        // TRAX sessions stop counting as a response in the empty check, and PetCare documents stay
        // on the full page.
        boolean testMode = (boolean) UserPrefs.getObj().USE_TRAX_TEST_MODE.get();
        // Only numeric ids and 0/1 flags are substituted, so nothing needs quoting; the labels and
        // header markers of SQL_DAILY_REPORT do not occur in this query.
        String sql = SQL_ACTIVITY_STATE
                .replace("[not_test_mode]", testMode ? "0" : "1")
                .replace("[use_test_mode]", testMode ? "1" : "0")
                .replace("[outletId]", String.valueOf(outletId))
                .replace("[Cust_id]", String.valueOf(cust_Id))
                .replace("[olCardId]", String.valueOf(olCardId));
        // The expected results 0, 1 and 2 fit an int, so the narrowing cast loses nothing for
        // them.
        return (int) MainDbProvider.queryForLong(sql);
    }
}
