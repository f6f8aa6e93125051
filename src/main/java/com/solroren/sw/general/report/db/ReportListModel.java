/*
 * Row model that maps the HReport_Id and ReportName columns of the report list queries.
 */
package com.solroren.sw.general.report.db;

import com.solroren.sw.corelib.db.collection.Column;

public class ReportListModel {
    @Column(id = true, name = "HReport_Id")
    public int reportId;

    @Column(name = "ReportName")
    public String reportName;
}
