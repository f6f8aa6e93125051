/*
 * Plain row holder filled by DailyReportDao_Impl; its string fields are null when their column is
 * SQL NULL.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

public class DailyReportModel {
    public String mQuestionnaireId;
    public String mName;
    public short isObligatory;
    public boolean isAnswered;
    public boolean isDraft;
    public String mLastFillinDate;
}
