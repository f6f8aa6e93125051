package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The outlet's journal, opened as the outlet menu opens it, lists the order saved in an earlier visit. */
@RunWith(RobolectricTestRunner.class)
public class JournalListsSavedDocumentsTest {

    @Test
    public void savedOrderIsInTheJournal() throws Exception {
        Visit.open("journal");
        Visit.orderRefs();
        Visit.savedOrder(9001);
        Activity journal = Visit.journal();

        ExpandableListView list = Visit.find(journal.getWindow().getDecorView(), ExpandableListView.class);
        assertTrue("no saved document in the journal", list != null && list.getExpandableListAdapter().getGroupCount() == 1);
    }
}
