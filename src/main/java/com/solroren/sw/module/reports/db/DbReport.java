/*
 * Reads report metadata and content from the main database. It answers which reports belong to
 * given activities, one report's details, its active content files and entry point, and turns
 * outlet id lists into a JSON string. Every query is a constant template whose bracketed
 * placeholders are replaced with plain text before MainDbProvider runs it, so values are inlined
 * into the SQL rather than bound. The public column-name constants match aliases these queries
 * return.
 */
package com.solroren.sw.module.reports.db;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.dbProviders.mainDb.reports.ReportsDao;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.enums.EReportActivity;

import java.util.List;

public class DbReport implements BaseColumns {
    public static final String REPORT_NAME = "ReportName";
    public static final String CONTENT = "Content";
    public static final String HREPORT_ID = "HReport_Id";
    public static final String HRCONTENT_ID = "HRContent_Id";
    public static final String FILENAME = "FileName";

    private static final String SQL_GET_REPORT_INFO = "SELECT HReport_Id, Name ReportName, IsWebPage, Url " +
            "FROM tblHReports WHERE HReport_Id = [hReportId]";

    /**
     * DISTINCT collapses the duplicate rows that appear when several matching activities link to
     * the same report. The [activityName] text goes as-is inside IN (...), and [hiddenReportId]
     * becomes either empty or an extra AND condition.
     */
    private static final String SQL_GET_REPORT_LIST  =
            "SELECT DISTINCT (CAST(r.HReport_Id AS int)) HReport_Id, (r.Name) ReportName, (r.IsWebPage) IsWebPage, (r.Url) Url" +
            " FROM tblHReports r " +
            "INNER JOIN tblHReportsActivities ra ON " +
            "r.HReport_Id = ra.HReport_Id " +
            "INNER JOIN tblActivityTemplateDetail atd ON " +
            "ra.Activity_ID = atd.Activity_ID " +
            "INNER JOIN tblMobileModuleUser mmu ON " +
            "mmu.AT_ID = atd.AT_ID " +
            "INNER JOIN tblActivities a ON " +
            "a.Activity_ID = atd.Activity_ID " +
            "WHERE " +
            "r.IsPrintForm = 0 AND a.Name IN ([activityName]) [hiddenReportId] " +
            "ORDER BY r.SortOrder, r.Name COLLATE LOCALIZED";

    private static final String MATCH_CONTENT = "SELECT Content FROM tblHReportContentData " +
            "WHERE HRContent_Id = [hrContentId]";

    /**
     * Only content rows with Status 2 count here, and the entry point must have a non-zero
     * EntryPoint.
     */
    private static final String MATCH_ENTRY_POINT = "SELECT FileName FROM tblHReportContent " +
            "WHERE HReport_Id = [hReportId] " +
            "AND EntryPoint <> 0 AND Status = 2";

    private static final String MATCH_REPORT = "SELECT HRContent_Id, FileName FROM tblHReportContent " +
            "WHERE HReport_Id = [hReportId] " +
            "AND Status = 2";

    private static final String OL_IDS_KEY = "OL_ids";
    private static final String OL_ID_KEY = "OL_id";

    private static final String TAG = DbReport.class.getSimpleName();

    public static boolean hasReportForActivity(String activityName) {
        final String fixedActivityName = EReportActivity.fixActivityName(activityName);
        Log.d(TAG, "hasReportForActivity " + fixedActivityName);

        // Uses the list query with nothing excluded, so any report for the activity counts.
        String sql = SQL_GET_REPORT_LIST.replace("[activityName]", fixedActivityName)
                                         .replace("[hiddenReportId]", "");

        return MainDbProvider.hasRows(sql);
    }

    public static ReportListModel getReportInfo(int hReportId) {
        String sql = SQL_GET_REPORT_INFO.replace("[hReportId]", Integer.toString(hReportId));

        // The mapper looks up each column index by name, so it does not depend on the SELECT's
        // column order.
        return MainDbProvider.queryFor(cursor -> {
            final String[] columnNames = cursor.getColumnNames();
            final int INDEX_REPORT_ID = MainDbProvider.getColumnIndex(columnNames, HREPORT_ID);
            final int INDEX_REPORT_NAME = MainDbProvider.getColumnIndex(columnNames, REPORT_NAME);
            final int INDEX_IS_WEB_PAGE = MainDbProvider.getColumnIndex(columnNames, "IsWebPage");
            final int INDEX_URL = MainDbProvider.getColumnIndex(columnNames, "Url");

            ReportListModel item = new ReportListModel();
            item.reportId = cursor.getInt(INDEX_REPORT_ID);
            item.reportName = cursor.isNull(INDEX_REPORT_NAME) ? null : cursor.getString(INDEX_REPORT_NAME);
            // IsWebPage is read as a number where any non-zero value means true, while a NULL name
            // or URL stays null.
            item.isWebPage = (cursor.getLong(INDEX_IS_WEB_PAGE) != 0);
            item.url = (!cursor.isNull(INDEX_URL)) ? cursor.getString(INDEX_URL) : null;

            return item;
        }, sql);
    }

    /**
     * Returns the cursor open with HRContent_Id and FileName columns; closing it is left to the
     * caller.
     */
    public static Cursor getMatchReportCursor(int hReportId) {
        String sql = MATCH_REPORT.replace("[hReportId]", String.valueOf(hReportId));

        return MainDbProvider.query(sql);
    }

    public static Cursor getMatchContentCursor(int hrContentId) {
        String sql = MATCH_CONTENT.replace("[hrContentId]", String.valueOf(hrContentId));

        return MainDbProvider.query(sql);
    }

    public static String getMatchEntryPoint(int hReportId) {
        String sql = MATCH_ENTRY_POINT.replace("[hReportId]", String.valueOf(hReportId));

        return MainDbProvider.queryForString(sql);
    }

    public static List<ReportListModel> getReportList(String activityName) {
        // -1 means no report is excluded.
        return getReportList(activityName, -1);
    }

    public static List<ReportListModel> getReportList(String activityName, int excludeReportId) {
        final String fixedActivityName = EReportActivity.fixActivityName(activityName);
        Log.d(TAG, "getReportList " + fixedActivityName);

        String sql = SQL_GET_REPORT_LIST.replace("[activityName]", fixedActivityName)
                .replace("[hiddenReportId]", excludeReportId == -1 ? "" : "AND r.HReport_Id <> " + excludeReportId);

        return ReportsDao.get().getReportListModels(sql);
    }

    /**
     * The two-argument overload runs sql as a subquery and wraps each value of the column as an
     * OL_id object inside an OL_ids array, joined by group_concat's comma. Ids 3 and 5 give
     * {\"OL_ids\":[{\"OL_id\":3},{\"OL_id\":5}]}, with the backslashes kept because SQLite does
     * not treat them as escapes. With no rows group_concat yields NULL and ifnull turns it into an
     * empty string; a null result is also returned as empty.
     */
    public static String getOutletIds(String sql) {
        // Reads the outlet ids from the OL_Id column of the given query's result.
        return getOutletIds(sql, "OL_Id");
    }

    // Builds a JSON object with the outlet ids selected by the given query
    public static String getOutletIds(String sql, String columnName) {
        // @formatter:off
        String allOutlets = MainDbProvider.queryForString(
            "SELECT ifnull('{\\\"" + OL_IDS_KEY + "\\\":[' " + "|| group_concat( '{\\\"" + OL_ID_KEY + "\\\":' || " + columnName + " || '}') || ']}', '')" +
            " FROM (" + sql + ")");
        // @formatter:on
        return allOutlets == null ? "" : allOutlets;
    }
}
