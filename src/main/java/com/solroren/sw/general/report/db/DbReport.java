/*
 * Builds the SQL text for report lookups by putting values into bracketed placeholders of fixed
 * query strings. Some methods open a cursor at once through DbBase and return it; the list methods
 * return an unopened CursorOrder for the caller to run. Every value is inserted into the SQL as
 * raw text, so string arguments must already be valid SQL, such as quoted literals. The list
 * queries join reports to activities through the activity templates of mobile module users and
 * leave out print forms.
 */
package com.solroren.sw.general.report.db;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbReport implements BaseColumns {
    private final static String TAG = DbReport.class.getSimpleName();

    public static final String HREPORT_ID = "HReport_Id";
    public static final String REPORT_NAME = "ReportName";
    public static final String HRCONTENT_ID = "HRContent_Id";
    public static final String FILENAME = "FileName";
    public static final String CONTENT = "Content";

    /**
     * Existence check: LIMIT 1 stops at the first matching link, and names are compared
     * case-insensitively on both sides.
     */
    private final static String sHAS_REPORTS_FOR_ACTIVITY_SQL =
            "SELECT 1 FROM tblHReportsActivities ra INNER JOIN tblActivities a ON ra.Activity_Id=a.Activity_Id WHERE lower(a.Name)=lower([Name]) LIMIT 1 ";

    /**
     * Has reports for activity
     */
    public static boolean hasReportForActivity(String activityName) {
        boolean result = false;
        // The name goes into lower() without quotes, so the caller must pass a quoted literal, for
        // example 'svm_Task'.
        String sql = sHAS_REPORTS_FOR_ACTIVITY_SQL.replace("[Name]", activityName);
        Cursor c = DbBase.open(new CursorOrder(new SqlCommand(sql)));
        // A null cursor is handled the same as no match, giving false.
        if (c != null) {
            if (c.moveToFirst()) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    /**
     * Content rows of one report with Status 2, giving the id used by MATCH_CONTENT and the file
     * name.
     */
    private static String MATCH_REPORT =
            "SELECT HRContent_Id, FileName FROM tblHReportContent WHERE HReport_Id = [hReportId] AND Status = 2";

    private static String MATCH_CONTENT =
            "SELECT Content FROM tblHReportContentData WHERE HRContent_Id = [hrContentId]";

    /**
     * Same filter as MATCH_REPORT, narrowed to rows flagged as an entry point (EntryPoint
     * non-zero).
     */
    private static String MATCH_ENTRY_POINT =
            "SELECT FileName FROM tblHReportContent WHERE HReport_Id = [hReportId] AND EntryPoint <> 0 AND Status = 2";

    /**
     * Non-print reports linked to any of the named activities that appear in some mobile module
     * user's template; no user id narrows it. DISTINCT removes duplicates from reports with
     * several matching activities, and names sort with the LOCALIZED collation.
     */
    private static String GET_SVM_REPORTS_LIST =
            "SELECT DISTINCT "
                    + "r.HReport_Id HReport_Id, "
                    + "r.Name ReportName FROM   "
                    + "tblHReports r, "
                    + "tblHReportsActivities ra, "
                    + "( "
                    + "SELECT "
                    + "atd.Activity_ID "
                    + "FROM "
                    + "tblActivityTemplateDetail atd, "
                    + "tblMobileModuleUser mmu, "
                    + "( "
                    + "SELECT "
                    + "Activity_Id "
                    + "FROM "
                    + "  tblActivities "
                    + "WHERE "
                    + " NAME IN ( [svm_Activities] ) "
                    + ") svma "
                    + "WHERE  mmu.AT_ID = atd.AT_ID "
                    + "AND atd.Activity_ID = svma.Activity_Id "
                    + ") sa "
                    + "WHERE  r.HReport_Id = ra.HReport_Id "
                    + "AND ra.Activity_ID = sa.Activity_ID "
                    + "AND r.IsPrintForm = 0 "
                    +
                    "ORDER BY r.Name COLLATE LOCALIZED";

    public static CursorOrder getSVMReportListCursor(String activityName) {
        // Default list used for a null or empty argument; a given argument replaces the whole
        // list, so it must be quoted, comma-separated names.
        String activity = "'svm_Investment','svm_Distribution','svm_Task','svm_Presentation','svm_Questionnaire'";
        if (activityName != null && !activityName.equals("")) {
            activity = activityName;
        }

        return new CursorOrder(new SqlCommand(GET_SVM_REPORTS_LIST.replace("[svm_Activities]", activity)));
    }

    public static Cursor getMatchReportCursor(int hReportId) {
        // The int id is inserted as digits, so no quoting is needed; the caller owns and must
        // close the returned cursor.
        return DbBase.open(new CursorOrder(new SqlCommand(MATCH_REPORT.replace("[hReportId]", String.valueOf(hReportId)))));
    }

    public static Cursor getMatchContentCursor(int hrContentId) {
        return DbBase.open(new CursorOrder(new SqlCommand(MATCH_CONTENT.replace("[hrContentId]", String.valueOf(hrContentId)))));
    }

    public static Cursor getMatchEntryPointCursor(int hReportId) {
        return DbBase.open(new CursorOrder(new SqlCommand(MATCH_ENTRY_POINT.replace("[hReportId]", String.valueOf(hReportId)))));
    }


    /**
     * Reports for one user's template activities, leaving out the seven listed standard act_
     * activities.
     */
    private static String MATCH_REPORTS_LIST =
                    "SELECT DISTINCT "
                    + "(r.HReport_Id) HReport_Id, "
                    + "(r.Name) ReportName "
                    + "FROM tblHReports r, "
                    + "tblHReportsActivities ra, "
                    + "( "
                    + "SELECT Activity_ID "
                    + "FROM tblMobileModuleUser s, tblActivityTemplateDetail a "
                    + "WHERE s.Merch_id = [merchId] "
                    + "AND s.AT_ID = a.AT_ID "
                    + ") sa "
                    + "WHERE r.HReport_Id = ra.HReport_Id "
                    + "AND ra.Activity_ID = sa.Activity_ID "
                    + "AND r.IsPrintForm = 0 "
                    + "AND sa.Activity_ID NOT IN "
                    + "( SELECT Activity_ID FROM tblActivities WHERE Name IN ( 'act_Ordering', 'act_POS', 'act_Distribution', 'act_Merchandising', 'act_PriceMonitoring', 'act_Questionnaire', 'act_Visit' )) "
                    + " ORDER BY r.Name COLLATE LOCALIZED";


    public static CursorOrder getMatchReportListCursor(int merchId) {
        return new CursorOrder(new SqlCommand(MATCH_REPORTS_LIST.replace("[merchId]", String.valueOf(merchId))));
    }

    /**
     * Like MATCH_REPORTS_LIST but keeps only activities named in [activity], with the report id
     * cast to int.
     */
    private static String MATCH_REPORTS_SET_ACTIVITY_LIST =
                    "SELECT DISTINCT "
                    + "(CAST(r.HReport_Id AS int)) HReport_Id, "
                    + "(r.Name) ReportName "
                    + "FROM tblHReports r, "
                    + "tblHReportsActivities ra, "
                    + "( "
                    + "SELECT Activity_ID "
                    + "FROM tblMobileModuleUser s, tblActivityTemplateDetail a "
                    + "WHERE s.Merch_id = [merchId] "
                    + "AND s.AT_ID = a.AT_ID "
                    + ") sa "
                    + "WHERE r.HReport_Id = ra.HReport_Id "
                    + "AND ra.Activity_ID = sa.Activity_ID "
                    + "AND r.IsPrintForm = 0 "
                    + " AND sa.Activity_ID IN( SELECT Activity_ID FROM tblActivities WHERE Name IN([activity])) "
                    + "ORDER BY r.Name COLLATE LOCALIZED";

    public static CursorOrder getMatchReportSetActivityListCursor(int merchId, String activity) {
        // activity is inserted unquoted into IN(...), so it must be one or more quoted names
        // separated by commas.
        return new CursorOrder(new SqlCommand(MATCH_REPORTS_SET_ACTIVITY_LIST.replace("[merchId]", String.valueOf(merchId)).replace("[activity]", activity)));
    }

    /**
     * Reports for the user's template activities that are among the seven standard act_ activities
     * and also in the given outlet's activity template, through the EXISTS clause.
     */
    private static String MATCH_REPORTS_ALL_ACTIVITY_LIST =
                    "SELECT DISTINCT "
                    + "(r.HReport_Id) HReport_Id, "
                    + "(r.Name) ReportName "
                    + "FROM tblHReports r, "
                    + "tblHReportsActivities ra, "
                    + "( "
                    + "SELECT Activity_ID "
                    + "FROM tblMobileModuleUser s, tblActivityTemplateDetail a "
                    + "WHERE s.Merch_id = [merchId] "
                    + "AND s.AT_ID = a.AT_ID "
                    + ") sa "
                    + "WHERE r.HReport_Id = ra.HReport_Id "
                    + "AND ra.Activity_ID = sa.Activity_ID "
                    + "AND r.IsPrintForm = 0 "
                    + "AND EXISTS ( "
                    + "SELECT 1 "
                    + "FROM tblOutlets o, tblActivityTemplateDetail a "
                    + "WHERE o.Ol_id = [olId] "
                    + "AND o.AT_ID = a.AT_ID "
                    + "AND a.Activity_ID = sa.Activity_ID"
                    + ") "
                    + "AND sa.Activity_ID IN( SELECT Activity_ID "
                    + "FROM tblActivities "
                    + "WHERE Name IN( 'act_Ordering', 'act_POS', 'act_Distribution','act_Merchandising', 'act_PriceMonitoring', 'act_Questionnaire', 'act_Visit'))"
                    + " ORDER BY r.Name COLLATE LOCALIZED";

    public static CursorOrder getMatchReportAllActivityListCursor(int merchId, long olId) {
        // olId is a long, so it goes in as its full decimal text.
        return new CursorOrder(new SqlCommand(MATCH_REPORTS_ALL_ACTIVITY_LIST.replace("[merchId]", String.valueOf(merchId)).replace("[olId]", String.valueOf(olId))));
    }
}
