/*
 * Drives the visit's ordering step under Robolectric against a fresh database for each test and
 * checks the rows that the screen's actions leave behind. Each test calls Visit.open and
 * Visit.orderRefs to lay down outlet 7, open visit card 100, pay form 11, warehouse 5 and product
 * 21. It then starts the step and confirms its document screen with Visit.chooseDocument, whose
 * returned order number keys the later queries. Rows a test needs beyond those are inserted before
 * the step starts, except the second warehouse in the promo test. The two date tests switch the
 * JVM's default time zone and restore it in a finally block.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.TimeZone;

/** After the document is chosen the ordering step lists the products of its pay form; a quantity typed for one becomes an order line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class OrderLineEnteredTest {

    @Test
    public void quantityEnteredForAProductIsAnOrderLine() throws Exception {
        Visit.open("orderline");
        Visit.orderRefs();
        BizActivity biz = Visit.start(Visit.ordering());
        // The order number comes from the document screen's result under EXTRAS_ORDER_NO;
        // chooseDocument returns -2 when it is missing.
        long orderNo = Visit.chooseDocument(biz);

        Visit.enterQuantity(biz, 5);

        // Only the line still in edit (Edit = 1) is read; 5 is the single digit that enterQuantity
        // typed and entered on the number pad of the first product row.
        assertEquals(5.0, MainDbProvider.queryForDouble(-1.0, "select Product_qty from tblOutletOrderD where OrderNo = ? and Product_Id = ? and Edit = 1",
                orderNo, Visit.PRODUCT_ID), 0.001);
    }

    @Test
    public void manufactureDatePickedInTheProductsDetailIsThatDay() throws Exception {
        Visit.open("orderdetaildate");
        Visit.orderRefs();
        BizActivity biz = Visit.start(Visit.ordering());
        Visit.chooseDocument(biz);
        // The details row starts a separate screen: after idling, the activity it started is built
        // with Visit.start, and its fragment is taken from the activity's frame layout.
        biz.findViewById(R.id.row_frg_order_details).performClick();
        Visit.idle();
        ToolbarActivity detail = Visit.start(shadowOf(biz).getNextStartedActivity());
        OrderDetailFragment fragment = (OrderDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        TimeZone zone = TimeZone.getDefault();
        // New York is behind UTC, so midnight UTC on the 15th is the evening of the 14th there;
        // the stored date must still read the 15th, and any conversion through local time that
        // shifted the day would fail the assertion.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            fragment.onDateSet(Instant.parse("2024-03-15T00:00:00Z").toEpochMilli()); // the picker's day: midnight UTC
            assertEquals("2024-03-15", MainDbProvider.queryForString("select date(ExpirationDate) from tblProductExpirationDate_E where Product_Id = ?", Visit.PRODUCT_ID));
        } finally {
            // Restored in finally so that a failed assertion cannot leave the changed zone for
            // later tests in the same JVM.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tareOfALineIsTakenFromStockOnceWhenThePricesAreRenewed() throws Exception {
        Visit.open("ordertare");
        Visit.orderRefs();
        // auto packaging on; the product comes 12 to a priced crate; the warehouse keeps stock
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(19, 1)");
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty,"
                + " ProdCategory_Id, ProdGroup_Id, ProductType_Id, VAT, Unit_Id, IsTare, IsReturnable, SortOrder) values(31, ?, ?, ?, 0, 0, 0, 2, 1, 1, 1, 1, 0, 1, 1, 0, 2)", "Crate", "Crate", "CR");
        // SortOrder 1 against the crate's 2 keeps product 21 first on the order page, which is the
        // row enterQuantity types into.
        MainDbProvider.execSQL("update tblProducts set IsTare = 0, Tare_Id = 31, TarePack_Qty = 12, SortOrder = 1 where Product_Id = ?", Visit.PRODUCT_ID);
        MainDbProvider.execSQL("insert into tblPriceList(PayForm_Id, Product_Id, Price) values(?, 31, 1)", Visit.PAYFORM_ID);
        MainDbProvider.execSQL("update tblWarehouses set StockAccounting = 1, StockNegative = 0");
        // Warehouse 5 holds 100 of the product and 50 crates.
        MainDbProvider.execSQL("insert into tblProductStocks(W_Id, Product_Id, Stock) values(?, ?, 100), (?, 31, 50)", Visit.W_ID, Visit.PRODUCT_ID, Visit.W_ID);
        BizActivity biz = Visit.start(Visit.ordering());
        long orderNo = Visit.chooseDocument(biz);
        Visit.enterQuantity(biz, 5); // one crate

        // Prices are renewed after the line already exists, so the expected 49 is the 50 crates
        // less the one crate for this line; if the renewal took the crate again, the stock would
        // read 48.
        DBProductsOrdered.updatePricesNDiscounts(orderNo, (int) Visit.PAYFORM_ID); // as the pay form picked on the document screen does

        assertEquals(49.0, MainDbProvider.queryForDouble(-1.0, "select Stock from tblProductStocks where W_Id = ? and Product_Id = 31", Visit.W_ID), 0.001);
    }

    @Test
    public void promoQuantityGoesBackOnlyToTheOrdersWarehouseWhenPromosAreReapplied() throws Exception {
        Visit.open("orderpromostock");
        Visit.orderRefs();
        // the product is kept in the order's warehouse and in a second one
        MainDbProvider.execSQL("update tblWarehouses set StockAccounting = 1, StockNegative = 0");
        MainDbProvider.execSQL("insert into tblProductStocks(W_Id, Product_Id, Stock) values(?, ?, 100), (6, ?, 100)", Visit.W_ID, Visit.PRODUCT_ID, Visit.PRODUCT_ID);
        BizActivity biz = Visit.start(Visit.ordering());
        long orderNo = Visit.chooseDocument(biz);
        // Warehouse 6 is created only after the document is chosen, so the document screen saw
        // only warehouse 5; its stock row of 100 was inserted earlier.
        MainDbProvider.execSQL("insert into tblWarehouses(W_Id, Cust_Id, W_ShortName, Priority, StockAccounting, StockNegative) values(6, ?, ?, 2, 1, 0)", Visit.CUST_ID, "Second");
        Visit.enterQuantity(biz, 5);
        MainDbProvider.execSQL("update tblOutletOrderD set QtyWithoutPromo = 3 where OrderNo = ? and Product_Id = ? and Edit = 1", orderNo, Visit.PRODUCT_ID); // a promo gave 2 of the 5
        // The baseline is read after the quantity is entered, so whatever entering the line took
        // from stock is already out of it.
        double stock = MainDbProvider.queryForDouble(-1.0, "select Stock from tblProductStocks where W_Id = ? and Product_Id = ?", Visit.W_ID, Visit.PRODUCT_ID);

        DbOrderPromo.reapplyPromo(orderNo);

        // With 5 ordered and 3 without promo, 2 must come back: warehouse 5 ends at the baseline
        // plus 2, and warehouse 6 keeps its untouched 100.
        assertEquals(stock + 2, MainDbProvider.queryForDouble(-1.0, "select Stock from tblProductStocks where W_Id = ? and Product_Id = ?", Visit.W_ID, Visit.PRODUCT_ID), 0.001);
        assertEquals(100.0, MainDbProvider.queryForDouble(-1.0, "select Stock from tblProductStocks where W_Id = 6 and Product_Id = ?", Visit.PRODUCT_ID), 0.001);
    }

    @Test
    public void productsDetailShowsTheEstimateOfTheLastVisit() throws Exception {
        Visit.open("orderrecentestimate");
        Visit.orderRefs();
        // estimates on and shown beside the calculator; yesterday's visit estimated 4 of the product (shown as packs: "4.")
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values('EnableEstimateOrder', '1'), ('ShowEstimateOrderCalc', '1')");
        // Card 99 is closed (Edit 0) and dated one day back in local time, so it is an earlier
        // card, apart from the open card 100 that the ordering step works on.
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, EndTime, QuickOrder, Draft, Inaccessible, OLCardType, OrgStructureID)"
                + " values(99, 0, ?, ?, julianday('now', 'localtime', '-1 day'), julianday('now', 'localtime', '-1 day'), julianday('now', 'localtime', '-1 day'), 0, 0, 0, 0, '1')", Visit.OL_ID, Visit.CUST_ID);
        MainDbProvider.execSQL("insert into tblOutletEstimateOrder(OLCard_Id, Product_Id, Estimate_qty, Edit) values(99, ?, 4, 0)", Visit.PRODUCT_ID);
        BizActivity biz = Visit.start(Visit.ordering());
        Visit.chooseDocument(biz);
        biz.findViewById(R.id.row_frg_order_details).performClick();
        Visit.idle();
        // The detail screen is reached in the same way as in the date test, by the details row and
        // the activity it started.
        ToolbarActivity detail = Visit.start(shadowOf(biz).getNextStartedActivity());

        assertEquals("4.", ((TextView) detail.findViewById(R.id.frg_order_detail_previous_estimate)).getText().toString());
    }
}
