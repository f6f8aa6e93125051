/*
 * Holds a bar-trend KPI as one caption per row plus, for each configured column, a list of integer
 * values by row. The column count is fixed at construction from the caption names supplied by
 * KPIDashboardData. Values are read from each direct-query script after the base class has filled
 * the temporary table.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.List;

public class KPISettingBarTrend extends KPISettingBase {

    private static final String TAG = "KPISettingBarStatuses";

    private final List<String> captionList = new ArrayList<>();
    private final List<ArrayList<Integer>> listOfValueList = new ArrayList<>();
    private final int columnCount;
    private final List<String> columnNameList;

    public KPISettingBarTrend(String name, EKPISettingWidgetType widgetType,
                              int HReportId, String activityClassName,
                              ArrayList<KPIScript> KPIScriptList, List<String> columnNameList) {
        super(name, widgetType, HReportId, activityClassName, KPIScriptList);
        // The number of names fixes how many value columns are read from each row; an empty name
        // list gives zero columns.
        columnCount = columnNameList.size();
        this.columnNameList = columnNameList;
    }

    @Override
    protected void calculateValues() {
        // One inner list per column is created before any rows are read, so listOfValueList.get(i)
        // is valid inside the row loop.
        for (int i = 0; i < columnCount; i++) {
            listOfValueList.add(new ArrayList<Integer>());
        }

        if (KPIScriptList != null) {
            for (KPIScript item : KPIScriptList) {
                if (item.useTemp) {
                    continue;
                }
                try (Cursor cursor = MainDbProvider.query("SELECT * FROM(" + item.script + ")")) {
                    while (cursor.moveToNext()) {
                        if (reportParam == null) {
                            reportParam = cursor.getString(0);
                        }
                        captionList.add(cursor.getString(1));
                        for (int i = 0; i < columnCount; i++) {
                            // Column i's value sits at cursor position i + 2, after the report
                            // parameter and the caption; with two columns, positions 2 and 3 are
                            // read.
                            listOfValueList.get(i).add(cursor.getInt(i + 2));
                        }
                    }
                } catch (SQLException | IllegalStateException e) {
                    Log.e(TAG, e);
                }
            }
        }
    }


    public List<String> getCaptionList() {
        return captionList;
    }

    public List<ArrayList<Integer>> getListOfValueList() {
        return listOfValueList;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public List<String> getColumnNameList() {
        return columnNameList;
    }
}
