/*
 * Starts the ordering step with only Visit.open's rows and no order document yet, and expects its
 * first act to start the document screen for the open visit card 100.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solroren.sw.SWE.visit.document_pref.DocumentPrefActivity;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visit's ordering step, opened as the visit's step list opens it, asks first for the order's document (header). */
@RunWith(RobolectricTestRunner.class)
public class OrderingStepOpensDocumentTest {

    @Test
    public void orderingWithoutDocumentOpensTheDocumentScreen() throws Exception {
        Visit.open("ordering");
        Intent intent = Visit.ordering();
        BizActivity biz = Visit.start(intent);

        // Robolectric records the started intent without running that screen, so its target and
        // extras can be inspected.
        Intent next = shadowOf(biz).getNextStartedActivity();
        assertNotNull("the ordering step started nothing", next);
        assertEquals(DocumentPrefActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default, returned when the extra is absent, can never equal card 100.
        assertEquals(Visit.OLCARD_ID, next.getLongExtra(DocumentPrefFragment.EXTRAS_OL_CARD_ID, -1));
    }
}
