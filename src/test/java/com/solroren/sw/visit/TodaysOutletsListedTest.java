/*
 * Makes two checks on today's route. Walking the route list into the outlets list shows one row
 * naming Corner shop, and a calendar row of another route with Status 9 stays out of the
 * day-of-visit query.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.directory.route.db.DbRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main board's Visits tile opens the route list; today's route opens the outlets list with its outlets. */
@RunWith(RobolectricTestRunner.class)
public class TodaysOutletsListedTest {

    @Test
    public void todaysRouteListsItsOutlets() throws Exception {
        Outlets.todaysRoute("outlets");
        ListView list = Outlets.list(Outlets.outletsList());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Outlets.texts(list), Outlets.texts(list).contains("Corner shop"));
    }

    @Test
    public void routeDayOutOfStatusIsNoVisitDay() {
        Outlets.todaysRoute("inactive_day");
        // Route 6's window runs from yesterday to six days ahead, so today falls inside it; only
        // Status 9, against 2 for route 5, sets it apart.
        MainDbProvider.execSQL("insert into tblRouteCalculetedDays(Route_Id, Date, NextDate, OrgStructureID, Status) "
                + "values(6, julianday(date('now','localtime', '-1 day')), julianday(date('now','localtime', '+6 day')), '1', 9)");
        // group_concat joins the ids with commas, so 5,6 would mean route 6 was counted; 5 alone
        // passes.
        assertEquals("5", MainDbProvider.queryForString("select group_concat(Route_Id) from (" + DbRoute.getDayOfVisitQuery() + ")"));
    }
}
