/*
 * Sets up one report that is linked both to the visit-start report activity and to the visit's
 * check rules. It then opens that step in the business screen and clicks the only listed report.
 * The test checks that the click starts the report view with that report's id and marks the
 * check-rule row as viewed.
 */
package com.solroren.sw.pricing;

import com.solroren.sw.ordering.Visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitStartReportFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.reports.ReportViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit-start report step lists the step's reports; a click opens the report view and marks it viewed for the visit. */
@RunWith(RobolectricTestRunner.class)
public class VisitStartReportOpensReportTest {

    @Test
    public void clickedReportOpensReportView() throws Exception {
        Visit.open("visit_report");
        // Activity 40 is placed into template 1 just below, so every module user row is first set
        // to that template.
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = ?", 1);
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(?, ?)", 40, "act_ReportAtVisitStart");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(?, ?, ?)", 40, 1, 1);
        MainDbProvider.execSQL("insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(?, ?, 0, 0, 1)", 9, "Outlet sales");
        MainDbProvider.execSQL("insert into tblHReportsActivities(activity_id, hReport_id) values(?, ?)", 40, 9);
        // This insert leaves Viewed at the table's default; the final assertion expects it to be 1
        // once the item is clicked.
        MainDbProvider.execSQL("insert into tblReportsVisitCheckRules(OLCard_Id, ReportType, ReportId) values(?, 0, ?)", Visit.OLCARD_ID, 9);

        Intent intent = Visit.step(VisitStartReportFragment.class, "act_ReportAtVisitStart");
        BizActivity biz = Visit.start(intent);
        ListView list = ((ListViewEmpty) biz.findViewById(R.id.act_report_list)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick reaches the list's item click listener as a tap would. It passes the
        // first child view, position 0 and the adapter's id for that position.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));

        Intent next = shadowOf(biz).getNextStartedActivity();
        assertNotNull("the report step started nothing", next);
        assertEquals(ReportViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("ReportViewActivity.REPORT_ID", -1));
        assertEquals(1, MainDbProvider.queryForLong("select count(*) from tblReportsVisitCheckRules where ReportId = 9 and Viewed = 1"));
    }
}
