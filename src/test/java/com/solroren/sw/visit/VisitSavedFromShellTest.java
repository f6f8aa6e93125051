/*
 * Starts a visit from the outlet card, opens its first step and checks that the step screen is
 * BizActivity holding a LocalPosFragment. It then returns RESULT_OK to the step list and saves.
 * Afterwards one finished row (Edit 0, EndTime set) must exist for the outlet, and no Edit 1 row
 * may remain.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.LocalPosFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's step opens in the visit shell; back on the step list, Save visit writes the finished visit. */
@RunWith(RobolectricTestRunner.class)
public class VisitSavedFromShellTest {

    @Test
    public void stepOpensAndVisitIsSaved() throws Exception {
        Outlets.todaysRoute("shell");
        TargetActivity target = Outlets.start(Outlets.startVisit());
        RecyclerView steps = target.findViewById(R.id.frg_target_list);
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frg_target_item_cv).performClick();
        // The click only records the request. The intent is kept so that the same one can carry
        // the step's result back below.
        Intent step = shadowOf(target).getNextStartedActivityForResult().intent;
        assertEquals(BizActivity.class.getName(), step.getComponent().getClassName());

        BizActivity biz = Outlets.start(step);
        assertTrue(biz.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LocalPosFragment));
        biz.finish();
        // Robolectric does not pass a finished activity's result to the activity that started it,
        // so RESULT_OK is handed to the step list here as the step's return.
        shadowOf(target).receiveResult(step, Activity.RESULT_OK, null);
        Outlets.idle();

        Outlets.saveVisit(target);
        // saveVisit stops waiting after 50 rounds of 100 ms without failing, so the close is
        // asserted here.
        assertTrue(target.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblOutletCardH where Edit = 0 and OL_Id = ? and EndTime is not null",
                Outlets.OL_ID));
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblOutletCardH where Edit = 1"));
    }
}
