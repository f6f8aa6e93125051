/*
 * Registers each visit-end report in tblReportsVisitCheckRules for the active visit's outlet card,
 * with ReportType 1, and reports whether any such reports exist. Rows are inserted with no Viewed
 * value; VisitEndReportFragment sets that value when the report is opened.
 */
package com.solroren.sw.SWE.visit.navigation.visit_report;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.List;

public class VisitEndReportController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        // hasData writes rows as a side effect. It returns true exactly when the list is
        // non-empty, and an empty list leaves the table untouched.
        List<ReportListModel> reports = DbReport.getReportList(EReportActivity.act_ReportAtVisitEnd.getActValue());
        if (reports.size() > 0) {
            long olCardId = BizModel.getActive().getVisit().getOlCardId();
            for (ReportListModel model : reports) {
                insertReportIntoRulesTable(String.valueOf(olCardId), String.valueOf(model.reportId));
            }
            return true;
        }
        return false;
    }

    private void insertReportIntoRulesTable(String olCardId, String reportId) {
        // The NOT EXISTS guard makes the insert idempotent, so repeated hasData calls add at most
        // one row per card and report.
        String sql = "INSERT INTO tblReportsVisitCheckRules" +
                     " (OLCard_Id, ReportType, ReportId) " +
                     "SELECT [OLCard_Id], 1, [ReportId] WHERE NOT EXISTS(" +
                     "SELECT 1 FROM tblReportsVisitCheckRules" +
                     " WHERE OLCard_Id = [OLCard_Id] AND ReportType = 1 AND ReportId = [ReportId]) ";

        sql = sql.replace("[OLCard_Id]", olCardId).replace("[ReportId]", reportId);

        MainDbProvider.execSQL(sql);
    }
}
