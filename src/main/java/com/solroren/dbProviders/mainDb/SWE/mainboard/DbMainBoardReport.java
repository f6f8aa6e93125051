/*
 * Returns the Activity_Id of the tblActivities row named act_MainBoard_Report, fetched through
 * MainDbProvider.queryForInt with a fixed query that takes no arguments.
 */
package com.solroren.dbProviders.mainDb.SWE.mainboard;

import com.solroren.dbProviders.MainDbProvider;

public class DbMainBoardReport {
    private static final String GET_ACT_MAINBOARD_REPORT_ID = "SELECT Activity_Id FROM tblActivities tba WHERE tba.Name = 'act_MainBoard_Report'";
    public static int getActMainBoardReportId() {
        return MainDbProvider.queryForInt(GET_ACT_MAINBOARD_REPORT_ID);
    }
}
