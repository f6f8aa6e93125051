/*
 * Registers each visit-start report in tblReportsVisitCheckRules for the outlet card currently
 * being edited, with ReportType 0, and reports whether it did so. Unlike the visit-end controller,
 * it takes the card id from the database instead of the active visit.
 */
package com.solroren.sw.SWE.visit.navigation.visit_report;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.List;

public class VisitStartReportController extends AbsController {

    @Override
    public boolean hasData(ContentValues values) {
        List<ReportListModel> reports = DbReport.getReportList(EReportActivity.act_ReportAtVisitStart.getActValue());
        int reportSize = reports.size();

        long olCardId = getCurrentOlCardId();
        // Needs both a positive card id and at least one report; otherwise nothing is written and
        // the method returns false, even when reports exist.
        if (olCardId > 0 && reportSize > 0) {
            for (ReportListModel model : reports) {
                insertReportIntoRulesTable(String.valueOf(olCardId), String.valueOf(model.reportId));
            }
            return true;
        }
        return false;
    }

    private long getCurrentOlCardId() {
        long currentOlCardId;
        // The card with Edit = 1 in tblOutletCardH is treated as the current one.
        String sql = "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1 ";
        currentOlCardId = MainDbProvider.queryForLong(sql);
        return currentOlCardId;
    }

    private void insertReportIntoRulesTable(String olCardId, String reportId) {
        // Uses the same NOT EXISTS guard as the visit-end insert, so repeated calls keep one
        // ReportType 0 row per card and report.
        String sql = "INSERT INTO tblReportsVisitCheckRules" +
                     " (OLCard_Id, ReportType, ReportId) " +
                     "SELECT [OLCard_Id], 0, [ReportId] WHERE NOT EXISTS(" +
                     "SELECT 1 FROM tblReportsVisitCheckRules" +
                     " WHERE OLCard_Id = [OLCard_Id] AND ReportType = 0 AND ReportId = [ReportId]) ";

        sql = sql.replace("[OLCard_Id]", olCardId).replace("[ReportId]", reportId);

        MainDbProvider.execSQL(sql);
    }
}
