package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_choice.DocumentChoiceFragmentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The document screen the ordering step opens: "done" creates the order header and hands its number back. */
@RunWith(RobolectricTestRunner.class)
public class DocumentHeaderSavedTest {

    @Test
    public void doneCreatesTheOrderHeaderOfTheVisit() throws Exception {
        Visit.open("docpref");
        Visit.orderRefs();
        Intent ordering = Visit.ordering();
        Activity doc = Visit.start(shadowOf((Activity) Visit.start(ordering)).getNextStartedActivity());

        Toolbar toolbar = doc.findViewById(R.id.fragment_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.document_pref_menu_action_bar_done, 0);
        Visit.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(doc).getResultCode());
        long orderNo = shadowOf(doc).getResultIntent().getLongExtra(DocumentPrefFragment.EXTRAS_ORDER_NO, -2);
        assertEquals(Visit.OLCARD_ID, MainDbProvider.queryForLong(-1L,
                "select OLCard_Id from tblOutletOrderH where OrderNo = ? and Edit = 1", orderNo));
    }

    /**
     * The document choice of the redesigned document screen (its toolbar's subtitle), shown for the visit's order as
     * that screen shows it: the order picked again goes on counting its ordering time, which the visit's save writes to
     * the order. The redesigned screen's own layout doesn't inflate here, so the choice is shown on a plain screen.
     */
    @Test
    public void documentPickedAgainCountsItsOrderingTime() throws Exception {
        Visit.open("docchoice");
        Visit.orderRefs();
        // the visit's order in edit, as the document screen's "done" writes its header
        long orderNo = 1001;
        MainDbProvider.execSQL("insert into tblOutletOrderH(OrderNo, OLCard_Id, Edit, PayForm_Id, W_Id, OLOrderAmount, Discount, VAT_Sum, IsReturn, OLOrderDate, OrderExecutionDate)"
                + " values(?, ?, 1, ?, ?, 0, 0, 0, 0, datetime('now', 'localtime'), julianday('now'))", orderNo, Visit.OLCARD_ID, Visit.PAYFORM_ID, Visit.W_ID);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DocumentChoiceFragmentDialog choice = new DocumentChoiceFragmentDialog();
        choice.initDialog(Visit.OLCARD_ID, orderNo, (newOrderNo, isCreated) -> { });
        choice.show(screen.getSupportFragmentManager(), DocumentChoiceFragmentDialog.class.getName());
        Visit.idle();

        ListView documents = choice.getView().findViewById(R.id.dialog_document_choice_list_view);
        shadowOf(documents).populateItems();
        documents.getChildAt(0).findViewById(R.id.row_document_choice_fragment_dialog_data_holder).performClick();
        Visit.idle();
        Thread.sleep(1500); // the order is worked on for more than a second

        OrderingTime.writeOrderingTimeToDb(screen);
        assertTrue(MainDbProvider.queryForLong(0L, "select OrderingTime from tblOutletOrderH where OrderNo = ?", orderNo) >= 1);
    }
}
