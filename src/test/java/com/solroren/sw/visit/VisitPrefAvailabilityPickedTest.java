/*
 * Starts the visit preferences for route 5 and outlet 7 in mode 1 and picks the second
 * availability entry. It then checks that the entry's reason text is shown and that the screen's
 * model marks the visit inaccessible.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.visit_pref.redesign.VisitPrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visit preferences of a new visit, opened as the outlet's short info opens them: the outlet's availability picked marks the visit inaccessible. */
@RunWith(RobolectricTestRunner.class)
public class VisitPrefAvailabilityPickedTest {

    @Test
    public void closedOutletMarksTheVisitInaccessible() throws Exception {
        Outlets.todaysRoute("visitpref");
        com.solroren.sw.ordering.Visit.active("visitpref");
        // Reasons 0 and 1 both have Status 2. The test takes position 1 to be Outlet is closed,
        // and the text check below fails if the spinner orders them otherwise.
        MainDbProvider.execSQL("insert into tblInaccessibilityReasons(Reason_Id, Reason, Status) values(0, ?, 2), (1, ?, 2)", "Outlet is open", "Outlet is closed");
        VisitPrefActivity prefs = Outlets.start(new Intent(RuntimeEnvironment.getApplication(), VisitPrefActivity.class)
                .putExtra("KEY_ROUTE_ID", Outlets.ROUTE_ID).putExtra("KEY_OUTLET_ID", Outlets.OL_ID).putExtra("KEY_VISIT_MODE", 1));

        ((Spinner) prefs.findViewById(R.id.frg_visit_preferences_availability)).setSelection(1);
        // Lets the selection's posted handling run before the screen and the model are read.
        Outlets.idle();

        String screen = Outlets.texts(prefs.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Outlet is closed"));
        assertTrue("the visit is not marked inaccessible", prefs.getBizModel().getVisit().isInaccessible());
    }
}
