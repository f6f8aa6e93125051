/*
 * Hands out a fresh ReportsDao_Impl that runs caller-supplied report-list SQL and maps the rows.
 */
package com.solroren.dbProviders.mainDb.reports;

import java.util.List;

public abstract class ReportsDao {

    public static ReportsDao get() {
        return new ReportsDao_Impl();
    }

    public abstract List<ReportListModel> getReportListModels(String query);
}
