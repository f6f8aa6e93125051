package com.solroren.sw.pricing;

import com.solroren.sw.ordering.Visit;
import com.solroren.sw.visit.Outlets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * With pricing on and a price list to monitor, the ordering step opened from the outlet card holds the pricing page
 * with the outlet's price contract: a target price above the contract's calculated price is refused, one typed on the
 * number pad is kept, and the contract activated with it is saved with the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class PricingPriceSavedTest {

    @Test
    public void enteredPriceIsSaved() throws Exception {
        contract("pricing");

        TargetActivity target = Outlets.start(Outlets.startVisit());
        // the shelf price of the contract's product, as the visit's price cut keeps it
        MainDbProvider.execSQL("insert into tblCutPriceInfo_E(Ol_Id, UPL_Id, Item_Id, Date, PriceOut) values(?, 1, ?, datetime('now'), 12)", Visit.OL_ID, "HL1");
        Intent step = Outlets.openStep(target);
        Activity biz = Outlets.start(step);
        Visit.chooseDocument(biz);
        assertTrue("the pager opens on its price cut page", Visit.texts(biz).contains(biz.getString(R.string.label_price_cut_price_init)));
        biz.findViewById(R.id.nextPage).performClick(); // price cut page -> pricing page
        Visit.idle();
        View price = biz.findViewById(R.string.label_pr_conc_target_abs_price).findViewById(R.id.frg_pricing_contract_text_value);

        type(price, R.id.numpad_button_1, R.id.numpad_button_2); // above the contract's calculated price, 10
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblPROutletContracts_E where ConcPriceCalcValue = 12"));
        ShadowDialog.getLatestDialog().dismiss();
        Visit.idle();

        type(price, R.id.numpad_button_5);
        assertEquals(5.0, MainDbProvider.queryForDouble("select ConcPriceCalcValue from tblPROutletContracts_E where prctId = 5 and OL_Id = ?", Visit.OL_ID), 0.001);
        Outlets.menuItem(biz.getWindow().getDecorView(), R.id.contracts_menu_action_bar_activate);
        Visit.idle();

        biz.finish();
        shadowOf(target).receiveResult(step, Activity.RESULT_OK, null);
        Outlets.idle();
        Outlets.saveVisit(target);
        assertEquals(5.0, MainDbProvider.queryForDouble("select ConcPriceCalcValue from tblPROutletContracts where prctId = 5 and OL_Id = ? and State = 1", Visit.OL_ID), 0.001);
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblPROutletContracts_E"));
    }

    /** The pricing page keeps its contract in its saved state: the copy read back is the same contract, state and dates too. */
    @Test
    public void contractKeptInSavedState() {
        com.solroren.sw.SWE.biz.pricing.PROutletContractInfo contract = new com.solroren.sw.SWE.biz.pricing.PROutletContractInfo();
        contract.m_eState = com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState.csActive;
        android.os.Parcel parcel = android.os.Parcel.obtain();
        contract.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(contract, com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    /**
     * The pricing page with the outlet's two contracts, and the process restored from the step's saved state, parcelled
     * as a restore reads it: the page comes back with the same contracts and pages, pages on to the outlet's second
     * contract, and refreshed keeps both pages.
     */
    @Test
    public void contractsKeptInSavedState() throws Exception {
        contract("pricingparcel");
        // a second contract of the outlet's zone, on the cola's code, HL2
        MainDbProvider.execSQL("insert into tblPRContractZone(OAType_id, prctId, Status) values(1, 500, 2)");
        MainDbProvider.execSQL("insert into tblPRContractTemplate(prctId, HLCode, Name, Description, BonusId, Coefficient, PriceCalcValue, PriceCorection,"
                + " CalculationScheme, DateStart, MAD, Status) values(500, ?, ?, ?, 0, 1, 10, 0, 1, julianday('now', '-1 day'), 0, 2)", "HL2", "Cola deal", "Shelf price");
        MainDbProvider.execSQL("insert into tblProductCombine(ProductCombineShortName, HLCode, Status) values(?, ?, 2)", "Cola", "HL2");
        TargetActivity target = Outlets.start(Outlets.startVisit());
        MainDbProvider.execSQL("insert into tblCutPriceInfo_E(Ol_Id, UPL_Id, Item_Id, Date, PriceOut) values(?, 1, ?, datetime('now'), 12), (?, 1, ?, datetime('now'), 12)",
                Visit.OL_ID, "HL1", Visit.OL_ID, "HL2");
        Intent step = Outlets.openStep(target);
        ActivityController<BizActivity> biz = Robolectric.buildActivity(BizActivity.class, step).setup();
        Outlets.idle();
        Visit.chooseDocument(biz.get());
        biz.get().findViewById(R.id.nextPage).performClick(); // price cut page -> pricing page
        Visit.idle();
        PricingContracts contracts = pricingPage(biz.get().getSupportFragmentManager()).getPrContracts();
        assertEquals(Arrays.asList(5, 500), contracts.getContractPages());

        // the process killed in the background: its saved state goes through a parcel before the step is restored from it
        Bundle saved = new Bundle();
        biz.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        saved = parcel.readBundle(BizActivity.class.getClassLoader());
        parcel.recycle();
        BizActivity restoredBiz = Robolectric.buildActivity(BizActivity.class, step).setup(saved).get();
        Visit.idle();
        PricingContracts restored = pricingPage(restoredBiz.getSupportFragmentManager()).getPrContracts();

        assertEquals(contracts.keySet(), restored.keySet());
        assertEquals(contracts.getContractPages(), restored.getContractPages());
        assertEquals("Lemonade deal", restored.getCurrentContract().m_strName);
        assertEquals("Cola deal", restored.getNextContract().m_strName);
        restored.refresh();
        assertEquals(Arrays.asList(5, 500), restored.getContractPages());
    }

    /** The pricing page among the fragments of the manager and of their children. */
    private static PricingFragment pricingPage(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            PricingFragment page = f instanceof PricingFragment ? (PricingFragment) f : pricingPage(f.getChildFragmentManager());
            if (page != null) return page;
        }
        return null;
    }

    /** The ordering route with pricing on, and the outlet's price contract on the lemonade's code, HL1. */
    private static void contract(String db) {
        Visit.orderingRoute(db);
        Visit.priceList();
        MainDbProvider.execSQL("insert into tblOutletAltClassificationLinks(Ol_id, OAType_id, Status) values(?, 1, 2)", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblPRContractZone(OAType_id, prctId, Status) values(1, 5, 2)");
        MainDbProvider.execSQL("insert into tblPRContractTemplate(prctId, HLCode, Name, Description, BonusId, Coefficient, PriceCalcValue, PriceCorection,"
                + " CalculationScheme, DateStart, MAD, Status) values(5, ?, ?, ?, 0, 1, 10, 0, 1, julianday('now', '-1 day'), 0, 2)", "HL1", "Lemonade deal", "Shelf price");
        MainDbProvider.execSQL("insert into tblProductCombine(ProductCombineShortName, HLCode, Status) values(?, ?, 2)", "Lemonade", "HL1");
    }

    /** A stock above what the outlet's last orders hold is refused; a price typed after it saves the contract with the stock typed before. */
    @Test
    public void refusedStockKeepsTheStockTyped() throws Exception {
        contract("pricingstock");
        // the outlet's last closed visit ordered ten of the lemonade: the contract's stock is at most 10
        MainDbProvider.execSQL("update tblProducts set HLCode = ? where Product_Id = ?", "HL1", Visit.PRODUCT_ID);
        MainDbProvider.execSQL("insert into tblOutletCardH(OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, EndTime, QuickOrder, Draft, Inaccessible, OLCardType, OrgStructureID)"
                + " values(90, 0, ?, ?, julianday('now', '-7 day'), julianday('now', '-7 day'), julianday('now', '-7 day'), 0, 0, 0, 0, '1')", Visit.OL_ID, Visit.CUST_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderH(OrderNo, OLCard_Id, Edit, PayForm_Id, W_Id, OLOrderAmount, Discount, VAT_Sum, IsReturn, OLOrderDate, OrderExecutionDate)"
                + " values(900, 90, 0, ?, ?, 25, 0, 0, 0, datetime('now', '-7 day'), julianday('now', '-7 day'))", Visit.PAYFORM_ID, Visit.W_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderD(OrderNo, Product_Id, Edit, Price, Product_qty, IsReturnable, BasePrice, Discount, VAT) values(900, ?, 0, 2.5, 10, 0, 2.5, 0, 0)", Visit.PRODUCT_ID);

        TargetActivity target = Outlets.start(Outlets.startVisit());
        MainDbProvider.execSQL("insert into tblCutPriceInfo_E(Ol_Id, UPL_Id, Item_Id, Date, PriceOut) values(?, 1, ?, datetime('now'), 12)", Visit.OL_ID, "HL1");
        Activity biz = Outlets.start(Outlets.openStep(target));
        Visit.chooseDocument(biz);
        biz.findViewById(R.id.nextPage).performClick(); // price cut page -> pricing page
        Visit.idle();
        View stock = biz.findViewById(R.string.label_pr_stock_inbev).findViewById(R.id.frg_pricing_contract_text_value);
        View price = biz.findViewById(R.string.label_pr_conc_target_abs_price).findViewById(R.id.frg_pricing_contract_text_value);

        type(stock, R.id.numpad_button_3);
        assertEquals(3.0, MainDbProvider.queryForDouble("select Stock from tblPROutletContracts_E where prctId = 5 and OL_Id = ?", Visit.OL_ID), 0.001);
        type(stock, R.id.numpad_button_1, R.id.numpad_button_2); // above 10
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Visit.idle();

        type(price, R.id.numpad_button_5);
        assertEquals(5.0, MainDbProvider.queryForDouble("select ConcPriceCalcValue from tblPROutletContracts_E where prctId = 5 and OL_Id = ?", Visit.OL_ID), 0.001);
        assertEquals(3.0, MainDbProvider.queryForDouble("select Stock from tblPROutletContracts_E where prctId = 5 and OL_Id = ?", Visit.OL_ID), 0.001);
    }

    /** Taps the price field and types the digits on the number pad it opens. */
    private static void type(View field, int... digits) {
        field.performClick();
        Visit.idle();
        View numPad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        numPad.findViewById(R.id.numpad_button_clear).performClick();
        for (int d : digits) numPad.findViewById(d).performClick();
        numPad.findViewById(R.id.numpad_button_enter).performClick();
        Visit.idle();
    }
}
