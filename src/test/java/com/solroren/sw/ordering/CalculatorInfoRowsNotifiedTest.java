/*
 * Binds a calculator's info-element collection to a CollectionAdapter and counts the adapter's
 * onChanged notifications. After one element is added to the data, the list must show one row and
 * must have been notified exactly once.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gueei.binding.collections.CollectionAdapter;

/** A calculator's info rows bound to a list: a row added afterwards reaches the list. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorInfoRowsNotifiedTest {

    @Test
    public void rowAddedToBoundInfoRowsReachesTheList() throws Exception {
        CalculatorData data = new CalculatorData("Lemonade");
        CollectionAdapter list = new CollectionAdapter(RuntimeEnvironment.getApplication(), null, data.getInfoElements(), null, null, null, null);
        // A one-element array, so that the anonymous observer can increment a counter that the
        // test reads afterwards.
        int[] changes = {0};
        list.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // The element is added after the adapter is built, so the row can only reach the list
        // through the collection's change notification.
        data.addElement(CalculatorConsts.CALC_ELEMENT_BALANCE, R.string.calc_info_balance, CalculatorConsts.TYPE_TEXT, "12",
                new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));

        assertEquals(1, list.getCount());
        // Exactly one notification: an extra notification fails this check just as a missing one
        // does.
        assertEquals(1, changes[0]);
    }
}
