/*
 * Seeds today's route, taps the outlets list's first row and checks that the card shows that
 * outlet's name and its main buttons.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An outlet picked in the outlets list opens its card with the outlet's data and the start-visit button. */
@RunWith(RobolectricTestRunner.class)
public class OutletCardOpensTest {

    @Test
    public void pickedOutletShowsItsCard() throws Exception {
        Outlets.todaysRoute("card");
        OutletsActivity outlets = Outlets.outletsList();
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        // Lets the tap's work run before the card's views are read.
        Outlets.idle();
        TextView name = outlets.findViewById(R.id.frg_outlet_info_outlet_name);
        assertEquals("Corner shop", name.getText().toString());
        // isShown requires the view and all of its ancestors to be visible.
        assertTrue(name.isShown());
        assertEquals(View.VISIBLE, outlets.findViewById(R.id.outlet_main_buttons).getVisibility());
    }
}
