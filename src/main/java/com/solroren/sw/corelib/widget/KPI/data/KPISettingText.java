/*
 * Loads a text description for a text KPI widget. calculateValues runs each script not flagged
 * useTemp wrapped as a subquery. It takes column 0 as the report parameter and column 1 as the
 * description, and each row overwrites the previous one.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class KPISettingText extends KPISettingBase {
    private static final String TAG = "KPISettingText";

    /**
     * Null until a row is read. Afterwards it holds column 1 of the last row returned by the last
     * script that succeeded.
     */
    private String description;

    public KPISettingText(String reportId, EKPISettingWidgetType widgetType, int widgetOrder,
                          String maintextResName, ArrayList<KPIScript> KPIScriptList) {
        super(reportId, widgetType, widgetOrder, maintextResName, KPIScriptList);
    }

    @Override protected void calculateValues() {
        if (KPIScriptList == null)
            return;

        Cursor cursor = null;
        for (KPIScript script : KPIScriptList) {
            if (script.useTemp)
                continue;

            final String query = "SELECT * FROM(" + script.script + ")";
            try (Cursor res = MainDbProvider.query(query)) {
                cursor = res;
                while (cursor.moveToNext()) {
                    reportParam = cursor.getString(0);
                    description = cursor.getString(1);
                }
            } catch (SQLException | IllegalStateException e) {
                // A failing script is logged and the remaining scripts still run.
                Log.e(TAG, e);
            }
        }
    }

    public String getDescription() {
        return description;
    }
}
