package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After the document is chosen the ordering step lists the products of its pay form; a quantity typed for one becomes an order line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class OrderLineEnteredTest {

    @Test
    public void quantityEnteredForAProductIsAnOrderLine() throws Exception {
        Visit.open("orderline");
        Visit.orderRefs();
        BizActivity biz = Visit.start(Visit.ordering());
        long orderNo = Visit.chooseDocument(biz);

        Visit.enterQuantity(biz, 5);

        assertEquals(5.0, MainDbProvider.queryForDouble(-1.0, "select Product_qty from tblOutletOrderD where OrderNo = ? and Product_Id = ? and Edit = 1",
                orderNo, Visit.PRODUCT_ID), 0.001);
    }
}
