package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The order's next page sums it up: the entered line priced from the pay form's price list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class OrderTotalsShownTest {

    @Test
    public void totalPageShowsTheOrderSum() throws Exception {
        Visit.open("ordertotal");
        Visit.orderRefs();
        BizActivity biz = Visit.start(Visit.ordering());
        Visit.chooseDocument(biz);
        Visit.enterQuantity(biz, 4);

        biz.findViewById(R.id.nextPage).performClick();
        Visit.idle();

        String screen = Visit.texts(biz);
        assertTrue(screen, screen.contains("10.00")); // 4 x 2.50
    }
}
