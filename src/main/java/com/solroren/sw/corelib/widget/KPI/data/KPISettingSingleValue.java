/*
 * Loads one text value for a single-value KPI widget from its configured SQL scripts, and keeps a
 * pictogram bitmap supplied by the caller. calculateValues runs every script not flagged useTemp
 * as a subquery. It stores column 0 as the report parameter and column 1 as the value. Each row
 * overwrites both fields, so the last row read wins.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class KPISettingSingleValue extends KPISettingBase {
    private static final String TAG = "KPISettingSingleValue";

    /**
     * Stays null until some script returns a row.
     */
    private String value;
    public Bitmap pictogram;

    public KPISettingSingleValue(String reportId, EKPISettingWidgetType widgetType, int widgetOrder,
                              String maintextResName, ArrayList<KPIScript> KPIScriptList, Bitmap pictogram) {
        super(reportId, widgetType, widgetOrder, maintextResName, KPIScriptList);
        this.pictogram = pictogram;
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
                    value = cursor.getString(1);
                }
            } catch (SQLException | IllegalStateException e) {
                Log.e(TAG, e);
            }
        }
    }

    public String getValue() {
        return value;
    }
}
