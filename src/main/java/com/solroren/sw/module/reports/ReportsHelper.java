/*
 * Chooses which DbReport query lists the reports for a merchandise, based on the outlet id and the
 * set of report activities.
 */
package com.solroren.sw.module.reports;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.HashSet;
import java.util.List;

public class ReportsHelper {

    public static List<ReportListModel> getReportsList(String guidMerchandise, long mOutletId, HashSet<EReportActivity> setEReportActivities) {
        List<ReportListModel> listReports;
        // Builds a list such as 'act_Dummy',v1,v2 from each activity's value; the fixed first
        // entry keeps the list non-empty and lets every value take a leading comma. HashSet order
        // makes the order of the values vary.
        StringBuilder stringBuilder = new StringBuilder(50);
        stringBuilder.append("'act_Dummy'");
        for (EReportActivity eReportActivity : setEReportActivities)
            stringBuilder.append("," + eReportActivity.getActValue());
        // With outlet id -1 and act_All, only the merchandise id is passed; a set without act_All
        // uses the activity-list query, which takes no outlet id in either branch.
        if (mOutletId == -1) {
            if (setEReportActivities.contains(EReportActivity.act_All))
                listReports = DbReport.getMatchReportListCursor(guidMerchandise);
            else
                listReports = DbReport.getMatchReportSetActivityListCursor(guidMerchandise, stringBuilder.toString());
        } else {
            if (setEReportActivities.contains(EReportActivity.act_All))
                listReports = DbReport.getMatchReportAllActivityListCursor(guidMerchandise, mOutletId);
            else
                listReports = DbReport.getMatchReportSetActivityListCursor(guidMerchandise, stringBuilder.toString());
        }

        return  listReports;
    }
}
