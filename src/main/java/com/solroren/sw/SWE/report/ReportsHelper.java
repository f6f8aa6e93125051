/*
 * Chooses the report-list query from the outlet id and the activity set. It passes a comma-joined
 * activity list that always begins with 'act_Dummy', so the list is never empty; for example, one
 * activity with value v gives "'act_Dummy',v".
 */
package com.solroren.sw.SWE.report;

import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.general.report.db.DbReport;

import java.util.HashSet;

import ra.dbengine.CursorOrder;

public class ReportsHelper
{
    /**
     * With act_All in the set, olId -1 matches by merchant only and any other olId by merchant and
     * outlet. Without act_All, both cases use the set query, and olId is not passed.
     */
    public static CursorOrder getReportsList(int merchId, long olId, HashSet<EReportActivity> setActivity)
    {
        CursorOrder result;
        StringBuilder activity = new StringBuilder(50);
        activity.append("'act_Dummy'");
        for (EReportActivity act : setActivity)
        {
            activity.append("," + act.getActValue());
        }

        if (olId == -1) //нет сессии
        {
            if (setActivity.contains(EReportActivity.act_All))
                result = DbReport.getMatchReportListCursor(merchId);
            else
                result = DbReport.getMatchReportSetActivityListCursor(merchId, activity.toString());
        }
        else
        {
            if (setActivity.contains(EReportActivity.act_All))
                result = DbReport.getMatchReportAllActivityListCursor(merchId, olId);
            else result = DbReport.getMatchReportSetActivityListCursor(merchId, activity.toString());
        }

        return result;
    }
}
