/*
 * These tests drive the report screens under Robolectric. Each one seeds its own main database
 * with activities, the user's activity template, reports linked to activities and the report
 * content. It then starts a report activity from an intent and checks the list, the files written
 * under the files folder, or the toast shown. The first test follows a tap from the module
 * ReportActivity into ReportViewActivity. The other three run the SWE ReportActivity against the
 * data from visitReports. idle moves the main looper on so that posted work has run before each
 * assertion.
 */
package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The reports tile lists the user's reports; the one picked opens in the report page with the scripts, styles and icons it loads. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTileOpensReportTest {

    @Test
    public void pickedReportOpensWithItsAssets() {
        // Each test passes its own database name, so the data one test seeds does not reach
        // another.
        MainDbProvider.setActive(LoginTestApp.createMainDb("reportstile"));
        // Every user row gets template 1, which is the at_id given to the template detail rows
        // below.
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = 1");
        // Activity 50 is named after the enum constant that the tile's intent passes as its value.
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(50, ?)", "svm_Reports");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(50, 1, 1)");
        // Both reports have IsPrintForm and IsWebPage at 0. SortOrder 1 and 2 put Sales (report 7)
        // in row 0 and Stock (report 8) in row 1.
        String report = "insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(?, ?, 0, 0, ?)";
        MainDbProvider.execSQL(report, 7, "Sales", 1);
        MainDbProvider.execSQL(report, 8, "Stock", 2);
        // Both reports belong to activity 50, which is why the list below counts 2.
        MainDbProvider.execSQL("insert into tblHReportsActivities(activity_id, hReport_id) values(50, 7), (50, 8)");
        // Only report 7 gets content: index.html is its entry point, with content id 70 and Status
        // 2.
        MainDbProvider.execSQL("insert into tblHReportContent(EntryPoint, HReport_Id, HRContent_Id, FileName, Status) values('1', 7, 70, 'index.html', 2)");
        // The page loads jquery-2.1.0 from one folder up, and the loop below expects that file
        // among the shared assets.
        MainDbProvider.execSQL("insert into tblHReportContentData(Content, HRContent_Id) values(?, 70)",
                (Object) "<html><head><script src='../jquery-2.1.0.min.js'></script></head><body>Sales</body></html>".getBytes(StandardCharsets.UTF_8));

        // as the main board's reports tile starts it
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Reports.getValue());
        // setup() takes the activity through create, start and resume.
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class, tile).setup().get();
        idle(3); // past the list's tap guard
        ListView list = ((ListViewEmpty) reports.findViewById(R.id.act_report_list)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is Sales, so the page opened should be that of report 7.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));

        // Robolectric records the started intent instead of launching it, so the next activity is
        // built here from that intent.
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportViewActivity.class.getName(), next.getComponent().getClassName());
        ReportViewActivity page = Robolectric.buildActivity(ReportViewActivity.class, next).setup().get();
        // The two seconds let the page write out its content and assets before the files are
        // checked.
        idle(2);
        // Each report's content sits under report/<HReport_Id>/, and the shared assets sit at
        // report/ itself, one level up, as the page's relative path expects.
        File folder = new File(page.getFilesDir(), "report");
        assertTrue(new File(folder, "7/index.html").exists());
        // File.length() is 0 for a missing file, so one check rejects both a missing asset and an
        // empty one.
        for (String asset : new String[]{"jquery-3.2.1.min.js", "jquery-2.1.0.min.js", "materialize.css", "materialize.js",
                "DatePickerLocale.js", "styled_datepicker.css", "ic_zoom_in.png", "ic_zoom_out.png"})
            assertTrue(asset, new File(folder, asset).length() > 0);
    }

    private static void idle(int seconds) {
        // idleFor runs every main-looper task that falls due within that much simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** In a visit, each live step gives its reports (the visit's page and merchandising here): the visit's reports list them all. */
    @Test
    public void visitReportsListTheReportsOfEveryLiveStep() {
        visitReports("visitreports");
        // Each callback adds its step to the set the list gathers reports for. act_Visit brings
        // Sales and act_Merchandising brings Stock.
        ReportEnvironmentCallback visit = (env, on) -> on.add(com.solroren.sw.SWE.enums.EReportActivity.act_Visit);
        ReportEnvironmentCallback merch = (env, on) -> on.add(com.solroren.sw.SWE.enums.EReportActivity.act_Merchandising);
        Reports.registerCallback(visit);
        Reports.registerCallback(merch);
        Activity reports = Robolectric.buildActivity(com.solroren.sw.SWE.report.ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.solroren.sw.SWE.report.ReportActivity.class)).setup().get();
        idle(1);
        // Both callbacks are removed once the list has loaded, so they hold only for this test.
        Reports.unregisterCallback(visit);
        Reports.unregisterCallback(merch);
        // Two rows, one report for each of the two live steps.
        assertEquals(2, ((ListViewEmpty) reports.findViewById(R.id.act_report_list)).getListView().getAdapter().getCount());
    }

    /** Send on an open visit report: the page hands its body over on the WebView's own thread; a full card is told on screen. */
    @Test
    public void sendOnAFullCardSaysSo() throws Exception {
        visitReports("visitreportsend");
        // Merchandising has only Stock linked to it, and FORCE_OPEN_SINGLE_REPORT opens that one
        // report straight in the web view.
        Activity reports = Robolectric.buildActivity(com.solroren.sw.SWE.report.ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.solroren.sw.SWE.report.ReportActivity.class)
                        .putExtra(com.solroren.sw.SWE.report.ReportActivity.REPORT_ACTIVITY_VALUE, com.solroren.sw.SWE.enums.EReportActivity.act_Merchandising.getValue())
                        .putExtra(com.solroren.sw.SWE.report.ReportActivity.FORCE_OPEN_SINGLE_REPORT, true)).setup().get();
        idle(1);
        // External storage is given 100 blocks, none of them free, so the send runs into the
        // full-card case.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        ((Toolbar) reports.findViewById(R.id.fragment_toolbar)).getMenu().performIdentifierAction(0, 0); // send
        // The menu action only starts the send; the body arrives as the page would hand it over,
        // and any exception the interface throws is returned here.
        Throwable failed = ReportPage.sendBody((WebView) reports.findViewById(R.id.act_report_web_view), "Stock");
        idle(1);
        // The failure's text is the assertion message, so a thrown exception shows its cause.
        assertEquals(String.valueOf(failed), null, failed);
        assertEquals(reports.getString(R.string.label_toast_unload_sd_error_space), ShadowToast.getTextOfLatestToast());
    }

    /** A visit report opened with an environment value holding quotes: its script gets the value as the same string. */
    @Test
    public void environmentValuesReachTheScriptAsStrings() throws Exception {
        visitReports("visitreportenv");
        com.solroren.sw.SWE.utils.HashMapParcelable values = new com.solroren.sw.SWE.utils.HashMapParcelable();
        // The value's embedded double quotes are what must survive into the script.
        values.put("OutletName", "Shop \"Corner\"");
        Activity reports = Robolectric.buildActivity(com.solroren.sw.SWE.report.ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.solroren.sw.SWE.report.ReportActivity.class)
                        .putExtra(com.solroren.sw.SWE.report.ReportActivity.REPORT_ACTIVITY_VALUE, com.solroren.sw.SWE.enums.EReportActivity.act_Merchandising.getValue())
                        .putExtra(com.solroren.sw.SWE.report.ReportActivity.FORCE_OPEN_SINGLE_REPORT, true)
                        .putExtra(com.solroren.sw.SWE.report.ReportActivity.REPORT_VALUES, values)).setup().get();
        idle(1);

        // dblink.js under the report folder carries the environment values as script variables.
        String script = new String(java.nio.file.Files.readAllBytes(new File(reports.getFilesDir(), "report/dblink.js").toPath()), StandardCharsets.UTF_8);
        // In the file the line reads var OutletName = "Shop \"Corner\""; and the backslashes make
        // the script literal equal the original value.
        assertTrue(script, script.contains("var OutletName = \"Shop \\\"Corner\\\"\";\n"));
    }

    /** Sales for the visit's page, Stock for merchandising, both in the user's activity template. */
    private static void visitReports(String db) {
        Visit.open(db);
        // Merch_id is set as well as the template.
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = 1, Merch_id = 1");
        // Activity 8 is act_Visit and activity 4 is act_Merchandising, at template order 1 and 2.
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(8, ?), (4, ?)", "act_Visit", "act_Merchandising");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(8, 1, 1), (4, 1, 2)");
        String report = "insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(?, ?, 0, 0, ?)";
        MainDbProvider.execSQL(report, 7, "Sales", 1);
        MainDbProvider.execSQL(report, 8, "Stock", 2);
        // Sales (7) goes to the visit and Stock (8) to merchandising, so each step lists exactly
        // one report.
        MainDbProvider.execSQL("insert into tblHReportsActivities(activity_id, hReport_id) values(8, 7), (4, 8)");
        // Only Stock has content, so it is the only report that can open as a page.
        MainDbProvider.execSQL("insert into tblHReportContent(EntryPoint, HReport_Id, HRContent_Id, FileName, Status) values('1', 8, 80, 'index.html', 2)");
        MainDbProvider.execSQL("insert into tblHReportContentData(Content, HRContent_Id) values(?, 80)",
                (Object) "<html><body>Stock</body></html>".getBytes(StandardCharsets.UTF_8));
    }
}
