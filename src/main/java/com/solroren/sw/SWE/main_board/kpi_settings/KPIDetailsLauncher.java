/*
 * Opens the detail view for a clicked KPI card. start prefers the item's activity class name and
 * passes it to the consumer given at construction. Otherwise, if a report id is set, it looks up
 * the report name and starts ReportViewActivity with the id, the name and the KPI's report
 * parameter.
 */
package com.solroren.sw.SWE.main_board.kpi_settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBase;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.reports.ReportViewActivity;

import java.util.function.Consumer;

public class KPIDetailsLauncher {
    public static final String KPI_REPORT_PARAM = "KpiReportParam";
    private final Consumer<String> clickAction;
    private static final String TAG = "KPIDetailsLauncher";

    public KPIDetailsLauncher(Consumer<String> clickAction) {
        this.clickAction = clickAction;
    }

    public void start(KPISettingBase kpiSettingBase, Context context) {
        // -1 marks an item with no report; an item with neither target does nothing.
        if (!TextUtils.isEmpty(kpiSettingBase.activityClassName)){
            clickAction.accept(kpiSettingBase.activityClassName);
        }else if (kpiSettingBase.HReportId != -1){
            try {
                Intent intent = new Intent(context, ReportViewActivity.class);
                final int reportId = kpiSettingBase.HReportId;
                intent.putExtra("ReportViewActivity.REPORT_ID", reportId);

                // A report that is missing from tblHReports or has an empty name stops here
                // without starting the activity.
                String name = MainDbProvider.queryForString("SELECT Name FROM tblHReports WHERE HReport_Id=" + reportId);
                if (TextUtils.isEmpty(name))
                    return;
                intent.putExtra("ReportViewActivity.REPORT_NAME", name);

                final String parameterName = KPI_REPORT_PARAM;
                // The report parameter travels under the single key KPI_REPORT_PARAM.
                ContentValues contentValues = new ContentValues();
                contentValues.put(parameterName, kpiSettingBase.reportParam);
                intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", contentValues);
                context.startActivity(intent);
            } catch (Exception e){
                Log.e(TAG, "start: report ", e);
            }
        }
    }
}
