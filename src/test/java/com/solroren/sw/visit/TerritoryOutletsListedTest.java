/*
 * Sets preference 480 to 1, then starts OutletsActivity directly with EXTRA_FROM_VISIT and checks
 * that the route's outlet name appears anywhere on screen. It then clicks the first row of today's
 * list and checks that the recorded intent opens OutletDetailActivity for outlet 7.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.visit.OutletDetailActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With territories on (preference 480), the Visits tile opens the outlets screen, which shows today's route in the routes container; a picked outlet opens its card. */
@RunWith(RobolectricTestRunner.class)
public class TerritoryOutletsListedTest {

    @Test
    public void todaysRouteShownInOutletsScreen() throws Exception {
        Outlets.todaysRoute("territory");
        // Inserted after todaysRoute, because that call makes the new database the active one that
        // execSQL writes to.
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(480, 1)");
        OutletsActivity outlets = Outlets.start(new Intent(RuntimeEnvironment.getApplication(), OutletsActivity.class)
                .putExtra(OutletsActivity.EXTRA_FROM_VISIT, true));
        View root = outlets.getWindow().getDecorView();
        String screen = Outlets.texts(root);
        assertTrue(screen, screen.contains("Corner shop"));

        shadowOf(((ListViewEmpty) outlets.findViewById(R.id.today_route_list_view)).getListView()).performItemClick(0);
        Outlets.idle();
        Intent card = shadowOf(outlets).getNextStartedActivity();
        assertEquals(OutletDetailActivity.class.getName(), card.getComponent().getClassName());
        // A missing extra yields the default -1, which fails against OL_ID 7.
        assertEquals(Outlets.OL_ID, card.getLongExtra("EXTRAS_OUTLET", -1));
    }
}
