package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter.PayFormSpinnerModel;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The document screen with preference 415 on, opened by the ordering step from the outlet card: pay forms come under
 * their type's header, a form without a type (Barter) under the "without type" header; the screen opens on Barter, the
 * headers can't be picked, and "done" saves the header with the form picked (Cash).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreenPref415Test {

    @Test
    public void documentSavedWithThePayForm() throws Exception {
        Visit.orderingRoute("pref415");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(415, 1)");
        // with 415 on, the visit's customer comes from the outlet's owners, its local outlet code lets it order, and pay forms come by their types
        MainDbProvider.execSQL("insert into tblOutletOwners(OL_Id, OrgStructureID) values(?, '1')", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblCustomersByOrgStructure(OrgStructureID, Cust_id) values('1', ?)", Visit.CUST_ID);
        MainDbProvider.execSQL("update tblCustomers set LinkedByOrgStructure = 1");
        MainDbProvider.execSQL("insert into tblLocalOutlets(Ol_id, Cust_Id, LocalOL_Code) values(?, ?, 'L7')", Visit.OL_ID, Visit.CUST_ID);
        MainDbProvider.execSQL("insert into tblPayFormsByTypes(PayForm_Id, PayFormType) values(?, 1)", Visit.PAYFORM_ID);
        MainDbProvider.execSQL("insert into tblPayForms(PayForm_Id, Cust_id, OrderType, IsPreOrder, LockedByHistory, IsBasePayment, IsRecommended, PayFormName, status, VatCalcMode, PricePrecision)"
                + " values(12, ?, 1, 0, 0, 1, 0, ?, 2, 2, 2)", Visit.CUST_ID, "Barter");

        Activity biz = Outlets.start(Outlets.openStep(Outlets.start(Outlets.startVisit())));
        Activity doc = Visit.start(shadowOf(biz).getNextStartedActivity());
        Spinner payForms = Visit.find(doc.findViewById(R.id.frg_document_preference_pay_form), Spinner.class);
        BaseAdapter list = (BaseAdapter) payForms.getAdapter();
        assertEquals(4, list.getCount()); // "without type", Barter, "Cash" (the type), Cash
        assertEquals("Barter", ((PayFormSpinnerModel) payForms.getSelectedItem()).mValue);
        assertFalse(list.isEnabled(0) || list.isEnabled(2));

        payForms.setSelection(3);
        Visit.idle();
        ((Toolbar) doc.findViewById(R.id.fragment_toolbar)).getMenu().performIdentifierAction(R.id.document_pref_menu_action_bar_done, 0);
        Visit.idle();

        long orderNo = shadowOf(doc).getResultIntent().getLongExtra(DocumentPrefFragment.EXTRAS_ORDER_NO, -2);
        assertEquals(Visit.PAYFORM_ID, MainDbProvider.queryForLong(-1L, "select PayForm_Id from tblOutletOrderH where OrderNo = ? and Edit = 1", orderNo));
    }
}
