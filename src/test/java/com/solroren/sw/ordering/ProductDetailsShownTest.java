/*
 * Opens the distribution step, taps the details of its product row and checks the details fragment
 * shown beside the list. Each test builds its own database through Visit.distribution, by way of
 * the helper details(). The date test sets the default time zone to New York and restores it in a
 * finally block.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.ProductDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.TimeZone;

/** A tap on a product's row in the distribution step shows its details beside the list, with the estimate button; the manufacture date picked there is stored as that day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp")
public class ProductDetailsShownTest {

    @Test
    public void detailsOfTheTappedProductAreShown() throws Exception {
        ProductDetailsFragment details = details();
        // The expected name is read from the database, so the label must show the product's short
        // name as stored.
        String name = MainDbProvider.queryForString("select ProductShortName from tblProducts where Product_Id = ?", Visit.PRODUCT_ID);
        assertEquals(name, ((TextView) details.getView().findViewById(R.id.frg_distribution_detail_product_name)).getText().toString());
    }

    @Test
    public void pickedManufactureDateIsStored() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Midnight UTC on the 15th is the evening of the 14th in New York; the stored date must
        // still be the 15th.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            details().onDateSet(Instant.parse("2024-03-15T00:00:00Z").toEpochMilli()); // the picker's day: midnight UTC
            assertEquals("2024-03-15", MainDbProvider.queryForString("select date(ExpirationDate) from tblProductExpirationDate_E where Product_Id = ?", Visit.PRODUCT_ID));
        } finally {
            // Restored even when the assertion fails, so later tests in the same JVM run in their
            // own zone.
            TimeZone.setDefault(zone);
        }
    }

    /** The distribution step with the details of its product's tapped row shown. */
    private static ProductDetailsFragment details() throws Exception {
        BizActivity biz = Visit.distribution();
        biz.findViewById(R.id.row_frg_distribution_details).performClick();
        Visit.idle();

        // The first DistributionFragment among the activity's fragments is taken; get() throws if
        // there is none.
        DistributionFragment step = (DistributionFragment) biz.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DistributionFragment).findFirst().get();
        // The details fragment sits in the step's child fragment manager under its class name as
        // tag; the null check fails the test with an assertion instead of a later cast or
        // NullPointerException.
        ProductDetailsFragment details = (ProductDetailsFragment) step.getChildFragmentManager()
                .findFragmentByTag(ProductDetailsFragment.class.getName());
        assertNotNull(details);
        return details;
    }
}
