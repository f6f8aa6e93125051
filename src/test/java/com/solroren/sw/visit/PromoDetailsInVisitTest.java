/*
 * Builds an open visit whose outlet has two promos running today, opens the visit's promo step
 * screen and checks that it lists both. Clicking the Summer row must then start
 * PromoDetailsActivity, and that screen, built from the recorded intent, must show the promo's
 * name and its comment. The private find walks the step's view tree for the list widget.
 */
package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's promo step lists the outlet's running promos; a promo picked opens its details while the visit is open. */
@RunWith(RobolectricTestRunner.class)
public class PromoDetailsInVisitTest {

    @Test
    public void pickedPromoShowsItsDetails() throws Exception {
        Visit.open("promostep");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(480, 0)"); // territories off
        com.solroren.sw.corelib.db.binders.Preferences.getObj().S_LAST_SYNC_DATE.set("2026-12-14 08:00"); // the promo outlet map is rebuilt after each sync
        MainDbProvider.execSQL("insert into tblPromoMechanics(PromoMechanic_ID, Name, SortOrder, Comment) values(?, ?, 1, ?)", 3, "Discount", "10 % off");
        // Each row is spread as varargs into the three placeholders: id, name and comment. The ids
        // 9 and 10 are then reused for the outlet map.
        for (Object[] promo : new Object[][]{{9, "Summer promo", "Cold drinks"}, {10, "Winter promo", "Hot tea"}}) {
            // DateFrom is yesterday's start and DateTo tomorrow's start, so today lies inside the
            // window whatever the time of day. Mechanic 3 is the row inserted just above.
            MainDbProvider.execSQL("insert into tblPromoActivities(PromoActivities_ID, Name, Comment, PromoMechanic_ID, DateFrom, DateTo, PromoPriority, WarehouseBinding)"
                    + " values(?, ?, ?, 3, julianday('now', 'localtime', 'start of day', '-1 day'), julianday('now', 'localtime', 'start of day', '+1 day'), 1, 0)", promo);
            MainDbProvider.execSQL("insert into tblPromoActivityOutletMap(Ol_id, PromoActivities_ID, OrgStructureId) values(?, ?, '1')", Visit.OL_ID, promo[0]);
        }

        Activity step = Visit.start(Visit.step(PromoFragment.class, "act_PromoActivities"));
        ListViewEmpty list = find(step.getWindow().getDecorView());
        assertEquals(2, list.getListView().getAdapter().getCount());
        String promos = Outlets.texts(list);
        assertTrue(promos, promos.contains("Summer promo") && promos.contains("Winter promo"));

        // The row order is not fixed by the test, so the position is read from the screen.
        // Outlets.texts joins the rows in child order, so if Summer comes first it is row 0,
        // otherwise row 1.
        int summer = promos.indexOf("Summer promo") < promos.indexOf("Winter promo") ? 0 : 1;
        shadowOf(list.getListView()).performItemClick(summer);
        Visit.idle();
        // The started activity is only recorded, not created, so the details screen is built from
        // this intent below.
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(PromoDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity details = Visit.start(next);
        String shown = Outlets.texts(details.getWindow().getDecorView());
        // Cold drinks is Summer's comment, which tells the picked promo's details apart from
        // Winter's.
        assertTrue(shown, shown.contains("Summer promo") && shown.contains("Cold drinks"));
    }

    /**
     * Searches depth-first, parent before children, and returns the first ListViewEmpty it meets,
     * or null when the tree holds none.
     */
    private static ListViewEmpty find(View view) {
        if (view instanceof ListViewEmpty) return (ListViewEmpty) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListViewEmpty found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
