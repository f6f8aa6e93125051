package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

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

    /** Rebuilt after a rotation, the journal opens, and on its next resume the list on screen shows an order saved meanwhile. */
    @Test
    public void rotatedJournalRefreshesTheListShown() throws Exception {
        Visit.open("journal_rotated");
        Visit.orderRefs();
        Visit.savedOrder(9001);
        Visit.journal().recreate();
        Visit.idle();
        Activity journal = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();

        Visit.savedOrder(9002);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(journal);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(journal);

        ExpandableListView list = Visit.find(journal.getWindow().getDecorView(), ExpandableListView.class);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }
}
