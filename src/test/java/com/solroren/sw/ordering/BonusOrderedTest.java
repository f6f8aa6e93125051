/*
 * Seeds an outlet holding a bonus product, using Visit helpers and direct SQL, then opens the
 * ordering step and types a quantity on the bonus row's number pad. The test passes if that
 * quantity is stored as an order line of the chosen document. All rows are written before
 * Visit.start opens the screen.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bonus ordering (pricing on, the outlet holds a bonus product): the ordering step shows the bonus page; a quantity typed there is ordered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class BonusOrderedTest {

    /**
     * The bonus product's id, shared by every insert below and by the final query.
     */
    static final long BONUS_ID = 22;

    @Test
    public void bonusQuantityIsOrdered() throws Exception {
        Visit.open("bonus");
        Visit.orderRefs();
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(113, 1)"); // pricing on
        // IsBonuse = 1 marks the product as a bonus; the product is linked to activity type 1 and
        // priced at 0.1 in the visit's pay form.
        MainDbProvider.execSQL("insert into tblProducts(Product_Id, ProductName, ProductShortName, ProductCode, IsBonuse, IsConcurrent, IsProductWeight, Status, Package_qty,"
                + " ProdCategory_Id, ProdGroup_Id, ProductType_Id, VAT, Unit_Id) values(?, ?, ?, ?, 1, 0, 0, 2, 1, 1, 1, 1, 0, 1)", BONUS_ID, "Glass 0.3", "Glass", "G03");
        MainDbProvider.execSQL("insert into tblProductsActTypesLinks(Product_Id, ActivityType) values(?, 1)", BONUS_ID);
        MainDbProvider.execSQL("insert into tblPriceList(PayForm_Id, Product_Id, Price) values(?, ?, 0.1)", Visit.PAYFORM_ID, BONUS_ID);
        // The outlet's bonus: 10 available and none ordered yet.
        MainDbProvider.execSQL("insert into tblOutletBonuses(OL_Id, BonuseId, Qty, OrderedQty, Status) values(?, ?, 10, 0, 2)", Visit.OL_ID, BONUS_ID);
        BizActivity biz = Visit.start(Visit.ordering());
        // The document's order number, used below to find the stored line.
        long orderNo = Visit.chooseDocument(biz);
        Visit.typeOnNumPad(biz, biz.findViewById(R.id.item_frg_pricing_bonus_ordering_row_ordered_qty_container), 3);

        // A missing line returns the default -1.0 and fails; otherwise the stored quantity must
        // equal the 3 typed, within 0.001.
        assertEquals(3.0, MainDbProvider.queryForDouble(-1.0, "select Product_qty from tblOutletOrderD where OrderNo = ? and Product_Id = ?", orderNo, BONUS_ID), 0.001);
    }
}
