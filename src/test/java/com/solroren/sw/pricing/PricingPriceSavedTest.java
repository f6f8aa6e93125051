package com.solroren.sw.pricing;

import com.solroren.sw.ordering.Visit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pricing step shows the outlet's price contract; a target price typed on its number pad is saved in the visit's contract row. */
@RunWith(RobolectricTestRunner.class)
public class PricingPriceSavedTest {

    @Test
    public void enteredPriceIsSaved() throws Exception {
        Visit.open("pricing");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(113, 1)"); // pricing on
        MainDbProvider.execSQL("insert into tblOutletAltClassificationLinks(Ol_id, OAType_id, Status) values(?, 1, 2)", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblPRContractZone(OAType_id, prctId, Status) values(1, 5, 2)");
        MainDbProvider.execSQL("insert into tblPRContractTemplate(prctId, HLCode, Name, Description, BonusId, Coefficient, PriceCalcValue, PriceCorection,"
                + " CalculationScheme, DateStart, MAD, Status) values(5, ?, ?, ?, 0, 1, 10, 0, 1, julianday('now', '-1 day'), 0, 2)", "HL1", "Lemonade deal", "Shelf price");
        MainDbProvider.execSQL("insert into tblProductCombine(ProductCombineShortName, HLCode, Status) values(?, ?, 2)", "Lemonade", "HL1");
        MainDbProvider.execSQL("insert into tblCutPriceInfo_E(Ol_Id, UPL_Id, Item_Id, Date, PriceOut) values(?, 1, ?, datetime('now'), 12)", Visit.OL_ID, "HL1");

        Intent intent = Visit.step(PricingFragment.class, "act_Pricing");
        BizActivity biz = Visit.start(intent);
        biz.findViewById(R.string.label_pr_conc_target_abs_price).findViewById(R.id.frg_pricing_contract_text_value).performClick();
        Visit.idle();
        View numPad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        numPad.findViewById(R.id.numpad_button_5).performClick();
        numPad.findViewById(R.id.numpad_button_enter).performClick();
        Visit.idle();

        assertEquals(5.0, MainDbProvider.queryForDouble("select ConcPriceCalcValue from tblPROutletContracts_E where prctId = 5 and OL_Id = ?", Visit.OL_ID), 0.001);
    }
}
