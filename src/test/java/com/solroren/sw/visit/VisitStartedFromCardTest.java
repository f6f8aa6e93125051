package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start visit on the outlet card: the visit preferences write the open visit and the target screen lists its steps. */
@RunWith(RobolectricTestRunner.class)
public class VisitStartedFromCardTest {

    @Test
    public void startVisitWritesTheVisitAndOpensItsSteps() throws Exception {
        Outlets.todaysRoute("start");
        Intent next = Outlets.startVisit();
        assertEquals(TargetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblOutletCardH where Edit = 1 and OL_Id = ? and Route_Id = ?",
                Outlets.OL_ID, Outlets.ROUTE_ID));

        TargetActivity target = Outlets.start(next);
        String screen = Outlets.texts(target.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Corner shop") && screen.contains(target.getString(R.string.label_outlet_menu_local_equipment)));
    }

    /** A document of the visit with no pay form yet, so with no type: the step list still opens and notes it on the ordering step. */
    @Test
    public void documentWithoutTypeIsNotedOnTheOrderingStep() throws Exception {
        com.solroren.sw.ordering.Visit.orderingRoute("untyped");
        Intent next = Outlets.startVisit();
        MainDbProvider.execSQL("insert into tblOutletOrderH(OrderNo, OLCard_Id, Edit, IsReturn) select 9100, OLCard_Id, 1, 0 from tblOutletCardH where Edit = 1");

        TargetActivity target = Outlets.start(next);
        String screen = Outlets.texts(target.getWindow().getDecorView());
        assertTrue(screen, screen.contains("0.00 "));
    }
}

