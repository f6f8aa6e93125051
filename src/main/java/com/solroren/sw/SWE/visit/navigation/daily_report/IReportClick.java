/*
 * Callback for a tapped daily report row, carrying its id and Trax details.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

public interface IReportClick {
    void onReportClick(String id, boolean isTrax, int traxType);
}
