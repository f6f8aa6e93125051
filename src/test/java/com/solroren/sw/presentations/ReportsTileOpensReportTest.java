package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The reports tile lists the user's reports; the one picked opens in the report page with the scripts, styles and icons it loads. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTileOpensReportTest {

    @Test
    public void pickedReportOpensWithItsAssets() {
        MainDbProvider.setActive(LoginTestApp.createMainDb("reportstile"));
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = 1");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(50, ?)", "svm_Reports");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(50, 1, 1)");
        String report = "insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(?, ?, 0, 0, ?)";
        MainDbProvider.execSQL(report, 7, "Sales", 1);
        MainDbProvider.execSQL(report, 8, "Stock", 2);
        MainDbProvider.execSQL("insert into tblHReportsActivities(activity_id, hReport_id) values(50, 7), (50, 8)");
        MainDbProvider.execSQL("insert into tblHReportContent(EntryPoint, HReport_Id, HRContent_Id, FileName, Status) values('1', 7, 70, 'index.html', 2)");
        MainDbProvider.execSQL("insert into tblHReportContentData(Content, HRContent_Id) values(?, 70)",
                (Object) "<html><head><script src='../jquery-2.1.0.min.js'></script></head><body>Sales</body></html>".getBytes(StandardCharsets.UTF_8));

        // as the main board's reports tile starts it
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Reports.getValue());
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class, tile).setup().get();
        idle(3); // past the list's tap guard
        ListView list = ((ListViewEmpty) reports.findViewById(R.id.act_report_list)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));

        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportViewActivity.class.getName(), next.getComponent().getClassName());
        ReportViewActivity page = Robolectric.buildActivity(ReportViewActivity.class, next).setup().get();
        idle(2);
        File folder = new File(page.getFilesDir(), "report");
        assertTrue(new File(folder, "7/index.html").exists());
        for (String asset : new String[]{"jquery-3.2.1.min.js", "jquery-2.1.0.min.js", "materialize.css", "materialize.js",
                "DatePickerLocale.js", "styled_datepicker.css", "ic_zoom_in.png", "ic_zoom_out.png"})
            assertTrue(asset, new File(folder, asset).length() > 0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
