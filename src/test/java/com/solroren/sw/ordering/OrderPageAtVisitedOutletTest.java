/*
 * Checks that the order page shows the date of an earlier visit at the same outlet. A closed card
 * 99, dated seven days back, is added beside the open card 100, the ordering step is started and
 * its document confirmed, and every text shown on the screen is searched for that date.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The order page at an outlet visited before: its previous orders' column heads show the earlier visit's date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class OrderPageAtVisitedOutletTest {

    @Test
    public void earlierVisitDateHeadsItsColumn() throws Exception {
        Visit.open("visitedbefore");
        Visit.orderRefs();
        // Edit 0 marks card 99 as closed; its three times are julian days in local time, as the
        // open card's are.
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, EndTime, QuickOrder, Draft, Inaccessible, OLCardType, OrgStructureID)"
                + " values(99, 0, ?, ?, julianday('now', '-7 days', 'localtime'), julianday('now', '-7 days', 'localtime'), julianday('now', '-7 days', 'localtime'), 0, 0, 0, 0, '1')",
                Visit.OL_ID, Visit.CUST_ID);
        BizActivity biz = Visit.start(Visit.ordering());
        Visit.chooseDocument(biz);

        // Calendar's local time less seven days is the same day as julianday('now', '-7 days',
        // 'localtime'); SimpleDateFormat then writes it as a two-digit day, month and year joined
        // by hyphens.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -7);
        String screen = Visit.texts(biz);
        // The screen's texts serve as the failure message, so a failing run shows what was on
        // screen.
        assertTrue(screen, screen.contains(new SimpleDateFormat("dd-MM-yy", Locale.US).format(earlier.getTime())));
    }
}
