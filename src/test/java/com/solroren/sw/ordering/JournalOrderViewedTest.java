package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The journal's long-press menu on a saved order: "view" shows that order on the visit screen from the old data layer,
 * its header and, two "Next"s on, its lines; "edit" starts the visit's edit on the order page, which shows the order's
 * line, and its save keeps the order and leaves no working copy, or refuses a sum too large and stays in the edit. The line's name is the short one with preference 350
 * off and the full one with it on, as the old layer's preferences read it from tblPreferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the page's header and list fit on one screen
public class JournalOrderViewedTest {

    @Test
    public void viewShowsTheSavedOrder() throws Exception {
        Activity visit = Visit.start(Visit.fromJournal("journalview", R.id.order_details_view_btn, 0));
        Visit.print(visit);
        String texts = Visit.texts(visit);
        assertTrue("the order's header is not shown", texts.contains("Deliver before noon") && texts.contains("J. Smith"));

        // a read-only view has nothing to check on its header: "Next" goes on to the order page, then to its totals
        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        assertTrue(Visit.texts(visit), Visit.texts(visit).contains(visit.getString(R.string.label_order_title)));
        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        Visit.print(visit);
        texts = Visit.texts(visit);
        assertTrue(texts, texts.contains("Lemonade\n") && texts.contains("25.00"));
        assertFalse("preference 350 is off: the short name", texts.contains("Lemonade 0.5"));
    }

    @Test
    public void editRunsToItsSave() throws Exception {
        Activity visit = Visit.start(Visit.fromJournal("journaledit", R.id.order_details_edit_btn, 1));
        String texts = Visit.texts(visit);
        assertTrue(texts, texts.contains(visit.getString(R.string.label_order_title)) && texts.contains("Lemonade 0.5"));
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblOutletCardH where OLCard_Id = ? and Edit = 1", Visit.OLCARD_ID));

        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        Visit.save(visit);
        Visit.print(visit);
        assertTrue("the visit screen is not closed after its save message", visit.isFinishing());
        assertEquals(10, MainDbProvider.queryForInt("select Product_qty from tblOutletOrderD d join tblOutletOrderH h on h.OrderNo = d.OrderNo"
                + " where d.OrderNo = 9001 and d.Edit = 0 and h.Edit = 0"));
        assertEquals(0, MainDbProvider.queryForInt("select (select count(*) from tblOutletCardH where Edit != 0) + (select count(*) from tblOutletOrderH where Edit != 0)"));
    }

    /** The order page's sort popup, picked in the action bar's menu and closed by a touch outside it, opens again on the next tap of the bar's button. */
    @Test
    public void sortOpensAgainAfterATouchOutsideIt() throws Exception {
        Activity visit = Visit.start(Visit.fromJournal("journalsort", R.id.order_details_edit_btn, 0));
        View bar = visit.findViewById(R.id.visit_flipper).findViewById(R.id.action_bar_widget);
        View button = bar.findViewById(R.id.sw_actionbar_v5_navigation_button);
        // the menu: a long press on the button, the finger dragged to the sort item (its left column, first row) and lifted
        button.performLongClick();
        int[] xy = new int[2];
        bar.getLocationOnScreen(xy);
        android.util.DisplayMetrics screen = visit.getResources().getDisplayMetrics();
        float x = screen.widthPixels * 0.1875f, y = (screen.heightPixels - xy[1]) / 8f * 2.5f;
        long now = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Visit.idle();
        android.widget.PopupWindow sort = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the sort popup is not shown", sort != null && sort.isShowing()
                && Visit.withText(sort.getContentView(), visit.getString(R.string.label_sort_product_name)) != null);

        now = android.os.SystemClock.uptimeMillis();
        sort.getContentView().getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(sort.isShowing());
        button.performClick();
        assertTrue("the sort popup opens only on a second tap", sort.isShowing());
    }

    /** A pay form that allows discounts, the stock column off: the edit's totals page shows its line's discount with its tap area, whose tap opens the line's calculator. */
    @Test
    public void editTotalsOfferTheDiscount() throws Exception {
        Intent intent = Visit.fromJournal("journaldiscount", R.id.order_details_edit_btn, 0);
        MainDbProvider.execSQL("update tblPayForms set AllowPredefinedDiscounts = 1 where PayForm_Id = ?", Visit.PAYFORM_ID);
        Activity visit = Visit.start(intent);
        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();

        assertTrue("the line's discount takes no tap", visit.findViewById(R.id.item_order_total_list_discount_click).isShown());
        visit.findViewById(R.id.item_order_total_list_discount_click).performClick();
        assertTrue("the line's calculator does not open", org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.calc_input_area).isShown());
    }

    @Test
    public void editRefusesASumTooLarge() throws Exception {
        Activity visit = Visit.start(Visit.fromJournal("journalsum", R.id.order_details_edit_btn, 0));
        // a quantity typed on the order page, stored in the edited line: 100 000 000 000 000.00 in all
        MainDbProvider.execSQL("update tblOutletOrderD set Product_qty = 40000000000000 where OrderNo = 9001 and Edit = 1");
        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        Visit.save(visit);
        View warning = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Visit.withText(warning, visit.getString(R.string.label_order_total_sum_error) + " EUR") != null);
        assertFalse(visit.isFinishing());
        assertEquals(1, MainDbProvider.queryForInt("select count(*) from tblOutletCardH where Edit = 1"));
    }
}
