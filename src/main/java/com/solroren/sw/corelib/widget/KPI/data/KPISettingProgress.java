/*
 * Fills a progress-style KPI widget by running each configured SQL script and reading its rows
 * into plan, fact, progress and trend, or into center and bottom texts. The columns read depend on
 * whether the widget type is CircleGeneric. calculateValues overrides the base hook, and until it
 * runs the getters return their defaults. The getters expose the stored values, and the text
 * getters build display strings from them.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class KPISettingProgress extends KPISettingBase {
    private static final String TAG = "KPISettingProgress";
    private static final String EMPTY_STRING = "";

    private String plan = EMPTY_STRING;
    private String fact = EMPTY_STRING;
    private String centerText = EMPTY_STRING;
    private String bottomText = EMPTY_STRING;
    private int progress = 0;
    /**
     * -1 marks a missing trend, because hasTrend accepts only values above -1; a trend of 0 read
     * from a row still counts as present.
     */
    private int trend = -1;

    public KPISettingProgress(String reportId, EKPISettingWidgetType widgetType, int widgetOrder,
                              String maintextResName, ArrayList<KPIScript> KPIScriptList) {
        super(reportId, widgetType, widgetOrder, maintextResName, KPIScriptList);
    }

    /**
     * Scripts flagged useTemp are skipped. Every row of every other script overwrites the fields,
     * so the last row of the last script that succeeds wins.
     */
    @Override protected void calculateValues() {
        if (KPIScriptList == null)
            return;

        Cursor cursor = null;
        for (KPIScript script : KPIScriptList) {
            if (script.useTemp)
                continue;

            // Each script is wrapped as a subquery. Try-with-resources closes each cursor before
            // the next script runs.
            final String query = "SELECT * FROM(" + script.script + ")";
            try (Cursor res = MainDbProvider.query(query)) {
                cursor = res;
                while (cursor.moveToNext()) {
                    reportParam = cursor.getString(0);
                    // CircleGeneric rows carry the report parameter, progress, center text and
                    // bottom text in columns 0 to 3. Other types carry the report parameter, plan,
                    // fact, progress and an optional trend in column 4.
                    if (widgetType.equals(EKPISettingWidgetType.CircleGeneric)) {
                        progress = cursor.getInt(1);
                        centerText = cursor.getString(2);
                        bottomText = cursor.getString(3);
                    } else {
                        plan = cursor.getString(1);
                        fact = cursor.getString(2);
                        progress = cursor.getInt(3);
                        // With only four columns the trend keeps its earlier value, which is -1
                        // unless a previous row set it.
                        if (cursor.getColumnCount() >= 5) {
                            trend = cursor.getInt(4);
                        } else {
                            Log.w(TAG, "has no trend");
                        }
                    }
                }
            } catch (SQLException | IllegalStateException e) {
                Log.e(TAG, e);
            }
        }
    }

    public String getPlan() {
        return plan;
    }

    public String getFact() {
        // Appends a separator, so fact "80" gives "80 / ".
        return fact + " / ";
    }

    /**
     * For example, fact "80" and plan "100" give "80 / 100".
     */
    public String getFactVsPlanText() {return fact + " / " + plan;}

    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        // Progress 75 gives "75%". getTrendText formats the trend the same way.
        return progress + "%";
    }

    public int getTrend() {
        return trend;
    }

    public String getTrendText() {
        return trend + "%";
    }

    public boolean hasTrend() {
        return trend > -1;
    }

    public String getCenterText() {
        return centerText;
    }

    public String getBottomText() {
        return bottomText;
    }
}
