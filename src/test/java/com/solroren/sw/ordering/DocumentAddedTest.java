package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Add document" in the ordering step: a second order with its own number, whose quantities leave the first order's lines alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class DocumentAddedTest {

    @Test
    public void secondDocumentHasItsOwnNumberAndLines() throws Exception {
        Visit.open("adddoc");
        Visit.orderRefs();
        BizActivity biz = Visit.start(Visit.ordering());
        long first = Visit.chooseDocument(biz);
        Visit.enterQuantity(biz, 5);

        biz.findViewById(R.id.addDocument).performClick();
        Visit.idle();
        long second = Visit.chooseDocument(biz);
        Visit.enterQuantity(biz, 3);

        assertNotEquals(first, second);
        assertEquals(2, MainDbProvider.queryForInt("select count(distinct OrderNo) from tblOutletOrderH where OLCard_Id = ? and Edit != 0", Visit.OLCARD_ID));
        assertEquals(5.0, MainDbProvider.queryForDouble(-1.0, "select Product_qty from tblOutletOrderD where OrderNo = ? and Product_Id = ?", first, Visit.PRODUCT_ID), 0.001);
        assertEquals(3.0, MainDbProvider.queryForDouble(-1.0, "select Product_qty from tblOutletOrderD where OrderNo = ? and Product_Id = ?", second, Visit.PRODUCT_ID), 0.001);
    }
}
