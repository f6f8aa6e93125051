package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The journal's Templates page: "create by the template" on a saved template of two lines opens the visit screen on a new
 * visit, whose order page holds the template's lines, and Save keeps the visit and an order with those two lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the page's header and list fit on one screen
public class JournalTemplateOrderSavedTest {

    @Test
    public void templateBecomesASavedOrder() throws Exception {
        Visit.active("journaltemplate");
        Visit.orderingRoute("journaltemplate");
        Visit.visitPageRefs();
        // as a sync delivers them: a second product in the price list and a template of two lines
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty,"
                + " ProdCategory_Id, ProdGroup_Id, ProductType_Id, VAT, Unit_Id) values(22, ?, ?, ?, 0, 0, 0, 2, 1, 1, 1, 1, 0, 1)", "Cola 0.5", "Cola", "C05");
        MainDbProvider.execSQL("insert into tblProductsActTypesLinks(Product_Id, ActivityType) values(22, 1)");
        MainDbProvider.execSQL("insert into tblPriceList(PayForm_Id, Product_Id, Price) values(?, 22, 3)", Visit.PAYFORM_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderHTmpl(Template_Id, OL_Id, Name, PayForm_Id, W_Id, ResponsiblePerson, OLDeliveryAddress, OLOrderAmount, Discount, VAT_Sum,"
                + " IsReturn, VatCalcMode, Dlm, Status, IsDraft) values('T1', ?, ?, ?, ?, ?, ?, 28, 0, 0, 0, 2, julianday('now', 'localtime'), 2, 0)",
                Visit.OL_ID, "Weekly", Visit.PAYFORM_ID, Visit.W_ID, "J. Smith", "1 Main st");
        MainDbProvider.execSQL("insert into tblOutletOrderDTmpl(Template_Id, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT)"
                + " values('T1', ?, 2.5, 0, 2.5, 0, 4, 0), ('T1', 22, 3, 0, 3, 0, 6, 0)", Visit.PRODUCT_ID);

        Activity journal = Visit.journal();
        android.support.v4.view.ViewPager pager = Visit.find(journal.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        pager.setCurrentItem(1);
        Visit.idle(); // the pager's children: its tab strip, the documents page, the templates page
        Activity visit = Visit.start(Visit.fromJournal(journal, (android.widget.ExpandableListView) pager.getChildAt(2), R.id.order_details_templete_btn));
        // the visit page, "Next" to the document page, "Next" to the order page with the template's lines
        for (int i = 0; i < 2; i++) {
            visit.findViewById(R.id.visit_navigator_btn_next).performClick();
            Visit.idle();
        }
        String texts = Visit.texts(visit);
        assertTrue(texts, texts.contains("Lemonade\n") && texts.contains("4 btl") && texts.contains("Cola\n") && texts.contains("6 btl"));
        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        Visit.save(visit);
        assertTrue("the visit screen is not closed after its save message", visit.isFinishing());
        assertEquals(10, MainDbProvider.queryForInt("select sum(Product_qty) from tblOutletOrderD d join tblOutletOrderH h on h.OrderNo = d.OrderNo"
                + " join tblOutletCardH c on c.OLCard_Id = h.OLCard_Id where c.Edit = 0 and h.Edit = 0 and d.Edit = 0 having count(*) = 2"));
        assertEquals(0, MainDbProvider.queryForInt("select (select count(*) from tblOutletCardH where Edit != 0) + (select count(*) from tblOutletOrderH where Edit != 0)"));
    }
}
