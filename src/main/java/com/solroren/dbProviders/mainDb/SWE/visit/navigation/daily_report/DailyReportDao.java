/*
 * Abstract entry point for daily report queries; get() returns a new DailyReportDao_Impl on every
 * call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import java.util.List;

public abstract class DailyReportDao {

    public static DailyReportDao get() {
        return new DailyReportDao_Impl();
    }

    public abstract List<DailyReportModel> getDailyReportItems(String query);
}
