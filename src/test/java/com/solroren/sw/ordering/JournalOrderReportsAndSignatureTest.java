package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/**
 * The journal's edit of a saved order: the order page's Reports lists the ordering report (not the POS one) and opens
 * it; the totals page's Order signature takes a signature drawn there into the order, which the visit's save keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the page's header and list fit on one screen
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the stored signature's pixels are drawn
public class JournalOrderReportsAndSignatureTest {

    @Test
    public void reportsOpenAndSignatureIsStored() throws Exception {
        Intent edit = Visit.fromJournal("journalreports", R.id.order_details_edit_btn, 0);
        // the user's reports as a sync delivers them: one for ordering, one for POS
        MainDbProvider.execSQL("update tblMobileModuleUser set Merch_id = 4, AT_ID = 1");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(60, ?), (61, ?)", "act_Ordering", "act_POS");
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder) values(60, 1, 1), (61, 1, 2)");
        MainDbProvider.execSQL("insert into tblHReports(HReport_Id, Name, IsPrintForm, IsWebPage, SortOrder) values(7, ?, 0, 0, 1), (8, ?, 0, 0, 2)",
                "Outlet sales", "POS stock");
        MainDbProvider.execSQL("insert into tblHReportsActivities(activity_id, hReport_id) values(60, 7), (61, 8)");
        MainDbProvider.execSQL("insert into tblHReportContent(EntryPoint, HReport_Id, HRContent_Id, FileName, Status) values('1', 7, 70, 'index.html', 2)");
        MainDbProvider.execSQL("insert into tblHReportContentData(Content, HRContent_Id) values(?, 70)",
                (Object) "<html><body>Outlet sales</body></html>".getBytes(StandardCharsets.UTF_8));
        Activity visit = Visit.start(edit);

        Visit.menu(visit, R.string.label_reports);
        Activity reports = Visit.start(shadowOf(visit).getNextStartedActivity());
        ListView list = ((ListViewEmpty) reports.findViewById(R.id.act_report_list)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        String url = shadowOf((WebView) reports.findViewById(R.id.act_report_web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/7/index.html") && new java.io.File(url.substring("file://".length())).length() > 0);

        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        Visit.menu(visit, R.string.label_order_signature_menu);
        Activity sign = Visit.start(shadowOf(visit).getNextStartedActivity());
        Visit.sign(sign.findViewById(R.id.act_order_signature_widget));
        sign.onBackPressed();
        Visit.save(visit);
        byte[] png = MainDbProvider.queryFor(c -> c.getBlob(0), "select Signature from tblOutletOrderH where OrderNo = 9001 and Edit = 0");
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue("the stroke is not in the order's signature", image.getPixel(195, 50) != android.graphics.Color.WHITE);
    }
}
