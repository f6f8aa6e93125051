/*
 * Row holder filled by DailyReportTypeDao_Impl; mTypeName and mQuestIds are null for SQL NULL
 * columns.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

public class DailyReportTypeModel {
    public String mTypeName;
    public boolean isTrax;
    public boolean isAvailable;
    public String mQuestIds;
    public int mQuestCount;
    public int mTraxType;
}
