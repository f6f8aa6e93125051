/*
 * Enters 4 of the product, moves to the order's total page, opens the signature screen from its
 * menu, draws one stroke and goes back, then expects a non-empty signature on the order header
 * that is still in edit.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The order total's signature: the signature screen opens with room to sign, and a stroke drawn there is the order's signature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class OrderSignatureSavedTest {

    @Test
    public void strokeDrawnIsTheOrdersSignature() throws Exception {
        Visit.open("ordersign");
        Visit.orderRefs();
        BizActivity biz = Visit.start(Visit.ordering());
        long orderNo = Visit.chooseDocument(biz);
        Visit.enterQuantity(biz, 4);
        biz.findViewById(R.id.nextPage).performClick();
        Visit.idle();

        // The signature menu item's screen is caught as the next activity that biz started.
        com.solroren.sw.visit.Outlets.menuItem(biz.getWindow().getDecorView(), R.id.order_total_menu_action_bar_signature);
        Intent intent = shadowOf(biz).getNextStartedActivity();
        Activity sign = Visit.start(intent);
        View pad = sign.findViewById(R.id.frt_order_signature_widget);
        // Visit.sign draws between x 20 and 220 and y 20 and 80, so the pad must be laid out at a
        // positive size, here on the tablet qualifiers, for the stroke to land on it.
        assertTrue("no room to sign", pad.getWidth() > 0 && pad.getHeight() > 0);
        Visit.sign(pad);
        // Leaving with back is what the test relies on to save; the stored signature is read only
        // after idling.
        sign.onBackPressed();
        Visit.idle();

        // Any non-empty Signature passes; its content is not checked.
        assertTrue("no signature saved", MainDbProvider.queryForLong(0L,
                "select length(Signature) from tblOutletOrderH where OrderNo = ? and Edit = 1", orderNo) > 0);
    }
}
