package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The document screen with preference 415 on: it opens with the customer's pay form, and "done" saves the header with it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreenPref415Test {

    @Test
    public void documentSavedWithThePayForm() throws Exception {
        Visit.open("pref415");
        Visit.orderRefs();
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(415, 1)");
        // with 415 on, pay forms come by their types
        MainDbProvider.execSQL("insert into tblPayFormsByTypes(PayForm_Id, PayFormType) values(?, 1)", Visit.PAYFORM_ID);
        Activity doc = Visit.start(shadowOf((Activity) Visit.start(Visit.ordering())).getNextStartedActivity());

        ((Toolbar) doc.findViewById(R.id.fragment_toolbar)).getMenu().performIdentifierAction(R.id.document_pref_menu_action_bar_done, 0);
        Visit.idle();

        long orderNo = shadowOf(doc).getResultIntent().getLongExtra(DocumentPrefFragment.EXTRAS_ORDER_NO, -2);
        assertEquals(Visit.PAYFORM_ID, MainDbProvider.queryForLong(-1L, "select PayForm_Id from tblOutletOrderH where OrderNo = ? and Edit = 1", orderNo));
    }
}
