/*
 * Holds a status-bar KPI as three parallel lists, one element per row returned by each
 * direct-query script. Rows are read inside the base class's transaction, after it has filled the
 * temporary table.
 */
package com.solroren.sw.corelib.widget.KPI.data;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.List;

public class KPISettingBarStatuses extends KPISettingBase {

    private static final String TAG = "KPISettingBarStatuses";

    /**
     * Index i in valueList, statusList and colorList describes the same row, so the three lists
     * grow together.
     */
    private final List<Integer> valueList = new ArrayList<>();
    private final List<String> statusList = new ArrayList<>();
    private final List<Integer> colorList = new ArrayList<>();

    public KPISettingBarStatuses(String name, EKPISettingWidgetType widgetType, int HReportId, String activityClassName, ArrayList<KPIScript> KPIScriptList) {
        super(name, widgetType, HReportId, activityClassName, KPIScriptList);
    }

    @Override
    protected void calculateValues() {
        if (KPIScriptList != null) {
            for (KPIScript item : KPIScriptList) {
                if (item.useTemp) {
                    continue;
                }
                // Wrapping the script as a subquery lets columns be read by position: 0 is the
                // report parameter, 1 the value, 2 the status label and 3 the color.
                try (Cursor cursor = MainDbProvider.query("SELECT * FROM(" + item.script + ")")) {
                    while (cursor.moveToNext()) {
                        // Only the first row across all scripts sets reportParam.
                        if (reportParam == null) {
                            reportParam = cursor.getString(0);
                        }
                        valueList.add(cursor.getInt(1));
                        statusList.add(cursor.getString(2));
                        colorList.add(cursor.getInt(3));
                    }
                } catch (SQLException | IllegalStateException e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    public List<Integer> getValueList() {
        return valueList;
    }

    public List<String> getStatusList() {
        return statusList;
    }

    public List<Integer> getColorList() {
        return colorList;
    }
}
