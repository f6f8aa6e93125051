package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The visit's distribution step lists the customer's products; a tap marks one present on the shelf for the visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class ProductAvailabilityMarkedTest {

    @Test
    public void tapOnAvailabilityMarksTheProductPresent() throws Exception {
        BizActivity biz = Visit.distribution();
        View availability = biz.findViewById(R.id.distribution_frg_row_dist);
        availability.performClick();
        Visit.idle();

        assertEquals(1, MainDbProvider.queryForInt(-1, "select IsPresent from tblOutletDistribution where OLCard_Id = ? and Product_Id = ? and Edit = 1",
                Visit.OLCARD_ID, Visit.PRODUCT_ID));
    }
}
