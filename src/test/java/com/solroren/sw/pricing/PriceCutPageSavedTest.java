package com.solroren.sw.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** With pricing on and a price list to monitor, the ordering pager opens on its price cut page, before the order; a shelf price typed there is kept, one outside the list's range is refused. */
@RunWith(RobolectricTestRunner.class)
public class PriceCutPageSavedTest {

    @Test
    public void priceCutEnteredInOrderingIsSaved() throws Exception {
        Visit.open("pricecut");
        Visit.orderRefs();
        Visit.priceList();

        Activity biz = Visit.start(Visit.ordering());
        Visit.chooseDocument(biz);
        // with pricing's pages on, the pager opens on its first page, the price cut
        assertTrue(Visit.texts(biz), Visit.texts(biz).contains(biz.getString(R.string.label_price_cut_price_init)));

        type(biz, 9); // outside 1..5
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblCutPriceInfo_E where PriceInit > 0"));
        ShadowDialog.getLatestDialog().dismiss();

        type(biz, 4);
        assertEquals(4.0, MainDbProvider.queryForDouble("select PriceInit from tblCutPriceInfo_E where Ol_Id = ? and UPL_Id = 1 and Item_Id = ?",
                Visit.OL_ID, String.valueOf(Visit.PRODUCT_ID)), 0.001);
    }

    /** Types a shelf price for the product on the number pad of its row. */
    private static void type(Activity biz, int digit) {
        biz.findViewById(R.id.item_price_cut_row_price_init_layout).performClick();
        Visit.idle();
        View numPad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        numPad.findViewById(R.id.numpad_button_clear).performClick();
        numPad.findViewById(biz.getResources().getIdentifier("numpad_button_" + digit, "id", biz.getPackageName())).performClick();
        numPad.findViewById(R.id.numpad_button_enter).performClick();
        Visit.idle();
    }
}
