package com.solroren.sw.ordering;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The journal's long-press menu on a saved order: "view" shows that order on the visit screen from the old data layer,
 * its header and, after "Next", its order page; "edit" opens the order page.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalOrderViewedTest {

    @Test
    public void viewShowsTheSavedOrder() throws Exception {
        Activity visit = Visit.start(fromJournal("journalview", R.id.order_details_view_btn));
        Visit.print(visit);
        String texts = Visit.texts(visit);
        assertTrue("the order's header is not shown", texts.contains("Deliver before noon") && texts.contains("J. Smith"));

        // a read-only view has nothing to check on its header: "Next" goes on to the order page
        visit.findViewById(R.id.visit_navigator_btn_next).performClick();
        Visit.idle();
        Visit.print(visit);
        texts = Visit.texts(visit);
        assertTrue(texts, texts.contains(visit.getString(R.string.label_order_title)));
    }

    @Test
    public void editOpensTheOrderPage() throws Exception {
        Activity visit = Visit.start(fromJournal("journaledit", R.id.order_details_edit_btn));
        String texts = Visit.texts(visit);
        assertTrue(texts, texts.contains(visit.getString(R.string.label_order_title)));
    }

    /** A saved order in the outlet's journal, long-pressed, and the menu's item tapped: the intent of the visit screen it starts. */
    private static Intent fromJournal(String db, int menuItem) throws Exception {
        Visit.open(db);
        Visit.orderRefs();
        Visit.savedOrder(9001);
        com.solroren.dbProviders.MainDbProvider.execSQL("update tblOutletOrderH set Comments = ?, ResponsiblePerson = ? where OrderNo = 9001", "Deliver before noon", "J. Smith");
        // the order's unit choices, as a sync delivers them
        com.solroren.dbProviders.MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue, Status) values('tblOutletOrderH', 'ConsumerUnit', '0', ?, 2)", "Base unit");
        Activity journal = Visit.journal();

        ExpandableListView list = Visit.find(journal.getWindow().getDecorView(), ExpandableListView.class);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Visit.idle();
        android.widget.TextView item = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(menuItem);
        assertTrue("the menu's item has no text", item.getText().length() > 0);
        item.performClick();
        Intent intent = shadowOf(journal).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(VisitFlipperActivity.class.getName()));
        return intent;
    }
}
