package com.solroren.sw.ordering;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.db.binders.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With the product classification filters on (visit settings), the ordering step opens on them; a category row tapped opens the order page on its products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1600dp") // a tablet: the step's header and list fit on one screen
public class ProductFilterRowTappedTest {

    @Test
    public void categoryTappedOpensItsProducts() throws Exception {
        Visit.open("productfilter");
        Visit.orderRefs();
        Preferences.getObj().B_OPEN_PRODUCT_CLASSIFICATION_FILTERS.set(true); // the visit settings' check box
        BizActivity biz = Visit.start(Visit.ordering());
        Visit.chooseDocument(biz);
        assertTrue("the order page opened before the filters", biz.findViewById(R.id.item_frg_order_row_order_value_click) == null);

        View row = rowNamed(biz.getWindow().getDecorView(), "Drinks");
        assertNotNull("no category row", row);
        row.performClick();
        for (int i = 0; i < 9 && biz.findViewById(R.id.item_frg_order_row_order_value_click) == null; i++)
            Visit.idle();

        assertTrue("the category's product is not listed", Visit.texts(biz).contains("Lemonade"));
    }

    /** The tappable part of the filter row that shows the name. */
    private static View rowNamed(View v, String name) {
        if (v.getId() == R.id.item_product_filter_list_row_without_divider
                && name.contentEquals(((TextView) v.findViewById(R.id.item_product_filter_level_name)).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowNamed(((ViewGroup) v).getChildAt(i), name);
                if (r != null) return r;
            }
        return null;
    }
}
