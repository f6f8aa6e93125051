package com.solroren.sw.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.ordering.Visit;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * With pricing on and a price list of two products that the outlet monitors, the ordering step (with or without
 * distribution) opened from the outlet card opens its pager on the price cut page; a shelf price outside the list's range is refused, the ones typed are
 * kept, and Save visit saves them with the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceCutPageSavedTest {

    @Test
    public void priceCutEnteredInOrderingIsSaved() throws Exception {
        priceCutSaved("pricecut", "act_Ordering");
    }

    @Test
    public void priceCutEnteredInOrderingWithDistributionIsSaved() throws Exception {
        priceCutSaved("pricecutdistr", "act_OrderingDistribution");
    }

    /** The ordering step of the activity, opened from the outlet card: prices typed on its price cut page, then Save visit. */
    private static void priceCutSaved(String db, String activity) throws Exception {
        Visit.orderingRoute(db);
        MainDbProvider.execSQL("update tblActivities set Name = ?", activity);
        Visit.priceList();
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty,"
                + " ProdCategory_Id, ProdGroup_Id, ProductType_Id, VAT, Unit_Id) values(22, ?, ?, 'C05', 0, 0, 0, 2, 1, 1, 1, 1, 0, 1)", "Cola 0.5", "Cola");
        MainDbProvider.execSQL("insert into tblUPLPropertiesByItem(item_id, upl_id, SortOrder, priority, minPrice, maxPrice) values('22', 1, 2, 1, 1, 5)");

        TargetActivity target = Outlets.start(Outlets.startVisit());
        Intent step = Outlets.openStep(target);
        Activity biz = Outlets.start(step);
        Visit.chooseDocument(biz);
        // with pricing's pages on, the pager opens on its first page, the price cut
        assertTrue(Visit.texts(biz), Visit.texts(biz).contains(biz.getString(R.string.label_price_cut_price_init)));
        View list = biz.findViewById(R.id.item_price_cut_row_price_init_layout);
        while (!(list instanceof ListView)) list = (View) list.getParent();
        ListView rows = (ListView) list;
        assertEquals(2, rows.getAdapter().getCount());

        type(biz, rows, 0, 9); // outside 1..5
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblCutPriceInfo_E where PriceInit > 0"));
        ShadowDialog.getLatestDialog().dismiss();

        type(biz, rows, 0, 4);
        type(biz, rows, 1, 3);
        biz.finish();
        shadowOf(target).receiveResult(step, Activity.RESULT_OK, null);
        Outlets.idle();
        Outlets.saveVisit(target);

        assertEquals(4.0, MainDbProvider.queryForDouble("select PriceInit from tblCutPriceInfo where Ol_Id = ? and UPL_Id = 1 and Item_Id = ?",
                Visit.OL_ID, String.valueOf(Visit.PRODUCT_ID)), 0.001);
        assertEquals(3.0, MainDbProvider.queryForDouble("select PriceInit from tblCutPriceInfo where Ol_Id = ? and UPL_Id = 1 and Item_Id = '22'", Visit.OL_ID), 0.001);
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblCutPriceInfo_E"));
    }

    /** The price lists' info opened from the price cut page's menu, then the app sent to the background before the info closes by itself: it closes there. */
    @Test
    public void priceListInfoClosesInTheBackground() throws Exception {
        Visit.orderingRoute("pricecutinfo");
        Visit.priceList();
        TargetActivity target = Outlets.start(Outlets.startVisit());
        ActivityController<BizActivity> biz = Robolectric.buildActivity(BizActivity.class, Outlets.openStep(target)).setup();
        Outlets.idle();
        Visit.chooseDocument(biz.get());
        Outlets.menuItem(biz.get().getWindow().getDecorView(), R.id.price_cut_menu_action_bar_info);
        Visit.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        biz.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types a shelf price for the product of the row on the number pad of the row. */
    private static void type(Activity biz, ListView rows, int row, int digit) {
        rows.setSelection(row); // scrolled to it, as a user would
        Visit.idle();
        rows.getChildAt(row - rows.getFirstVisiblePosition()).findViewById(R.id.item_price_cut_row_price_init_layout).performClick();
        Visit.idle();
        View numPad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        numPad.findViewById(R.id.numpad_button_clear).performClick();
        numPad.findViewById(biz.getResources().getIdentifier("numpad_button_" + digit, "id", biz.getPackageName())).performClick();
        numPad.findViewById(R.id.numpad_button_enter).performClick();
        Visit.idle();
    }
}
