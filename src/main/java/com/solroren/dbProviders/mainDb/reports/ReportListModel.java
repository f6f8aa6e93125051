/*
 * Plain holder for one report row, filled field by field by ReportsDao_Impl.
 */
package com.solroren.dbProviders.mainDb.reports;

public class ReportListModel {
    public int reportId;

    public String reportName;

    public boolean isWebPage;

    public String url;
}
