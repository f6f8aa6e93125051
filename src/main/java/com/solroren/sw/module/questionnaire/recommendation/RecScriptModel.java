/*
 * Holds the result of the recommendation-script query: report id, script text and content file id,
 * each read only when its column exists.
 */
package com.solroren.sw.module.questionnaire.recommendation;

import android.database.Cursor;

public class RecScriptModel {
    public boolean isReportLoaded = false;
    public int kpiReportId;
    public String recommendationScript;
    public String contentFileId;

    public RecScriptModel(Cursor c) {
        if (c.getColumnIndex("HReport_ID") != -1)
            kpiReportId = c.getInt(c.getColumnIndex("HReport_ID"));
        else
            kpiReportId = -1;

        if (c.getColumnIndex("CalculationAlgorithm") != -1)
            recommendationScript = c.getString(c.getColumnIndex("CalculationAlgorithm"));

        if (c.getColumnIndex("ContentFileId") != -1)
            contentFileId = c.getString(c.getColumnIndex("ContentFileId"));
        else
            contentFileId = "{00000000-0000-0000-0000-000000000000}";
    }

    public boolean isHasReport() {
        return kpiReportId > 0;
    }

    public boolean isHasRecScript() {
        return recommendationScript != null;
    }

    /**
     * Counts what is available, from 0 to 2: a report id above 0 adds one and a non-null script
     * adds one, so id 5 with a script gives 2 and id -1 without one gives 0.
     */
    public int getAdapterBias() {
        int ret = 0;
        if (isHasReport()) ret++;
        if (isHasRecScript()) ret++;
        return ret;
    }
}
