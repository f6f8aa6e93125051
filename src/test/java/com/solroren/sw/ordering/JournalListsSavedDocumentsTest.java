package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.journal.JournalDocumentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outlet's journal, opened as the outlet menu opens it, lists the order saved in an earlier visit. */
@RunWith(RobolectricTestRunner.class)
public class JournalListsSavedDocumentsTest {

    @Test
    public void savedOrderIsInTheJournal() throws Exception {
        Visit.open("journal");
        Visit.orderRefs();
        MainDbProvider.execSQL("update tblOutletCardH set Edit = 0 where OLCard_Id = ?", Visit.OLCARD_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderH(OrderNo, OLCard_Id, Edit, PayForm_Id, W_Id, OLOrderAmount, Discount, VAT_Sum, IsReturn, OLOrderDate, OrderExecutionDate)"
                + " values(?, ?, 0, ?, ?, 25, 0, 0, 0, datetime('now', 'localtime'), julianday('now'))", 9001, Visit.OLCARD_ID, Visit.PAYFORM_ID, Visit.W_ID);
        MainDbProvider.execSQL("insert into tblOutletOrderD(OrderNo, Product_Id, Edit, Price, Product_qty, BasePrice, Discount, VAT) values(?, ?, 0, 2.5, 10, 2.5, 0, 0)", 9001, Visit.PRODUCT_ID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalDocumentsActivity.class)
                .putExtra("OUTLET_ID", Visit.OL_ID).putExtra("OUTLET_NAME", "Corner shop").putExtra("visitRouteId", 0L);
        Activity journal = Visit.start(intent);

        ExpandableListView list = find(journal.getWindow().getDecorView(), ExpandableListView.class);
        assertTrue("no saved document in the journal", list != null && list.getExpandableListAdapter().getGroupCount() == 1);
    }

    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
