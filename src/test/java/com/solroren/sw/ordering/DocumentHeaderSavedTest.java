package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
